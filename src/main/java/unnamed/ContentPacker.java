/*
 * Downloads a page synchronously and returns its body as text. A matching site host at the start
 * of the address is replaced by DeviceUtils.serverAddress(), so the request goes there with the
 * same path and query. A non-success status or any exception gives "", so callers cannot tell an
 * empty page from a failure.
 */
package unnamed;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the video site's pages and their continuations (the &pbj=1 and browse_ajax addresses the
 * parser builds). This is the one place where
 * addresses on the video site are sent to the address of DeviceUtils.serverAddress(). A failed fetch
 * gives "".
 */
public class ContentPacker {
    /**
     * Anchored at the start, this matches the scheme plus the www or m host, or the suggestion
     * host. Example: an m-host watch address keeps only its path and query, placed after
     * serverAddress(). An address on any other host is sent unchanged.
     */
    private static final String SITE = "^https?://((www|m)\\.youtube\\.com|suggestqueries\\.google\\.com)";
    /**
     * One shared client, so its connection pool and threads are reused by every fetch.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String fetchPage(Context context, String url) {
        return fetch(url);
    }

    static String fetch(String url) {
        try {
            Request request = new Request.Builder().url(url.replaceFirst(SITE, DeviceUtils.serverAddress())).build();
            // try-with-resources closes the response even when reading the body throws.
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful() ? response.body().string() : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
