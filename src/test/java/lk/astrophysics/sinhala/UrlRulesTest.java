/*
 * Pins the link rules in UrlUtils and IntentUtils without any network. It covers case-insensitive
 * scheme checks, cleaning of tel numbers, decoding and trimming of links for display, opening app
 * screens from andromo links, and wrapping sms links in a chooser. Only opensAppLinks needs an
 * activity, the home screen, to start intents from.
 */
package lk.astrophysics.sinhala;

import static android.content.Intent.*;
import static android.net.Uri.parse;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlRulesTest {
    @Test // app links are andromo: in any case; only http(s) is a web URL
    public void classifiesLinks() {
        // The scheme check ignores case, and null is simply not an app link.
        assertTrue(UrlUtils.isAppUri(parse("ANDROMO://Facebook70180")));
        assertFalse(UrlUtils.isAppUri(parse("https://x.lk")));
        assertFalse(UrlUtils.isAppUri(null));
        assertTrue(UrlUtils.isWebUrl(parse("http://x.lk")));
        assertTrue(UrlUtils.isWebUrl(parse("HTTPS://x.lk")));
        // Only http and https count as web; file and null do not.
        assertFalse(UrlUtils.isWebUrl(parse("file:///android_asset/a.html")));
        assertFalse(UrlUtils.isWebUrl(null));
    }

    @Test // a tel link keeps only what a dialer takes
    public void normalizesTelNumbers() {
        // Spaces, parentheses, hyphens and letters are dropped. %23 decodes to #, which is kept
        // along with digits, +, comma, semicolon and *.
        assertEquals("+94112345678,9;1*#", UrlUtils.normalizeTelUri(parse("tel:+94 (11) 234-5678,9;1*%23x")).getSchemeSpecificPart());
        assertEquals("tel", UrlUtils.normalizeTelUri(parse("tel:abc")).getScheme());
        // When nothing is left, the scheme stays tel with an empty number.
        assertEquals("", UrlUtils.normalizeTelUri(parse("tel:abc")).getSchemeSpecificPart());
    }

    @Test // links are shown decoded and cut to 50 characters
    public void formatsLinksForDisplay() {
        // Percent escapes are decoded, including a multi-byte UTF-8 character.
        assertEquals("https://x.lk/a b?q=ක", UrlUtils.toDisplayString(parse("https://x.lk/a%20b?q=%E0%B6%9A")));
        // 13 + 37 = 50 characters are kept whole; 51 become the first 47 plus "...", 50 again.
        String fifty = "https://x.lk/" + "a".repeat(37);
        assertEquals(fifty, UrlUtils.trimForDisplay(fifty));
        assertEquals(fifty.substring(0, 47) + "...", UrlUtils.trimForDisplay(fifty + "b"));
        assertNull(UrlUtils.trimForDisplay(null));
    }

    @Test // an app link opens the named screen with its page; other names open nothing
    public void opensAppLinks() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The host names the screen's class and the path goes in EXTRA_NAVIGATION_PAGE.
        assertTrue(IntentUtils.openAppUri(home, parse("andromo://Custompage958400/about.html")));
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Custompage958400.class.getName(), i.getComponent().getClassName());
        assertEquals("/about.html", i.getStringExtra(IntentUtils.EXTRA_NAVIGATION_PAGE));
        // A bare "/" path adds no page extra.
        assertTrue(IntentUtils.openAppUri(home, parse("andromo://Facebook70181/")));
        assertFalse(shadowOf(home).getNextStartedActivity().hasExtra(IntentUtils.EXTRA_NAVIGATION_PAGE));
        // An unknown screen name is rejected, and so is the opaque form without "//", which has no
        // host.
        assertFalse(IntentUtils.openAppUri(home, parse("andromo://Nowhere/x.html")));
        assertFalse(IntentUtils.openAppUri(home, parse("andromo:Facebook70180")));
        // Neither rejected link started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test // an sms link becomes a chooser over a compose intent, its body= the text
    public void wrapsSmsInChooser() {
        // The query's body is decoded into sms_body, and the intent's data keeps only the scheme
        // and number.
        Intent chooser = IntentUtils.createChooserIntent(parse("smsto:0771234567?body=Hello%20there"), "smsto");
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        Intent compose = chooser.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SENDTO, compose.getAction());
        assertEquals("smsto:0771234567", compose.getDataString());
        assertEquals("Hello there", compose.getStringExtra("sms_body"));
        // Without a body the extra is left out.
        Intent plain = IntentUtils.createChooserIntent(parse("sms:0771234567"), "sms").getParcelableExtra(EXTRA_INTENT);
        assertFalse(plain.hasExtra("sms_body"));
    }
}
