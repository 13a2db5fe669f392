/*
 * Shows photo feed entries in a swipeable pager with one fragment per cursor row, and trims the
 * options menu by flags read from the launch options bundle. createPagerAdapter builds one Volley
 * queue and ImageLoader that every page fragment shares, and onDestroy stops that queue. Caption
 * visibility is held both in captionsVisible here and in the fragment's static sCaptionsVisible:
 * readOptions seeds both, the captions menu item toggles them, and the page-change callbacks push
 * the current value onto the pages being shown. The inner adapter turns each row's title, link,
 * media link, summary and date into a fragment sized to the screen.
 */
package lk.astrophysics.sinhala;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.Map;

public class RSSPhotoContentActivity extends RSSContentActivity implements ViewPager.OnPageChangeListener{

	/**
	 * Wallpaper and gallery items stay hidden unless the options enable them, while captions
	 * default to allowed and visible.
	 */
	private boolean canSetWallpaper = false, canSaveToGallery = false, textAllowed = true, captionsVisible = true;
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;
	
	@Override
	public String[] getParentClassNamesArray() {
		return new String[]{
			};
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "RSS Photo Content";
	}

	@Override
	protected boolean isToolbarEnabled(){
		return true;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// Only the two unpinned detail styles are swapped for their pinned counterparts; any other
		// style id is returned unchanged.
		int resId = super.getDetailOverridesResId();
		if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage){
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}else if(resId == R.style.DetailOverrides_UnpinnedNoImage){
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (viewPager != null) {
			// Converts 16dp to pixels by screen density and truncates, e.g. density 2.0 gives a
			// 32px gap between pages.
			final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					getResources().getDisplayMetrics());
			viewPager.setPageMargin(pageMargin);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue that createPagerAdapter started.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	@Override
	protected boolean isParentReachable(){
		return true;
	}

	@Override
	protected void setContentView(){
		setContentView(R.layout.photo_feed_details_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected final CursorFragmentPagerAdapterBase createPagerAdapter() {
		
		// Creates the queue and loader once per activity; a second call would otherwise start a
		// new queue whose threads onDestroy could not reach, since only the last one is kept.
		if(imageLoader == null){
			requestQueue = Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(requestQueue, ImageUtils.getImageCache());
		}
		
		return new CursorFragmentPagerAdapter(this,
					getSupportFragmentManager(), imageLoader);
	}

	@Override
	protected final ViewPager findViewPager() {
		return (VolleyImageViewPager) findViewById(R.id.pager);
	}

	@Override
	protected final void readOptions(Bundle options) {
        // A null bundle keeps the field defaults.
        if (options != null) {
            canSetWallpaper = options.getBoolean("PHOTO_WALLPAPER", false);
            canSaveToGallery = options.getBoolean("PHOTO_DOWNLOAD", false);
            textAllowed = options.getBoolean("PHOTO_TEXT", true);
            captionsVisible = textAllowed;
            // The static is set as well so fragments created later start with the same caption
            // state.
            RSSPhotoContentFragment.sCaptionsVisible = textAllowed;
        }
	}

	@Override
	protected final int getOptionsMenuResId() {
		return R.menu.photo_feed_content_options_menu;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// While swiping, the pages at position and position + 1 are both on screen, so both get
		// the current caption state without animation; a page may be null when its cursor row
		// could not be read.
		RSSPhotoContentFragment frag = (RSSPhotoContentFragment) pagerAdapter.getItem(position);
		if (frag != null) {
			frag.setCaptionsVisible(captionsVisible, false);
		}
		
		frag = (RSSPhotoContentFragment) pagerAdapter.getItem(position + 1);
		if (frag != null) {
			frag.setCaptionsVisible(captionsVisible, false);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageSelected(int position) {

		RSSPhotoContentFragment fragment = (RSSPhotoContentFragment) pagerAdapter
				.getItem(position);
		if (fragment != null) {
			fragment.setCaptionsVisible(captionsVisible, false);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        if(menu!= null){
        	if (!canSetWallpaper) {
	            menu.removeItem(R.id.set_as_wallpaper);
	        }

	        // DownloadManager exists only from API 9, so saving is offered only there.
	        if (!canSaveToGallery || Build.VERSION.SDK_INT < 9) {
	            menu.removeItem(R.id.save_to_gallery);
	        }

	        // When text is disallowed, the captions item is removed and every tracked page is
	        // forced to hide its captions, which also sets the shared static to false.
	        if (!textAllowed) {
	            menu.removeItem(R.id.captions);
	            
	            Integer position;
	            // Each entry maps a fragment object to its pager position; entries with a null
	            // position are skipped.
	            for(Map.Entry<Object, Integer> entry: pagerAdapter.getFragmentPositions()){
	            	position = entry.getValue();
	            	Object fragObj = entry.getKey();
	            	if(fragObj instanceof RSSPhotoContentFragment && position != null){
	            		RSSPhotoContentFragment frag = (RSSPhotoContentFragment) fragObj;
	            		frag.setCaptionsVisible(false, false);
	            	}
	            }
	            
	        }
        }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		Object fragObj = null;
		
		switch (itemId) {
			case R.id.captions:
				// Flips the state once and applies it with animation to every tracked page;
				// returning true consumes the item before super is reached.
				captionsVisible = !captionsVisible;
				Integer position;
				for(Map.Entry<Object, Integer> entry: pagerAdapter.getFragmentPositions()){
					position = entry.getValue();
					fragObj = entry.getKey();
					if(fragObj instanceof RSSPhotoContentFragment && position != null){
						RSSPhotoContentFragment frag = (RSSPhotoContentFragment) fragObj;
						frag.setCaptionsVisible(captionsVisible, true);
					}
				}
				
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	

	public final class CursorFragmentPagerAdapter extends
			CursorFragmentPagerAdapterBase {
		
		private ImageLoader imageLoader = null;
		private int maxWidth = 1024,
				maxHeight = 1024;
		
		public CursorFragmentPagerAdapter(Context context,
					FragmentManager fm, ImageLoader imageLoader) {
			super(context, fm);
			this.imageLoader = imageLoader;
			
			final DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			
			// The 1024 defaults are replaced by the screen size in pixels, e.g. 1080 by 1920,
			// which caps the decoded image size.
			this.maxWidth = metrics.widthPixels;
			this.maxHeight = metrics.heightPixels;
		}

		@Override
		public final Fragment createFragment(Cursor cursor) {
			try{
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow("title"));
				String link = cursor.getString(cursor
						.getColumnIndexOrThrow("link"));
				
				String mediaLink = cursor.getString(cursor
						.getColumnIndexOrThrow("media_link"));
				// An empty or null media link falls back to the thumbnail column.
				if(mediaLink == null || mediaLink.equals("")){
					mediaLink = cursor.getString(cursor
							.getColumnIndexOrThrow("thumb"));
				}
				
				String summary = cursor.getString(cursor
						.getColumnIndexOrThrow("summary"));
				if(summary == null){
					summary = "";
				}
				
				String formattedDate = "";
				final String dateTxt = cursor.getString(cursor
						.getColumnIndexOrThrow("pubdate"));
				// A missing, empty or unparseable date leaves the text empty; otherwise it is
				// shown relative to now.
				if (dateTxt != null
						&& !dateTxt.equals("")) {
					final Date date = DateUtils.parseDate(dateTxt);
					final Date now = new Date();
					if (date != null) {
						formattedDate = DateUtils.getRelativeTime(date, now);
					}
				}
				
				// Captions visibility is read from the activity when the page is created, so pages
				// made after a toggle start in the new state.
				return RSSPhotoContentFragment.newInstance(mediaLink, title,
							link, summary, formattedDate,
							openLinkInApp, captionsVisible, this.maxWidth, this.maxHeight,
							this.imageLoader);
			}catch(CursorIndexOutOfBoundsException ex){
				// A cursor that is not on a valid row yields no fragment, which the page callbacks
				// above check for.
				return null;
			}
		}
		
	}

}
