/*
 * Copies the page one character at a time and replaces each backslash escape with the character it
 * stands for. All other text passes through unchanged, and a null page yields an empty string.
 */
package unnamed;

/**
 * Undoes the escaping the site's pages put on their embedded data: the data sits in a JS string literal
 * with backslash escapes (x and two hex digits, u and four hex digits, or a plain character).
 */
public class PageTextNormalizer {

    public static String normalize(String page) {
        if (page == null) return "";
        StringBuilder text = new StringBuilder(page.length());
        for (int i = 0; i < page.length(); i++) {
            char c = page.charAt(i);
            // A lone backslash at the very end has nothing to escape, so it is kept as is.
            if (c != '\\' || i + 1 == page.length()) {
                text.append(c);
                continue;
            }
            char next = page.charAt(++i);
            int digits = next == 'x' ? 2 : next == 'u' ? 4 : 0;
            // All hex digits must lie inside the text. For "\x41" the x is at i and the digits at
            // i+1 and i+2, giving char 0x41 ('A'). Non-hex digits make parsing fail, so the x is
            // kept and the digits follow as plain text.
            if (digits > 0 && i + digits < page.length()) {
                try {
                    text.append((char) Integer.parseInt(page.substring(i + 1, i + 1 + digits), 16));
                    i += digits;
                    continue;
                } catch (NumberFormatException ignored) { }
            }
            text.append(next);
        }
        return text.toString();
    }
}
