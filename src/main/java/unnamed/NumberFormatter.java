/*
 * Turns counts into short labels and second counts into clock strings; formatTime divides
 * milliseconds down and reuses formatDuration.
 */
package unnamed;

import java.util.Locale;

/**
 * Counts (1234 -> "1.2K") and times (ms or seconds -> "m:ss" / "h:mm:ss").
 */
public class NumberFormatter {

    public static String format(long count) {
        if (count < 1000) return String.valueOf(count);
        if (count < 1000000) return shorten(count / 1000.0, "K");
        if (count < 1000000000) return shorten(count / 1000000.0, "M");
        return shorten(count / 1000000000.0, "B");
    }

    private static String shorten(double value, String suffix) {
        // Truncates to one decimal instead of rounding and drops a trailing .0: 1999 gives 1.999,
        // floored to 1.9, so "1.9K"; 2000 gives "2K".
        String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
        return s + suffix;
    }

    /** A duration in seconds. */
    public static String formatDuration(int seconds) {
        if (seconds < 0) seconds = 0;
        int h = seconds / 3600;
        // Example: 3725 gives h 1, m 2, s 5, so "1:02:05"; 125 gives "2:05".
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** A time in milliseconds. */
    public static String formatTime(int ms) {
        return formatDuration(ms / 1000);
    }
}
