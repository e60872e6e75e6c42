// Stand-in for the IronSource ad SDK's banner size: only the size the app asks for.
package com.ironsource.mediationsdk;

/**
 * Holds a fixed banner width and height; BANNER is 320 by 50.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    public final int width;
    public final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
