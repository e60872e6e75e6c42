/*
 * Normalization runs on whatever thread calls loadPage, before anything is posted. Only the
 * callback goes through a Handler bound to the main looper, so onPageLoaded runs on the main
 * thread after the current message finishes.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Readies a fetched page for the parsers (PageTextNormalizer) and hands it back on the main thread.
 */
public class PageLoader {
    private final Handler handler;

    public PageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void loadPage(String page, final YoutubeResultParser.UrlCallback callback) {
        final String ready = PageTextNormalizer.normalize(page);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPageLoaded(ready);
            }
        });
    }
}
