/*
 * Builds mobile-site addresses by appending a URI-encoded id or query to fixed paths, and turns
 * the texts the site shows into ints. parseCount uses parseViews's number rule, so "1.2K videos"
 * also reads as 1200.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The site's addresses for a search, a playlist and a channel's tabs, and the numbers in the texts the
 * site shows ("4:05", "1:02:03", "1.2M views", "35 videos").
 */
public class ParamParser {
    private static final String SITE = "https://m.youtube.com";
    /**
     * Matches the first run of digits, dots and commas, plus an optional K, M or B in either case.
     * For example, "3.4k views" gives "3.4" and "k".
     */
    private static final Pattern NUMBER = Pattern.compile("(\\d[\\d.,]*)\\s*([KMB]?)", Pattern.CASE_INSENSITIVE);

    public static String buildSearchUrl(AppSettings settings, String query) {
        // Uri.encode escapes reserved characters and spaces, so "a&b c" becomes "a%26b%20c" and
        // cannot add parameters.
        return SITE + "/results?search_query=" + Uri.encode(query);
    }

    public static String buildPlaylistUrl(AppSettings settings, String playlistId) {
        return SITE + "/playlist?list=" + Uri.encode(playlistId);
    }

    public static String buildChannelVideosUrl(Context context, String channelId) {
        return SITE + "/channel/" + Uri.encode(channelId) + "/videos";
    }

    public static String buildChannelPlaylistsUrl(Context context, String channelId) {
        return SITE + "/channel/" + Uri.encode(channelId) + "/playlists";
    }

    /** "4:05" = 245, "1:02:03" = 3723; anything else (empty, "LIVE") = 0. */
    public static int parseDuration(String text) {
        if (TextUtils.isEmpty(text)) return 0;
        int seconds = 0;
        // Each part multiplies the total by 60 and adds itself: "1:02:03" goes 1, 62, 3723. An
        // empty part, as in ":05", fails the digit check and yields 0.
        for (String part : text.trim().split(":")) {
            if (!part.matches("\\d+")) return 0;
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }

    /** "1,234 views" = 1234, "1.2M views" = 1200000, "3.4K" = 3400; no number ("No views", "") = 0. */
    public static int parseViews(String text) {
        Matcher m = NUMBER.matcher(text == null ? "" : text);
        if (!m.find()) return 0;
        double value = Double.parseDouble(m.group(1).replace(",", ""));
        String unit = m.group(2).toUpperCase();
        // "1.2M" gives 1.2 × 1e6 = 1200000; with no suffix the factor is 1.
        value *= unit.equals("K") ? 1e3 : unit.equals("M") ? 1e6 : unit.equals("B") ? 1e9 : 1;
        // Math.round returns a long, so the clamp makes "3B" (3e9) return Integer.MAX_VALUE
        // instead of wrapping.
        return (int) Math.min(Math.round(value), Integer.MAX_VALUE);
    }

    /** "35 videos" = 35, "1,234 videos" = 1234. */
    public static int parseCount(String text) {
        return parseViews(text);
    }
}
