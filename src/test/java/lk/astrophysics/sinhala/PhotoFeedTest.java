/*
 * Tests the photo feed screen end to end under Robolectric. Before each test a local HTTP server
 * starts on files from stubs/flickr/files, and Java's HTTP proxy properties point at it, so the
 * app's feed and image requests are answered from local files. openFeed drives the home list to
 * the feed activity and waits for its cards. card, text and image then reach into a card by fixed
 * child indexes, so they depend on the card layout's child order. waitFor pumps the main looper
 * while background loads finish, and PhotoPagerTest reuses these static helpers. Other tests parse
 * the RSS file directly, check date parsing and bind a card's view model by hand.
 */
package lk.astrophysics.sinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;

import lk.astrophysics.sinhala.layout.CardItemBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoFeedTest {
    /**
     * Kept between setup and teardown; the refresh test also stops it midway to make later loads
     * fail.
     */
    private HttpServer standIn;

    @Before
    public void startFlickr() throws Exception {
        // Port 0 lets the server take any free port; the real port is read back from its address
        // for the proxy setting.
        standIn = flickr.FlickrStandIn.start(0, Paths.get("stubs/flickr/files"));
        // Plain http requests now go through the local server whatever host their URL names, which
        // is how the feed's absolute URLs resolve to local files.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
    }

    @After
    public void stopFlickr() {
        // stop(0) closes at once. The proxy properties are cleared so later tests do not route to
        // a closed port.
        standIn.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper while the background loads work, until done holds (20 s at most). */
    static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time because the loads run on real threads that need real
        // time, unlike the looper's virtual clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass advances the paused main looper by 20 virtual ms and runs what background
            // threads have posted, then sleeps 10 real ms so those threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the photo feed from the home and waits for its four cards. */
    static Flickr9931 openFeed() {
        // setup() takes the activity through create, start, resume and visible, so the list rows
        // exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.list);
        // Row 3 of the home list opens the feed. Robolectric only records the started intent and
        // does not launch it.
        screens.performItemClick(screens.getChildAt(3), 3, 3);
        // The feed activity is built from the recorded intent, so it gets exactly the extras the
        // home screen sent.
        Flickr9931 feed = Robolectric.buildActivity(Flickr9931.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = feed.findViewById(R.id.list);
        // The served feed has four items, as parsesRssWithFlickrMedia asserts. With fewer, this
        // wait times out after 20 s.
        waitFor(() -> list.getChildCount() == 4);
        return feed;
    }

    static CardView card(Flickr9931 feed, int position) {
        RecyclerView list = feed.findViewById(R.id.list);
        // The item view wraps the CardView as its first child. This only works for positions the
        // RecyclerView has laid out.
        return (CardView) ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    static TextView text(CardView card, int index) {
        // Indexes into the card's inner group: 0 is the photo and, on a full card, 2 the title, 3
        // the date and 4 the author, as the tests below use them.
        return (TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(index);
    }

    static ImageView image(CardView card) {
        return (ImageView) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void feedShowsCardsColouredByTheirPhotos() throws Exception {
        Flickr9931 feed = openFeed();
        CardView orion = card(feed, 0);
        CardView andromeda = card(feed, 1);
        // Cards start white and change only after the photo loads and its palette is applied,
        // which happens asynchronously.
        waitFor(() -> orion.getCardBackgroundColor().getDefaultColor() != Color.WHITE
                && andromeda.getCardBackgroundColor().getDefaultColor() != Color.WHITE);
        // The expected relative time is computed now with the same DateUtils, so the text matches
        // however much time has passed since the item's date.
        String days = DateUtils.getRelativeTime(DateUtils.parseDate("Mon, 14 Dec 2026 10:15:00 -0800"), new Date());
        assertEquals("Orion Nebula", text(orion, 2).getText().toString());
        assertEquals(days, text(orion, 3).getText().toString());
        assertEquals("Nimal Perera", text(orion, 4).getText().toString());
        assertTrue(image(orion).getDrawable() instanceof BitmapDrawable);
        // The untitled item has the compact card: its date takes the title's place.
        assertEquals(4, ((ViewGroup) andromeda.getChildAt(0)).getChildCount());
        assertEquals("Kamala Silva", text(andromeda, 3).getText().toString());
        // The card colour follows the photo's dominant hue: the first photo is reddish and the
        // second bluish.
        int red = orion.getCardBackgroundColor().getDefaultColor();
        int blue = andromeda.getCardBackgroundColor().getDefaultColor();
        assertTrue(Color.red(red) > Color.blue(red) && Color.blue(blue) > Color.red(blue));
        // The Crab Nebula's photo is not on the server: its card keeps the placeholder.
        ImageView crab = image(card(feed, 3));
        // Glide keeps its Request in the view's tag. isFailed turns true once the missing file's
        // response has been handled.
        waitFor(() -> ((Request) crab.getTag()).isFailed());
        Bitmap placeholder = BitmapFactory.decodeResource(feed.getResources(), R.drawable.photo_default_wide_02);
        assertTrue(crab.getDrawable() instanceof BitmapDrawable);
        // sameAs compares pixels, so the placeholder is decoded from the same drawable resource at
        // the same density.
        assertTrue(placeholder.sameAs(((BitmapDrawable) crab.getDrawable()).getBitmap()));
    }

    @Test
    public void refreshReloadsAndAFailedLoadKeepsTheStoredItems() throws Exception {
        Flickr9931 feed = openFeed();
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe_container);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, which triggers what a pull gesture would without simulating the drag.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // onRefresh sets the refreshing flag before the load ends, so it holds right away.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        // A successful reload shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // With the server stopped, later network loads fail.
        standIn.stop(0);
        // A fresh activity with the same intent must show the items stored by the earlier load.
        Flickr9931 restarted = Robolectric.buildActivity(Flickr9931.class, feed.getIntent()).setup().get();
        RecyclerView list = restarted.findViewById(R.id.list);
        // One idle pass is enough: the four stored items appear without waiting for the network.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        SwipeRefreshLayout restartedSwipe = restarted.findViewById(R.id.swipe_container);
        // Any load the restarted activity begins on its own is left to finish before the menu
        // refresh, so the toast checked below comes from that refresh.
        waitFor(() -> !restartedSwipe.isRefreshing());
        restarted.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertTrue(restartedSwipe.isRefreshing());
        waitFor(() -> !restartedSwipe.isRefreshing());
        // A failed load shows feed_load_failed and leaves the four stored items in place.
        assertEquals(feed.getString(R.string.feed_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void tapOnACardOpensThePagerAtThatItem() throws Exception {
        Flickr9931 feed = openFeed();
        card(feed, 2).performClick();
        Intent pager = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), pager.getComponent().getClassName());
        // The default -1 makes a missing extra fail the check.
        assertEquals(2, pager.getIntExtra(RSSActivityBase.EXTRA_POSITION, -1));
        assertEquals(feed.getString(R.string.Flickr9931_rss_feed_url), pager.getStringExtra(RSSActivityBase.EXTRA_FEED_URL));
        // The default false means this passes only if PHOTO_TEXT was really set to true.
        assertTrue(pager.getBooleanExtra("PHOTO_TEXT", false));
    }

    @Test
    public void glideDecodesArgb8888() throws Exception {
        Flickr9931 feed = openFeed();
        ImageView orion = image(card(feed, 0));
        // isComplete turns true once the loaded bitmap has been set on the view.
        waitFor(() -> ((Request) orion.getTag()).isComplete());
        // A JPEG that Glide decodes by default comes out RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) orion.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void parsesRssWithFlickrMedia() throws Exception {
        List<Item> items;
        // Reads the same file the server serves, skipping the network.
        try (InputStream in = new FileInputStream("stubs/flickr/files/photos_public.gne")) {
            items = RSSActivityBase.parseFeed(in);
        }
        assertEquals(4, items.size());
        Item orion = items.get(0);
        assertEquals("Orion Nebula", orion.title);
        assertEquals("http://www.flickr.com/photos/skywatcher/50000000001/", orion.link);
        assertEquals("http://farm66.staticflickr.com/65535/orion_b.jpg", orion.mediaLink);
        assertEquals("http://farm66.staticflickr.com/65535/orion_s.jpg", orion.thumb);
        assertEquals("Mon, 14 Dec 2026 10:15:00 -0800", orion.pubDate);
        // The author is kept raw, address and quoted name together; the card shows only the name,
        // as the first test checks.
        assertEquals("nobody@flickr.com (\"Nimal Perera\")", orion.author);
        assertTrue(orion.summary.startsWith("The Orion Nebula"));
        // A missing title or summary parses as an empty string, not null. Item 1 is the untitled
        // one that gets the compact card.
        assertEquals("", items.get(1).title);
        assertEquals("", items.get(2).summary);
    }

    @Test
    public void datesParseInRssFormsOrNotAtAll() {
        // The three strings name one instant in RFC 822 with an offset, RFC 822 with GMT, and ISO
        // 8601 with Z.
        long expected = 1797272100000L;
        assertEquals(expected, DateUtils.parseDate("Mon, 14 Dec 2026 10:15:00 -0800").getTime());
        assertEquals(expected, DateUtils.parseDate("14 Dec 2026 18:15:00 GMT").getTime());
        assertEquals(expected, DateUtils.parseDate("2026-12-14T18:15:00Z").getTime());
        // Unparseable input gives null instead of throwing, and trailing text is rejected, so the
        // whole string must match a form.
        assertNull(DateUtils.parseDate("yesterday"));
        assertNull(DateUtils.parseDate("Mon, 14 Dec 2026 10:15:00 -0800 and more"));
        // 300000 ms is five minutes.
        assertEquals("5 minutes ago", DateUtils.getRelativeTime(new Date(expected), new Date(expected + 300000)));
    }

    @Test
    public void cardRebindsWhenItsViewModelChanges() {
        // The parent only supplies layout params; inflating with attachToRoot false leaves the
        // card detached.
        ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // The binding is built on the inflated view without an activity, so the view model alone
        // drives what it shows.
        CardItemBinding binding = new CardItemBinding(null,
                LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.card_item, parent, false));
        Item item = new Item();
        item.title = "Orion Nebula";
        ItemViewModel viewModel = new ItemViewModel(item, new ImageModel(0, "16:9", 0), null);
        binding.setVariable(ItemBindingUtils.VARIABLE_VIEW_MODEL, viewModel);
        // Binding changes are posted to the main looper, so nothing shows until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orion Nebula", binding.titleText.getText().toString());
        assertEquals(Color.WHITE, binding.cardView.getCardBackgroundColor().getDefaultColor());

        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A solid fill makes every palette swatch the same blue.
        blue.eraseColor(0xFF0D47A1);
        // setPalette notifies the binding, but the new colour lands only on the next looper pass,
        // so the card is still white on the next line.
        viewModel.setPalette(Palette.from(blue).generate());
        assertEquals(Color.WHITE, binding.cardView.getCardBackgroundColor().getDefaultColor());
        shadowOf(Looper.getMainLooper()).idle();
        int card = binding.cardView.getCardBackgroundColor().getDefaultColor();
        assertNotEquals(Color.WHITE, card);
        assertTrue(Color.blue(card) > Color.red(card));
        // After the idle no rebind is left pending.
        assertFalse(binding.hasPendingBindings());
    }
}
