/*
 * Tests the photo pager activity that a tap in the feed opens. It uses the same local server and
 * proxy as PhotoFeedTest. The pager is reached either through a real tap in the feed (tap) or from
 * five items stored under the key "rules" (rules). Tests then drive pages, menu items, permission
 * prompts, downloads and touch. photo and page read live fragments through pagerAdapter and wait
 * with PhotoFeedTest.waitFor; downloads reads the DownloadManager requests Robolectric records, by
 * id from 0. Wallpapers shadows WallpaperManager.setStream to capture the bitmap the app sets.
 */
package lk.astrophysics.sinhala;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.*;
import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.github.chrisbanes.photoview.PhotoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.HttpURLConnection;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

/** The photo pager, opened by a tap in the Flickr feed that the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h640dp-xhdpi") // 2048 px wide: a decoded photo can reach 2048
public class PhotoPagerTest {
    /**
     * Used for granting permissions, reading preferences, sending broadcasts and reaching system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startFlickr() throws IOException {
        server = flickr.FlickrStandIn.start(0, Paths.get("stubs/flickr/files"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopFlickr() {
        // setFollowRedirects is a static default for every HttpURLConnection in the JVM, so the
        // change made by redirectAndErrorPaths is undone before the next test.
        HttpURLConnection.setFollowRedirects(true);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test // opens on the tapped photo; each page loads with a spinner meanwhile; large scaled; missing in error;
          // no request queue outlives its loads or the screen
    public void pagerOpensOnTappedPhotoAndLoadsEveryPage() {
        // Dispatcher threads are counted first so the last wait can check that destroying the
        // screen stops the threads its request queue started.
        int dispatchers = volleyDispatchers();
        ActivityController<RSSPhotoContentActivity> c = Robolectric.buildActivity(RSSPhotoContentActivity.class, tap(1)).setup();
        RSSPhotoContentActivity a = c.get();
        // tap(1) passed position 1 in the intent.
        assertEquals(1, a.viewPager.getCurrentItem());
        // photo waits for each page's bitmap. The centre pixel tells the two photos apart by
        // colour.
        int andromeda = center(photo(a, 1)), orion = center(photo(a, 0));
        // A margin of 100 on the 0 to 255 channel range.
        assertTrue(blue(andromeda) > red(andromeda) + 100 && red(orion) > blue(orion) + 100);
        a.viewPager.setCurrentItem(2, false); // makes page 3, whose load cannot have come back yet
        assertEquals(VISIBLE, page(a, 3).findViewById(R.id.loading_progress).getVisibility());
        Bitmap milkyWay = photo(a, 2); // redirected to a green 2400x1350 PNG, decoded at 2048x1152
        assertTrue(green(center(milkyWay)) > red(center(milkyWay)) + 50);
        // Cross-multiplying checks the 2400:1350 aspect exactly without floats; e.g. 1200x675
        // gives 1200*1350 = 675*2400 = 1,620,000.
        assertTrue(milkyWay.getWidth() < 2048 && milkyWay.getWidth() * 1350 == milkyWay.getHeight() * 2400);
        assertEquals(GONE, page(a, 2).findViewById(R.id.loading_progress).getVisibility());
        a.viewPager.setCurrentItem(3, false);
        // Page 3's photo is not on the server, so its error view appears after the failed load.
        PhotoFeedTest.waitFor(() -> page(a, 3).findViewById(R.id.photo_error).getVisibility() == VISIBLE);
        assertEquals(GONE, page(a, 3).findViewById(R.id.loading_progress).getVisibility());
        // destroy() takes the activity through pause, stop and destroy.
        c.destroy();
        PhotoFeedTest.waitFor(() -> volleyDispatchers() == dispatchers);
    }

    @Test // captions show and toggle on every live page at once; without PHOTO_TEXT no item and no captions
    public void captionsToggleOnAllLivePagesAndStayOffWithoutText() {
        // putExtra changes this Intent in place, so the second half reuses it with PHOTO_TEXT
        // overwritten.
        Intent tap = tap(0);
        RSSPhotoContentActivity a = open(tap);
        assertEquals("Orion Nebula", ((TextView) page(a, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("The Orion Nebula, a star-forming region in the sword of Orion.",
                ((TextView) page(a, 0).findViewById(R.id.caption)).getText().toString());
        // assertCaptions requires more than one live page, so the toggle is seen to reach the
        // neighbours as well as the current page.
        assertCaptions(a, VISIBLE);
        assertTrue(menu(a).performIdentifierAction(R.id.captions, 0));
        // Lets the posted visibility changes run.
        idleFor(1000);
        assertCaptions(a, GONE);
        menu(a).performIdentifierAction(R.id.captions, 0);
        idleFor(1000);
        assertCaptions(a, VISIBLE);

        // The tap intent had PHOTO_TEXT true; overwriting it with false removes the captions item
        // and keeps captions hidden.
        RSSPhotoContentActivity plain = open(tap.putExtra("PHOTO_TEXT", false));
        assertNull(menu(plain).findItem(R.id.captions));
        assertNotNull(menu(plain).findItem(R.id.save_to_gallery));
        assertCaptions(plain, GONE);
        // A small fake drag and then a page change must not bring the captions back.
        plain.viewPager.beginFakeDrag();
        plain.viewPager.fakeDragBy(-20);
        plain.viewPager.endFakeDrag();
        idleFor(1000);
        assertCaptions(plain, GONE);
        plain.viewPager.setCurrentItem(1, false);
        idleFor(1000);
        assertCaptions(plain, GONE);
    }

    @Test // without the permission it is asked for, after the rationale when wanted; with it, a download
    public void saveToGalleryAsksForPermissionThenDownloads() {
        RSSPhotoContentActivity a = open(tap(0));
        assertTrue(menu(a).performIdentifierAction(R.id.save_to_gallery, 0));
        // With no rationale wanted, the permission is requested at once and no dialog is shown.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        // Once a rationale is wanted, the next press shows a dialog instead of requesting;
        // assertSame checks that no new request was made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        menu(a).performIdentifierAction(R.id.save_to_gallery, 0);
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Only the dialog's positive button sends the new request.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        // Nothing is downloaded while the permission is missing.
        assertEquals(0, downloads().size());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        menu(a).performIdentifierAction(R.id.save_to_gallery, 0);
        assertEquals(1, downloads().size());
        // The destination keeps the remote file's name under Pictures/Astrophysics.
        assertTrue(downloads().get(0).getPath().endsWith("/Pictures/Astrophysics/orion_b.jpg"));
    }

    @Test // the tracked wallpaper download, once complete, becomes the wallpaper and the user is told
    @Config(shadows = Wallpapers.class)
    public void setAsWallpaperDownloadsThenReceiverSetsIt() throws IOException {
        RSSPhotoContentActivity a = open(tap(0));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(menu(a).performIdentifierAction(R.id.set_as_wallpaper, 0));
        // The download to watch is remembered in preferences, keyed by its id as a string; the
        // first recorded request has id 0.
        Set<String> tracked = app.getSharedPreferences("photo_downloads", 0).getAll().keySet();
        assertEquals(Set.of("0"), tracked);
        DownloadManager.Request request = shadowOf(dm()).getRequest(0);
        String path = shadowOf(request).getDestination().getPath();
        assertTrue(path.endsWith("/Pictures/Astrophysics/wallpaper.jpg"));
        // The photo's bytes are written where the download would put them, then the recorded
        // request is marked successful for the receiver to find.
        Files.copy(Paths.get("stubs/flickr/files/orion_b.jpg"), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The completion broadcast carries id 0, matching the remembered key.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idleFor(100);
        // The captured bitmap's width is that of the JPEG copied above.
        assertEquals(640, Wallpapers.set.getWidth());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test // a pinch zooms, and the zoomed photo no longer lets the pager take edge swipes
    public void pinchZoomsAndStopsPagerTakingEdgeSwipes() {
        RSSPhotoContentActivity a = open(tap(0));
        // Waits for the bitmap so the PhotoView has something to scale.
        photo(a, 0);
        PhotoView view = page(a, 0).findViewById(R.id.photo);
        // The private flag is read by reflection; before any zoom the pager may take edge swipes.
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "allowParentIntercept"));
        float x = view.getWidth() / 2f;
        // The second pointer's index goes in the action's pointer-index bits; s is half the spread
        // between the fingers.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT, s = 50;
        a.viewPager.dispatchTouchEvent(touch(ACTION_DOWN, x - s));
        // The fingers start 100 px apart. The loop that follows widens them in 20 px steps up to
        // 980 px, and the lifts use s = 510.
        a.viewPager.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | second, x - s, x + s));
        while ((s += 20) < 500) a.viewPager.dispatchTouchEvent(touch(ACTION_MOVE, x - s, x + s));
        a.viewPager.dispatchTouchEvent(touch(ACTION_POINTER_UP | second, x - s, x + s));
        a.viewPager.dispatchTouchEvent(touch(ACTION_UP, x - s));
        assertTrue(view.getScale() > 1f);
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "allowParentIntercept"));
        // The pinch did not change the page.
        assertEquals(0, a.viewPager.getCurrentItem());
    }

    @Test // getItem is null past the last row; getFragmentPositions follows the live pages
    public void adapterPositions() {
        // Opens at item 1 of the five stored items.
        RSSPhotoContentActivity a = rules(1);
        // Position 5 is one past the last index, 4.
        assertNull(a.pagerAdapter.getItem(5));
        // The live pages are the current page and its neighbours: {0,1,2} at 1 and {3,4} at 4, the
        // last page.
        assertEquals(Set.of(0, 1, 2), positions(a));
        a.viewPager.setCurrentItem(4, false);
        assertEquals(Set.of(3, 4), positions(a));
    }

    @Test // wallpaper.<ext> keeps the photo's extension, else .jpg; a nameless photo saves as image.jpg
    public void downloadFileNames() throws IOException {
        RSSPhotoContentActivity a = rules(2);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // An old wallpaper file with another extension is made first.
        File old = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Astrophysics/wallpaper.png");
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());
        // Item 1's link ends in .png, so the wallpaper is wallpaper.png; setting it deletes the
        // old file.
        select(a, 1, R.id.set_as_wallpaper);
        assertFalse(old.exists()); // an old wallpaper file goes, and the media scanner is told
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Item 2's link has no extension and item 3's no file name: wallpapers fall back to .jpg,
        // and a save falls back to image.jpg.
        select(a, 2, R.id.set_as_wallpaper);
        select(a, 3, R.id.set_as_wallpaper);
        select(a, 3, R.id.save_to_gallery);
        List<String> names = new ArrayList<>();
        for (Uri d : downloads()) names.add(d.getLastPathSegment());
        // The names follow the download ids, which is the order of the calls.
        assertEquals(List.of("wallpaper.png", "wallpaper.jpg", "wallpaper.jpg", "image.jpg"), names);
    }

    @Test // only a granted result runs the pending action: 1 saves, 2 sets the wallpaper
    public void permissionResults() {
        RSSPhotoContentActivity a = rules(0);
        // Without the permission, the selection only asks for it; a denied answer downloads
        // nothing.
        select(a, 0, R.id.set_as_wallpaper);
        answer(a, PERMISSION_DENIED);
        assertEquals(0, downloads().size());
        select(a, 0, R.id.set_as_wallpaper);
        // Each granted answer runs the action that asked: first the wallpaper, then the save of
        // item 0's file.
        answer(a, PERMISSION_GRANTED);
        select(a, 0, R.id.save_to_gallery);
        answer(a, PERMISSION_GRANTED);
        assertEquals(List.of("wallpaper.jpg", "milkyway_b.jpg"),
                List.of(downloads().get(0).getLastPathSegment(), downloads().get(1).getLastPathSegment()));
    }

    @Test // a redirect the connection leaves alone is followed by the page; no answer or no link is an error
    public void redirectAndErrorPaths() {
        // The connection now reports redirects instead of following them, so item 0 loads only if
        // the page follows the redirect itself.
        HttpURLConnection.setFollowRedirects(false);
        RSSPhotoContentActivity a = rules(0);
        assertEquals(1024, photo(a, 0).getWidth());
        // Item 1 points at port 1 on the local host, which gives no answer, so its page shows the
        // error.
        PhotoFeedTest.waitFor(() -> page(a, 1).findViewById(R.id.photo_error).getVisibility() == VISIBLE);
        a.viewPager.setCurrentItem(4, false);
        // Item 4 has an empty link, so its error shows without any wait.
        assertEquals(VISIBLE, page(a, 4).findViewById(R.id.photo_error).getVisibility());
    }

    @Test // halves until both sides are under 2048, keeping the aspect
    public void scaleDownKeepsAspectUnder2048() {
        // 4096x2304 halves to 2048x1152, still not under 2048, then to 1024x576.
        Bitmap scaled = ImageUtils.scaleDown(Bitmap.createBitmap(4096, 2304, Bitmap.Config.RGB_565));
        assertEquals(List.of(1024, 576), List.of(scaled.getWidth(), scaled.getHeight()));
    }

    /** Robolectric 4.18.1's ShadowWallpaperManager names WallpaperDescription (API 36), absent from SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static, so the test can read the last bitmap the app set.
         */
        static Bitmap set;

        @Implementation
        protected int setStream(InputStream in, Rect crop, boolean backup, int which) {
            // Decodes whatever stream the app passes and returns a non-zero value in place of a
            // wallpaper id.
            set = BitmapFactory.decodeStream(in);
            return 1;
        }
    }

    /** Home, the Flickr feed from its list, a tap on card `index`: the pager's intent. */
    private Intent tap(int index) {
        // Goes through home and feed so the intent carries the app's own extras.
        Flickr9931 feed = PhotoFeedTest.openFeed();
        PhotoFeedTest.card(feed, index).performClick();
        return shadowOf(feed).getNextStartedActivity();
    }

    private static RSSPhotoContentActivity open(Intent intent) {
        return Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
    }

    /** Stored items: a redirect, an unreachable host, no extension, no file name, no link. */
    private RSSPhotoContentActivity rules(int position) {
        // Five items with only mediaLink set, in the order the tests' positions rely on.
        List<Item> items = new ArrayList<>();
        for (String link : new String[]{"http://farm66.staticflickr.com/65535/milkyway_b.jpg", "http://127.0.0.1:1/x.png",
                "http://farm66.staticflickr.com/65535/nebula", "http://farm66.staticflickr.com/", ""}) {
            items.add(new Item());
            items.get(items.size() - 1).mediaLink = link;
        }
        // Stored under the key "rules", which the intent then passes as EXTRA_FEED_URL, so the
        // pager reads these items instead of a feed.
        RSSActivityBase.storeItems(app, "rules", items);
        return open(new Intent(app, RSSPhotoContentActivity.class).putExtra(RSSActivityBase.EXTRA_FEED_URL, "rules")
                .putExtra(RSSActivityBase.EXTRA_POSITION, position));
    }

    private static Menu menu(Activity a) {
        // The menu lives on the toolbar, so it is read there.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static View page(RSSPhotoContentActivity a, int position) {
        // getItem returns null past the last position, so this only works for positions that
        // exist.
        return a.pagerAdapter.getItem(position).getView();
    }

    private static Bitmap photo(RSSPhotoContentActivity a, int position) {
        // Waits until the photo view has a drawable, then reads its bitmap.
        PhotoFeedTest.waitFor(() -> ((ImageView) page(a, position).findViewById(R.id.photo)).getDrawable() != null);
        return ((BitmapDrawable) ((ImageView) page(a, position).findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    private static int volleyDispatchers() {
        // Counts live threads of Volley's dispatcher types across the whole JVM.
        return (int) Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    private static int center(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void assertCaptions(RSSPhotoContentActivity a, int visibility) {
        // More than one live page is required, so the check covers pages besides the current one.
        assertTrue(positions(a).size() > 1);
        for (int p : positions(a)) assertEquals(visibility, page(a, p).findViewById(R.id.textHolder).getVisibility());
    }

    private static Set<Integer> positions(RSSPhotoContentActivity a) {
        Set<Integer> live = new HashSet<>();
        // Each entry's value is a page position; a set drops repeats.
        a.pagerAdapter.getFragmentPositions().forEach(e -> live.add(e.getValue()));
        return live;
    }

    private static void select(RSSPhotoContentActivity a, int position, int itemId) {
        // Calls the page fragment's menu handler directly, which must report that it handled the
        // item.
        assertTrue(a.pagerAdapter.getItem(position).onOptionsItemSelected(new RoboMenuItem(itemId)));
    }

    /** Answers the pending permission request as the system would. */
    private static void answer(Activity a, int result) {
        // Robolectric records the permission request as an activity started for result; replying
        // with the names and results extras answers it as the system's dialog would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private DownloadManager dm() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The destinations of the downloads made, in order. */
    private List<Uri> downloads() {
        List<Uri> made = new ArrayList<>();
        // Reads ids from 0 until none is recorded, so only consecutive ids are seen.
        for (long id = 0; shadowOf(dm()).getRequest(id) != null; id++) {
            made.add(shadowOf(shadowOf(dm()).getRequest(id)).getDestination());
        }
        return made;
    }

    /** Fingers at the x positions, mid-height. */
    private static MotionEvent touch(int action, float... xs) {
        PointerProperties[] props = new PointerProperties[xs.length];
        PointerCoords[] coords = new PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new PointerProperties();
            // Pointer ids match their index, so the second finger is id 1.
            props[i].id = i;
            props[i].toolType = TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            // Every finger is at y 300 with full pressure and size.
            coords[i].y = 300;
            coords[i].pressure = coords[i].size = 1;
        }
        // Down time and event time are both 0, the same for every event in a gesture.
        return obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void idleFor(long millis) {
        // Advances the main looper's virtual clock and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
