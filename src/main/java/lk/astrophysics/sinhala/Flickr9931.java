/*
 * Sets up a photo-feed screen on top of RSSActivityBase: the feed URL and title come from string
 * resources, and it supplies a shared PhotoBindingUtils, an RssPhotoAdapter with a 16:9
 * placeholder, and fixed grid-layout numbers. The base class calls back into these methods.
 * Pulling down the swipe layout calls loadFeed(true), and the base shows and hides the spinner
 * through showRefreshing and hideRefreshing. getDetailActivityClass names RSSPhotoContentActivity,
 * and addPhotoExtras sets three boolean photo flags on the intent it is given.
 */
package lk.astrophysics.sinhala;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Flickr9931 extends RSSActivityBase {
    private static AndromoActivity.ParentNavigator activityHelper = new AndromoActivity.ParentNavigator();
    /**
     * Static, so one instance is created on first use and then shared across instances and
     * recreations.
     */
    private static PhotoBindingUtils itemBindingUtils;
    private SwipeRefreshLayout swipeRefresh;
    private final boolean showHeaderImage = true;
    private final boolean showDescription = true;
    private final boolean showToolbarShadow = true;
    private boolean showAuthor = true;
    private boolean showLinks = true;

    @Override
    protected boolean isParentReachable() {
        return activityHelper.canReachParent(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Created lazily on the first call and returned unchanged on every later call.
        if (itemBindingUtils == null) {
            itemBindingUtils = new PhotoBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    protected final RSSActivityBase.ContentMode getContentMode() {
        return RSSActivityBase.ContentMode.SHOW_RSS_CONTENT;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr9931_rss_feed_url);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Flickr9931_activity_title);
    }

    @Override
    protected final void hideRefreshing() {
        // The layout may lack swipe_container. Then both spinner methods do nothing.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected final void showRefreshing() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected final void addPhotoExtras(Intent intent) {
        // All three photo flags are set to true.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", true);
    }

    @Override
    protected final Intent createLaunchIntent() {
        return ActivityIntents.create(this, Flickr9931.class);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Flickr9931_activity_title);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The refresh listener is attached only when the swipe layout exists.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    Flickr9931.this.loadFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Passes this activity three times, true, the wide default drawable as the placeholder,
        // and the aspect-ratio string "16:9".
        return new RssPhotoAdapter(this, this, this, true, R.drawable.photo_default_wide_02, "16:9");
    }

    @Override
    protected final boolean hasHeaderImages() {
        return true;
    }

    @Override
    protected final boolean hasDividers() {
        return false;
    }

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final boolean hasSearch() {
        return false;
    }

    @Override
    protected final String getAnalyticsType() {
        return "RSS Photo Feed";
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    /**
     * These grid numbers go to the base layout as constants: 4 columns, at least 4 spans, at most
     * 4 in portrait and 5 in landscape, a minimum span size of 180 and a maximum of 0.
     */
    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected final boolean hasToolbarShadow() {
        return false;
    }

    @Override
    public final int getThemeResId() {
        return R.style.ActivityTheme_Flickr9931;
    }
}
