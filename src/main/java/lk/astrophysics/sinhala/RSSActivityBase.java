/*
 * Runs a feed list screen. On create it shows the items last stored in SQLite for its feed URL,
 * then refetches the feed on a background thread, parses the RSS with an XmlPullParser, replaces
 * the stored rows and swaps the new list in on the UI thread. Subclasses supply the feed URL,
 * adapter, refresh indicator and grid sizing through the abstract methods, and the adapter reads
 * the list through getItems and getSpanSize. The detail screen reads the same rows through
 * queryItems, ordered by position, so the list index sent by openItem names the same row. Only one
 * load runs at a time, guarded by the loading flag, which is only touched on the UI thread.
 */
package lk.astrophysics.sinhala;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An RSS feed screen: fetches the feed off the main thread, keeps its items in SQLite, and shows
 * them in a grid that the subclass sizes and fills through its overrides.
 */
public abstract class RSSActivityBase extends AndromoActivity {
    /**
     * Extras read by the detail screen: the feed URL selects its stored rows and the position
     * picks the opening page.
     */
    static final String EXTRA_FEED_URL = "lk.astrophysics.sinhala.FEED_URL";
    static final String EXTRA_POSITION = "lk.astrophysics.sinhala.POSITION";
    /**
     * With namespace processing on, media:content and media:thumbnail are matched by this
     * namespace URI rather than by their prefix.
     */
    private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

    public enum ContentMode {
        SHOW_RSS_CONTENT
    }

    /**
     * Replaced as a whole by showItems and never changed in place; it starts empty so the adapter
     * can count before the first read.
     */
    private List<Item> items = Collections.emptyList();
    private RecyclerView.Adapter adapter;
    /**
     * Set when loadFeed starts and cleared only when its result reaches the UI thread.
     */
    private boolean loading = false;
    /**
     * Stays 1 unless createLayoutManager finds a minimum span size above zero; the span size
     * lookup reads it.
     */
    private int spanSize = 1;

    protected abstract ContentMode getContentMode();

    protected abstract String getFeedUrl();

    protected abstract String getActivityTitle();

    protected abstract void showRefreshing();

    protected abstract void hideRefreshing();

    protected abstract Class<?> getDetailActivityClass();

    protected abstract void addPhotoExtras(Intent intent);

    protected abstract Intent createLaunchIntent();

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract boolean hasHeaderImages();

    protected abstract boolean hasDividers();

    protected abstract boolean hasFooter();

    protected abstract boolean hasSearch();

    protected abstract String getAnalyticsType();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    protected abstract boolean hasToolbarShadow();

    // Public: android-all, which the build compiles against, has the framework's own public getThemeResId().
    public abstract int getThemeResId();

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getAnalyticsType();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getActivityTitle();
    }

    /**
     * The very list the adapter reads, not a copy.
     */
    List<Item> getItems() {
        return items;
    }

    /** How many of the grid's spans one item takes. */
    int getSpanSize() {
        return spanSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the views under it.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Gives a 4dp shadow when one is wanted, and otherwise sets the elevation to zero so
            // there is no shadow at all.
            ViewCompat.setElevation(toolbar, hasToolbarShadow() ? DimensionUtils.dpToPx(this, 4f) : 0f);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(createLayoutManager());
        if (getDecorationType() != 0) {
            // Each item gets half the decoration size on every side, so two neighbours add up to
            // the full gap. For example, 8dp at density 2 is 16px, which gives an offset of 8px
            // per side.
            final int offset = Math.round(DimensionUtils.dpToPx(this, getDecorationSize()) / 2);
            list.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(offset, offset, offset, offset);
                }
            });
        }
        // The adapter must exist before showItems, which notifies it.
        adapter = createAdapter();
        list.setAdapter(adapter);
        // Shows the stored items at once on the main thread, before any network result; on a first
        // run nothing is stored, so the list is empty.
        showItems(readItems(queryItems(this, getFeedUrl())));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so that its refresh indicator is there to show.
        loadFeed(false);
    }

    /**
     * A grid of spans between the minimum and the orientation's maximum; each item takes as many
     * spans as it needs to be at least the minimum span size wide (in dp).
     */
    private GridLayoutManager createLayoutManager() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float widthDp = metrics.widthPixels / metrics.density;
        // The starting count is at least both the column setting and the minimum span count.
        int spans = Math.max(getLayoutColumns(), getLayoutMinSpans());
        if (getLayoutMaxSpanSize() > 0) {
            // Adds spans until none is wider than the maximum span size. For example, a 411dp
            // width with a 200dp maximum gives ceil(2.055) = 3 spans.
            spans = Math.max(spans, (int) Math.ceil(widthDp / getLayoutMaxSpanSize()));
        }
        // Clamped to the orientation's maximum, but never below 1, even when that maximum is 0.
        spans = Math.max(1, Math.min(spans, landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait()));
        if (getLayoutMinSpanSize() > 0) {
            // Sets how many spans one item needs to be at least the minimum width. For example, 3
            // spans over 411dp are 137dp each, so a 200dp minimum gives ceil(1.46) = 2 spans; the
            // result is capped at the span count.
            spanSize = Math.min(spans, Math.max(1, (int) Math.ceil(getLayoutMinSpanSize() / (widthDp / spans))));
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, spans);
        // Every position uses the same span size, and the field is read at layout time.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize;
            }
        });
        return layoutManager;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            loadFeed(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the feed off the main thread, stores its items and shows them. A forced load asks
     * past any cache on the way. A failed load tells the user and keeps what is shown.
     */
    protected void loadFeed(final boolean force) {
        // A request made while a load is running, such as a refresh tap, is dropped rather than
        // queued.
        if (loading) {
            return;
        }
        loading = true;
        showRefreshing();
        // The URL is read once, so the fetched items are stored under the URL that was requested.
        final String feedUrl = getFeedUrl();
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Item> fetched = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
                    // Allows 30 seconds each to connect and to read; a timeout throws an
                    // IOException, which counts as a failed load.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    if (force) {
                        // A forced load turns off the connection's own cache and sends no-cache
                        // for any cache on the way.
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Cache-Control", "no-cache");
                    }
                    try {
                        // Any status other than 200 fails the load.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        InputStream in = connection.getInputStream();
                        fetched = parseFeed(in);
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                    // Items are stored only after a complete parse, so a failed fetch leaves the
                    // earlier rows in place for both screens.
                    storeItems(context, feedUrl, fetched);
                } catch (IOException | XmlPullParserException e) {
                    // Network and parse errors both end as null, which the UI-thread step turns
                    // into a toast.
                    fetched = null;
                }
                final List<Item> result = fetched;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first on the UI thread, so that a later refresh can start.
                        loading = false;
                        hideRefreshing();
                        if (result == null) {
                            Toast.makeText(RSSActivityBase.this, R.string.feed_load_failed, Toast.LENGTH_LONG).show();
                        } else {
                            showItems(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void showItems(List<Item> shown) {
        // The adapter reads the items through getItems, so the field is replaced before it is
        // notified.
        items = shown;
        adapter.notifyDataSetChanged();
    }

    /** Opens the detail screen at the item, over the items stored for this feed. */
    void openItem(Item item) {
        // With the only content mode, every tap opens the detail screen; any other result,
        // including null, opens nothing.
        if (getContentMode() == ContentMode.SHOW_RSS_CONTENT) {
            Intent intent = new Intent(this, getDetailActivityClass());
            intent.putExtra(EXTRA_FEED_URL, getFeedUrl());
            // Gives -1 if the item is not in the current list. The shown list is always either the
            // stored rows read in position order or the list just stored in that same order, so
            // the index matches the detail screen's rows.
            intent.putExtra(EXTRA_POSITION, items.indexOf(item));
            addPhotoExtras(intent);
            startActivity(intent);
        }
    }

    /** Reads an RSS 2.0 feed, with the media:content and media:thumbnail of photo feeds. */
    static List<Item> parseFeed(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing makes getName return the local name and getNamespace return the
        // URI; RSS elements without a prefix get the empty namespace.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        List<Item> parsed = new ArrayList<Item>();
        // Holds the item being filled; null outside an item, so channel-level title, link and
        // similar elements are skipped.
        Item item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // An item's end tag is checked before the START_TAG filter, which would otherwise skip
            // it, and only then is the item added.
            if (event == XmlPullParser.END_TAG && item != null && "item".equals(parser.getName())) {
                parsed.add(item);
                item = null;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String namespace = parser.getNamespace();
            // An un-namespaced item start begins a fresh item; an item still open at the end of
            // the document is never added.
            if ("item".equals(name) && namespace.isEmpty()) {
                item = new Item();
            } else if (item != null && MEDIA_NAMESPACE.equals(namespace)) {
                // Reads the url attribute with no namespace; media elements without one are
                // ignored.
                String url = parser.getAttributeValue(null, "url");
                if ("content".equals(name) && url != null) {
                    item.mediaLink = url;
                } else if ("thumbnail".equals(name) && url != null) {
                    item.thumb = url;
                }
            } else if (item != null && namespace.isEmpty()) {
                if ("title".equals(name)) {
                    // nextText reads up to the element's end tag, so the loop goes on after it;
                    // surrounding whitespace is trimmed.
                    item.title = parser.nextText().trim();
                } else if ("link".equals(name)) {
                    item.link = parser.nextText().trim();
                } else if ("description".equals(name)) {
                    item.summary = parser.nextText().trim();
                } else if ("pubDate".equals(name)) {
                    item.pubDate = parser.nextText().trim();
                } else if ("author".equals(name)) {
                    item.author = parser.nextText().trim();
                }
            }
        }
        // A feed with no items gives an empty list, and storing it clears the feed's rows.
        return parsed;
    }

    /** The items stored for the feed, in feed order; closing the cursor closes the database. */
    static Cursor queryItems(Context context, String feedUrl) {
        // Each call opens its own helper and database handle.
        final SQLiteDatabase db = new FeedDatabase(context).getReadableDatabase();
        // Rows come ordered by position, which is the feed's order when they were stored.
        return new CursorWrapper(db.query(FeedDatabase.TABLE, null, "feed = ?", new String[]{feedUrl},
                null, null, "position")) {
            @Override
            public void close() {
                // Closing the cursor also closes the database, so callers must close only the
                // cursor and must close it.
                super.close();
                db.close();
            }
        };
    }

    static List<Item> readItems(Cursor cursor) {
        List<Item> read = new ArrayList<Item>();
        // Starting before the first row, moveToNext walks every row; null columns come back as
        // null fields.
        while (cursor.moveToNext()) {
            Item item = new Item();
            item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            item.link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            item.mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            item.thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            item.summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            item.pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            item.author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
            read.add(item);
        }
        // Closes the cursor, and for a cursor from queryItems the database too.
        cursor.close();
        return read;
    }

    /** Replaces the items stored for the feed. */
    static void storeItems(Context context, String feedUrl, List<Item> stored) {
        SQLiteDatabase db = new FeedDatabase(context).getWritableDatabase();
        // The delete and the inserts run in one transaction, so the feed's rows are either all
        // replaced or, on an exception, left as they were.
        db.beginTransaction();
        try {
            db.delete(FeedDatabase.TABLE, "feed = ?", new String[]{feedUrl});
            for (int i = 0; i < stored.size(); i++) {
                Item item = stored.get(i);
                ContentValues values = new ContentValues();
                values.put("feed", feedUrl);
                // The index i is stored as position, which keeps list order for queryItems'
                // ordering and for the detail screen's EXTRA_POSITION.
                values.put("position", i);
                values.put("title", item.title);
                values.put("link", item.link);
                values.put("media_link", item.mediaLink);
                values.put("thumb", item.thumb);
                values.put("summary", item.summary);
                values.put("pubdate", item.pubDate);
                values.put("author", item.author);
                db.insert(FeedDatabase.TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** The feed items of every feed screen, one row an item. */
    static final class FeedDatabase extends SQLiteOpenHelper {
        static final String TABLE = "items";

        FeedDatabase(Context context) {
            // Version 1 of feeds.db; raising this number makes onUpgrade run.
            super(context.getApplicationContext(), "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed TEXT NOT NULL,"
                    + " position INTEGER, title TEXT, link TEXT, media_link TEXT, thumb TEXT, summary TEXT,"
                    + " pubdate TEXT, author TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade throws away every stored item; they come back with each screen's next
            // load.
            db.execSQL("DROP TABLE IF EXISTS items");
            onCreate(db);
        }
    }
}
