/*
 * An immutable value of three ints. Every colour getter except getStatusBarColor returns the same
 * field, so a single colour covers all of those roles.
 */
package unnamed;

/**
 * A colour style: its index (its position in DeviceUtils.getColorStyles()), the main colour that
 * toolbars, tabs, buttons and tints use under the names primary/toolbar/background/colour, and the
 * darker status bar colour.
 */
public class ColorStyle {

    public final int index;
    public final int color;
    public final int statusBarColor;

    public ColorStyle(int index, int color, int statusBarColor) {
        this.index = index;
        this.color = color;
        this.statusBarColor = statusBarColor;
    }

    public int getIndex() { return index; }
    public int getColor() { return color; }
    /**
     * getPrimaryColor, getToolbarColor and getBackgroundColor all return color.
     */
    public int getPrimaryColor() { return color; }
    public int getToolbarColor() { return color; }
    public int getBackgroundColor() { return color; }
    public int getStatusBarColor() { return statusBarColor; }
}
