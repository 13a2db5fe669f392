/*
 * Robolectric tests reach each web screen as a user would: open() taps the screen's row in
 * HomeActivity's list, takes the intent that tap started and builds the screen from it, optionally
 * adding a navigation page extra and saved state. The tests then call the screen's WebViewClient,
 * WebChromeClient, download listener, menu and keys directly, and read the outcome from
 * Robolectric shadows: the last loaded URL, the queue of started intents, and the latest toast and
 * dialog. All tests but the first repeat their checks for every class in SCREENS. SEEN serves as a
 * history marker that shows when saved web state, rather than the default content, was restored.
 */
package lk.astrophysics.sinhala;

import static android.content.Intent.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Default URL of the custom page; navigation pages resolve inside the Custompage958400 asset
     * folder, so "/index.html" gives this same URL.
     */
    static final String PAGE = "file:///android_asset/Custompage958400/index.html";
    /**
     * Marker URL: pushed into a web view's history before saving, it becomes the checked URL only
     * when saved state is restored.
     */
    static final String SEEN = "https://example.com/seen";
    static final List<Class<? extends Activity>> SCREENS =
            asList(Custompage958400.class, Facebook70180.class, Facebook70181.class);

    // Opens a screen by its tap in the home, optionally with a navigation page and saved state.
    static ActivityController<? extends Activity> open(Class<? extends Activity> screen, String page, Bundle state) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        // The index in activity_000_classes serves as both list position and child index, so the
        // screen must be listed there and its row laid out.
        int i = asList(home.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screen.getName());
        list.performItemClick(list.getChildAt(i), i, i);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (page != null) intent.putExtra(IntentUtils.EXTRA_NAVIGATION_PAGE, page);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent);
        // setup(state) passes the bundle to onCreate as saved state, so a test can pit it against
        // the page extra.
        return state == null ? c.setup() : c.setup(state);
    }

    static WebView web(Activity a) { return a.findViewById(R.id.webView1); }

    static WebViewClient client(Activity a) { return shadowOf(web(a)).getWebViewClient(); }

    static String url(Activity a) { return shadowOf(web(a)).getLastLoadedUrl(); }

    /**
     * Each call pops one intent from the started-activity queue and gives null once the queue is
     * empty, so expected starts are consumed in order.
     */
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    @Test // the custom page loads a safe navigation page before saved state, and a ".." page falls back
    public void customPageOpensSafeSubpagesBeforeSavedState() {
        ActivityController<? extends Activity> c = open(Custompage958400.class, null, null);
        shadowOf(web(c.get())).pushEntryToHistory(SEEN);
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        // A plain page wins over saved state: "/index.html" loads PAGE although the bundle holds
        // SEEN.
        assertEquals(PAGE, url(open(Custompage958400.class, "/index.html", state).get()));
        // A page containing ".." is refused even though it names the same index.html, so the saved
        // history with SEEN is restored instead.
        assertEquals(SEEN, url(open(Custompage958400.class, "/../Custompage958400/index.html", state).get()));
        // The literal is "/..\x.html"; the backslash form is refused too, and with no state the
        // screen falls back to PAGE.
        assertEquals(PAGE, url(open(Custompage958400.class, "/..\\x.html", null).get()));
    }

    @Test // each screen loads its content string and restores its page after recreation
    public void screensLoadTheirContentAndRestoreAfterRecreation() {
        for (Class<? extends Activity> s : SCREENS) {
            ActivityController<? extends Activity> c = open(s, null, null);
            Activity a = c.get();
            // The start URL is the string resource named after the simple class name plus
            // "_webview_content", e.g. Facebook70180_webview_content.
            int id = a.getResources().getIdentifier(s.getSimpleName() + "_webview_content", "string", a.getPackageName());
            assertEquals(a.getString(id), url(a));
            shadowOf(web(a)).pushEntryToHistory(SEEN);
            c.recreate();
            assertNotSame(a, c.get());
            assertEquals(SEEN, url(c.get()));
        }
    }

    @Test // tapped links go to the apps that take them, web links load in place
    public void linksRouteByScheme() {
        for (Class<? extends Activity> s : SCREENS) {
            Activity a = open(s, null, null).get();
            WebView w = web(a);
            WebViewClient c = client(a);
            assertTrue(c.shouldOverrideUrlLoading(w, "tel:+94 (11) 234-5678"));
            Intent i = next(a);
            assertEquals(ACTION_DIAL, i.getAction());
            // Spaces, brackets and dashes are dropped: "+94 (11) 234-5678" dials "+94112345678".
            assertEquals("+94112345678", i.getData().getSchemeSpecificPart());
            assertTrue(c.shouldOverrideUrlLoading(w, "sms:0771234567"));
            // SMS starts a wrapper intent whose EXTRA_INTENT holds the SENDTO intent, so the inner
            // one is unwrapped for the checks.
            i = next(a).getParcelableExtra(EXTRA_INTENT);
            assertEquals(ACTION_SENDTO, i.getAction());
            assertEquals("sms:0771234567", i.getDataString());
            for (String u : asList("mailto:a@b.lk", "geo:6.9,79.8", "market://details?id=x", "vnd.youtube:abc")) {
                assertTrue(c.shouldOverrideUrlLoading(w, u));
                i = next(a);
                assertEquals(ACTION_VIEW, i.getAction());
                assertEquals(u, i.getDataString());
            }
            // As asserted, about:blank starts the last handed-off link, vnd.youtube:abc, again;
            // after the web link below it leaves SEEN loaded and starts nothing.
            assertTrue(c.shouldOverrideUrlLoading(w, "about:blank"));
            assertEquals("vnd.youtube:abc", next(a).getDataString());
            assertTrue(c.shouldOverrideUrlLoading(w, "andromo://Facebook70180"));
            assertEquals(Facebook70180.class.getName(), next(a).getComponent().getClassName());
            // Web links are not overridden, so the WebView loads them in place.
            assertFalse(c.shouldOverrideUrlLoading(w, SEEN));
            assertTrue(c.shouldOverrideUrlLoading(w, "about:blank"));
            assertEquals(SEEN, url(a));
            assertNull(next(a));
        }
    }

    @Test // with no app to take a link, each kind of link shows its own message
    public void linksWithoutAppShowMessages() {
        List<String> links = asList("tel:1", "sms:1", "mailto:a@b.lk", "geo:0,0", "market://details?id=x", "vnd.youtube:x");
        // Paired by index with links, so both lists must keep one order and length; SMS and
        // YouTube share no_app_found_to_open_url.
        int[] msgs = {R.string.dialer_not_available, R.string.no_app_found_to_open_url, R.string.no_email_clients_configured,
                R.string.no_app_found_to_open_map_location, R.string.no_app_found_to_open_market_link, R.string.no_app_found_to_open_url};
        for (Class<? extends Activity> s : SCREENS) {
            Activity a = open(s, null, null).get();
            // With checkActivities on, starting an intent that no registered activity resolves
            // throws ActivityNotFoundException, which leads to the toasts.
            shadowOf(a.getApplication()).checkActivities(true);
            for (int k = 0; k < msgs.length; k++) {
                assertTrue(client(a).shouldOverrideUrlLoading(web(a), links.get(k)));
                assertEquals(a.getString(msgs[k]), ShadowToast.getTextOfLatestToast());
            }
            assertTrue(client(a).shouldOverrideUrlLoading(web(a), "andromo://Nowhere"));
            assertEquals("Could not open andromo://Nowhere", ShadowToast.getTextOfLatestToast());
            assertNull(next(a));
        }
    }

    @Test // a failed main page offers Retry; refresh reloads it; the spinner shows while loading
    public void failedLoadOffersRetryAndRefreshReloads() {
        for (Class<? extends Activity> s : SCREENS) {
            Activity a = open(s, null, null).get();
            WebView w = web(a);
            WebViewClient c = client(a);
            MenuItem refresh = shadowOf(a).getOptionsMenu().findItem(R.id.refresh);
            String u = url(a);
            // While loading, the refresh item carries an action view as a spinner; onPageFinished
            // below removes it.
            c.onPageStarted(w, u, null);
            assertNotNull(MenuItemCompat.getActionView(refresh));
            // -2 is WebViewClient.ERROR_HOST_LOOKUP; an error for the main URL swaps in
            // about:blank and opens the offline dialog.
            c.onReceivedError(w, -2, "offline", u);
            assertEquals("about:blank", url(a));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("No Internet connection", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Drains the main looper so anything the Retry click posted has run before the URL and
            // dialog checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(u, url(a));
            assertFalse(d.isShowing());
            c.onPageFinished(w, u);
            assertNull(MenuItemCompat.getActionView(refresh));
            c.onReceivedError(w, -2, "offline", u);
            // After a second failure the view shows about:blank, yet refresh reloads the failed
            // page u.
            assertTrue(shadowOf(a).clickMenuItem(R.id.refresh));
            assertEquals(u, url(a));
        }
    }

    @Test // Back walks the history, also once the renderer is gone; downloads go to a viewer or the browser; location is denied
    public void backDownloadsAndLocation() throws Exception {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter f = new IntentFilter(ACTION_VIEW);
        f.addCategory(CATEGORY_DEFAULT);
        f.addDataScheme("https");
        for (Class<? extends Activity> s : SCREENS) {
            Activity a = open(s, null, null).get();
            WebView w = web(a);
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            shadowOf(w).setCanGoBack(true);
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            shadowOf(w).setCanGoBack(false);
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Still one call: with canGoBack false, Back does not call goBack.
            assertEquals(1, shadowOf(w).getGoBackInvocations());
            DownloadListener dl = shadowOf(w).getDownloadListener();
            dl.onDownloadStart("https://x.lk/a.pdf", "ua", "", "application/pdf", 9);
            Intent i = next(a);
            assertEquals(ACTION_VIEW, i.getAction());
            assertEquals("application/pdf", i.getType());
            assertEquals("https://x.lk/a.pdf", i.getDataString());
            // From here an unresolvable intent fails; the browser filter below declares no MIME
            // type, so the typed PDF intent cannot match it and the fallback runs.
            shadowOf(a.getApplication()).checkActivities(true);
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, f);
            dl.onDownloadStart("https://x.lk/a.pdf", "ua", "", "application/pdf", 9);
            i = next(a);
            // The fallback drops the MIME type and views the bare https URL, which the browser's
            // filter accepts.
            assertNull(i.getType());
            assertEquals("https://x.lk/a.pdf", i.getDataString());
            shadowOf(a.getApplication()).checkActivities(false);
            List<Object> answer = new ArrayList<>();
            shadowOf(w).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://x.lk",
                    (origin, allow, retain) -> answer.addAll(asList(origin, allow, retain)));
            // Answered with allow and retain both false, so location is refused and not
            // remembered.
            assertEquals(asList("https://x.lk", false, false), answer);
            // A lost renderer is reported as handled even with a null detail, and the Back press
            // after it must not throw.
            assertTrue(client(a).onRenderProcessGone(w, null));
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        }
    }

    @Test // Up from each screen returns to the home and closes the screen
    public void upReturnsHome() {
        for (Class<? extends Activity> s : SCREENS) {
            Activity a = open(s, null, null).get();
            assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
            assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
