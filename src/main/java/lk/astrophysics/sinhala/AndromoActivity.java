/*
 * Base of the app's screens. onCreate sets the subclass's layout, optionally colours the status
 * bar, installs the toolbar and turns on Up. onResume logs a screen view on every resume and posts
 * the delayed ad hook the first time. Up either just finishes, for a detail screen, or first
 * brings HomeActivity forward. Subclasses steer each step through the abstract answers they give.
 */
package lk.astrophysics.sinhala;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * Base of every screen: content view and toolbar, Up navigation, the analytics report of each
 * screen view and the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /**
     * Set on the first onResume, so the hook is posted at most once per instance. A recreated
     * activity starts from false again.
     */
    private boolean delayedAdLoaded = false;

    /** Calls setContentView(int) with the screen's layout. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    /** Runs once, after the screen is first shown. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViewById looks for the toolbar below.
        setContentView();
        // The status-bar colour needs API 21 or higher. It is skipped, leaving the bar as it is,
        // when the theme does not resolve colorPrimaryDark.
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= 21) {
            TypedValue value = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)) {
                getWindow().setStatusBarColor(value.data);
            }
        }
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        // This is null when no toolbar was installed and the theme has no action bar. In that case
        // the Up arrow is never shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreenView(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
        if (!delayedAdLoaded) {
            delayedAdLoaded = true;
            // Posting to the decor view runs the hook on a later pass of the main thread's queue,
            // after the current resume work. The isFinishing check drops it if the screen is
            // closing by then.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onDelayedAdLoad();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is handled here only when a parent is reachable. Otherwise it falls
        // through to super.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // A detail screen returns to the list under it; a top-level screen to the home.
            if (!isDetailActivity()) {
                Intent home = new Intent(this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task and drops
                // the screens above it, instead of stacking a new home.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(home);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether Up from a screen leads to the home that lists it. */
    public static class ParentNavigator {
        /**
         * The style argument is ignored. A screen counts as reachable when its own class name
         * appears in its getParentClassNamesArray().
         */
        public boolean canReachParent(Activity activity, String style) {
            return activity instanceof AndromoActivity
                    && ActivityIndexResolver.resolve((AndromoActivity) activity) >= 0;
        }
    }
}
