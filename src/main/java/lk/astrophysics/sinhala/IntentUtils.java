package lk.astrophysics.sinhala;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Intents that the web screens send links out with. */
public final class IntentUtils {
    public static final String EXTRA_NAVIGATION_PAGE = "lk.astrophysics.sinhala.NAVIGATION_PAGE";

    private IntentUtils() {
    }

    /** Opens the url in the app that views it; ActivityNotFoundException reaches the caller. */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen that an andromo://ScreenClass[/page] link names, with the page as the
     * navigation-page extra. False when the link names no screen of this app.
     */
    public static boolean openAppUri(Activity activity, Uri uri) {
        String screen = uri.getHost();
        if (screen == null || screen.isEmpty()) {
            return false;
        }
        ComponentName component = new ComponentName(activity, activity.getPackageName() + "." + screen);
        try {
            activity.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent().setComponent(component);
        String page = uri.getPath();
        if (page != null && !page.isEmpty() && !page.equals("/")) {
            intent.putExtra(EXTRA_NAVIGATION_PAGE, page);
        }
        activity.startActivity(intent);
        return true;
    }

    /** A compose intent for an sms: or smsto: link, in a chooser; a body= query becomes the text. */
    public static Intent createChooserIntent(Uri uri, String scheme) {
        String encoded = uri.getEncodedSchemeSpecificPart();
        String recipient = uri.getSchemeSpecificPart();
        String body = null;
        int query = encoded.indexOf('?');
        if (query >= 0) {
            body = Uri.parse("sms://x/?" + encoded.substring(query + 1)).getQueryParameter("body");
            recipient = Uri.decode(encoded.substring(0, query));
        }
        Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, recipient, null));
        if (body != null) {
            compose.putExtra("sms_body", body);
        }
        return Intent.createChooser(compose, null);
    }
}
