/*
 * A feed's detail screen. It opens the rows the feed screen stored for the feed URL in its intent,
 * through RSSActivityBase.queryItems, and hands that cursor to the subclass's pager adapter.
 * Subclasses read their options from the intent extras before super.onCreate, and supply the
 * pager, the adapter and the menu. This activity owns the cursor and closes it in onDestroy, which
 * also closes the database behind it.
 */
package lk.astrophysics.sinhala;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;

/**
 * A feed's detail screen: pages through the items that the feed screen stored, opening at the
 * tapped one.
 */
public abstract class RSSContentActivity extends AndromoActivity {
    protected ViewPager viewPager;
    protected CursorFragmentPagerAdapterBase pagerAdapter;
    protected boolean openLinkInApp = false;
    /**
     * Kept only so that onDestroy can close it.
     */
    private Cursor cursor;

    protected abstract void readOptions(Bundle options);

    protected abstract ViewPager findViewPager();

    protected abstract CursorFragmentPagerAdapterBase createPagerAdapter();

    protected abstract int getOptionsMenuResId();

    /** The style laid over the theme for the detail screen. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedWithBackgroundImage;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied with force set, so the overrides win over the theme's own values before
        // super.onCreate builds the views.
        getTheme().applyStyle(getDetailOverridesResId(), true);
        // Options come from the intent extras and are read before super.onCreate runs.
        readOptions(getIntent().getExtras());
        super.onCreate(savedInstanceState);
        viewPager = findViewPager();
        cursor = RSSActivityBase.queryItems(this, getIntent().getStringExtra(RSSActivityBase.EXTRA_FEED_URL));
        pagerAdapter = createPagerAdapter();
        pagerAdapter.swapCursor(cursor);
        viewPager.setAdapter(pagerAdapter);
        // The intent's position applies only on a fresh start; after recreation the pager keeps
        // the page it restored. With no extra, the pager opens at the first item.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(getIntent().getIntExtra(RSSActivityBase.EXTRA_POSITION, 0), false);
        }
        // A subclass that implements the listener gets page changes without registering itself.
        if (this instanceof ViewPager.OnPageChangeListener) {
            viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getOptionsMenuResId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }
}
