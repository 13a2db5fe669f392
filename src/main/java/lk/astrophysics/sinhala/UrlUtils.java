package lk.astrophysics.sinhala;

import android.net.Uri;

/** Rules for the links that the web screens route. */
public final class UrlUtils {
    private static final int MAX_DISPLAY_LENGTH = 50;

    private UrlUtils() {
    }

    /** The app's own links, andromo://Screen[/page]. */
    public static boolean isAppUri(Uri uri) {
        return uri != null && "andromo".equalsIgnoreCase(uri.getScheme());
    }

    /** Reduces a tel: link to what a dialer takes: digits, +, *, #, and the pause marks , and ;. */
    public static Uri normalizeTelUri(Uri uri) {
        String number = uri.getSchemeSpecificPart();
        StringBuilder dialable = new StringBuilder();
        for (int i = 0; number != null && i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#' || c == ',' || c == ';') {
                dialable.append(c);
            }
        }
        return Uri.fromParts("tel", dialable.toString(), null);
    }

    /** The link as a person reads it, with escapes decoded. */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Shortens a long link for a toast. */
    public static String trimForDisplay(String text) {
        if (text == null || text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_DISPLAY_LENGTH - 3) + "...";
    }

    /** http and https links, which the web screens load in place. */
    public static boolean isWebUrl(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
