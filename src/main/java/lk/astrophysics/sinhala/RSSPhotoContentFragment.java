/*
 * Displays one feed photo in a zoomable view with a sliding caption panel, and lets the user save
 * it to the gallery or set it as wallpaper. newInstance packs the row data into arguments and
 * stores the shared ImageLoader in a static; onCreate unpacks them, onCreateView binds views and
 * text, and onActivityCreated starts the network load, so loading begins only after the view
 * exists. loadImage fetches the bitmap with Volley, following 301, 302 and 303 redirects by
 * calling itself, and switches between spinner, photo and error views through the static
 * showLoading and showError helpers. Save and wallpaper go through a storage permission check
 * using request codes 1 and 2, then enqueue a DownloadManager job into a Pictures subfolder and
 * pass its id to PhotoWallpaperReceiver.trackDownload.
 */
package lk.astrophysics.sinhala;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.net.HttpURLConnection;

public class RSSPhotoContentFragment extends Fragment implements
		View.OnClickListener, WallpaperSetTask.WallpaperSetListener {

	/**
	 * Shared by all instances; each newInstance call overwrites it, so the last loader passed in
	 * wins.
	 */
	private static ImageLoader sImageLoader = null;

	public static RSSPhotoContentFragment newInstance(String mediaLink,
			String title, String link, String summary, String formattedDate,
			boolean openLinkInApp, boolean captionsVisible, int maxWidth,
			int maxHeight, ImageLoader imageLoader) {
		final RSSPhotoContentFragment frag = new RSSPhotoContentFragment();
		final Bundle args = new Bundle();
		args.putString("media_link", mediaLink);
		args.putString("title", title);
		args.putString("link", link);
		args.putString("summary", summary);
		args.putString("FORMATTED_DATE", formattedDate);
		args.putBoolean("OPEN_LINK_IN_APP", openLinkInApp);
		args.putBoolean("INITIAL_CAPTION_VISIBILITY", captionsVisible);
		args.putInt("PARAM_MAX_WIDTH", maxWidth);
		args.putInt("PARAM_MAX_HEIGHT", maxHeight);
		frag.setArguments(args);
		sImageLoader = imageLoader;

		return frag;
	}

	private String title = "", mediaLink = "", articleLink = "", summary = "",
			formattedDate = "";

	private PhotoView photoView = null;
	private ImageView errorView = null;

	/**
	 * One flag for every page, so a toggle on any page decides what pages created afterwards show.
	 */
	public static boolean sCaptionsVisible = true;
	
	/**
	 * Id of the last enqueued download, looked up by the receiver below when a download finishes.
	 */
	private long downloadId = 0L;
	private DownloadManager downloadManager;
	/**
	 * 1 means save to gallery and 2 means set as wallpaper; the same value is used as the
	 * permission request code.
	 */
	private int pendingAction;

	int pageIndex = -1;
	
	private boolean hasCaption = false;
	private int initialPosition = -1;

	private boolean openLinkInApp = false, showRefreshIcon = false;
	private MenuItem refreshItem;

	private int maxWidth = 1024,
			maxHeight = 1024;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_feed_details_fragment,
				container, false);

		// Without a loader the views are never bound, photoView stays null and onActivityCreated
		// then shows the error view.
		if (v != null && sImageLoader != null) {
			photoView = (PhotoView) v.findViewById(R.id.photo);
			errorView = (ImageView) v.findViewById(R.id.photo_error);
			
			// The pager may take edge swipes only at scale 1, so unzoomed photos swipe between
			// pages while zoomed ones pan; the check is an exact float comparison.
			photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {

						@Override
						public final void onMatrixChanged(RectF rect) {
							if (photoView != null) {
								photoView
										.setAllowParentInterceptOnEdge(photoView
												.getScale() == 1f);
							}
						}

					});

			showLoading(this, true);

			final TextView titleView = (TextView) v.findViewById(R.id.title);
			if (titleView != null) {
				titleView.setText(title);
			}

			final TextView captionView = (TextView) v.findViewById(R.id.caption);
			if (captionView != null) {
				captionView.setText(summary);
			}

			final SlidingPanel textHolder = (SlidingPanel) v
					.findViewById(R.id.textHolder);
			if (textHolder != null) {
				// The panel shows only when captions are globally on and this item has a title or
				// summary.
				final boolean showText = sCaptionsVisible && hasCaption;
				textHolder.show(showText, false);
			}

			
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	private void loadImage(final String mediaLink){
		// A new request queue is made on each call, including each redirect retry, and stopped
		// once its one request is answered.
		final RequestQueue q = Volley.newRequestQueue(getActivity());
		
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
			
			@Override
			public final void onResponse(Bitmap response) {
				q.stop();
				if (photoView != null) {
					Bitmap b = response;
					if(b != null){
						// Either side at 2048 or more triggers scaling, e.g. 2048 by 1000 is
						// scaled while 2047 by 2047 is kept; the original bitmap is recycled after
						// the copy is made.
						if(b.getHeight() >= 2048 || b.getWidth() >= 2048){
							Bitmap scaledBmp = ImageUtils.scaleDown(b);
							b.recycle();
							b = scaledBmp;
						}
						photoView.setImageBitmap(b);
						showLoading(RSSPhotoContentFragment.this, false);
						return;
					}
					
					photoView.setImageResource(R.drawable.ic_action_warning_red);
				}
			}
		};

		// Volley decodes within the screen-sized bounds using RGB_565, which takes 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		Request<?> request = new ImageRequest(mediaLink, listener, maxWidth,
				maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					@Override
					public final void onErrorResponse(VolleyError error) {
						q.stop();
						// No network response, as with a timeout or no connection, is treated as
						// an error.
						if(error.networkResponse != null){
							final int statusCode = error.networkResponse.statusCode;

							// A redirect is followed to its Location; any other status is an error.
							if (HttpURLConnection.HTTP_MOVED_PERM != statusCode
									&& statusCode != HttpURLConnection.HTTP_MOVED_TEMP
									&& statusCode != HttpURLConnection.HTTP_SEE_OTHER) {
									showError(RSSPhotoContentFragment.this);
							}else{
								// The redirect target is loaded with a fresh queue through the
								// same listeners.
								final String loc = error.networkResponse.headers.get("Location");
								loadImage(loc);
							}
							
						}else{
							showError(RSSPhotoContentFragment.this);
						}

					}
				});
		
		// Timeout 30000 ms with one retry; with the default multiplier of 1 the retry waits up to
		// 30000 + 30000 = 60000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		q.add(request);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Reapplies the shared flag so a page created after a toggle matches the others.
		setCaptionsVisible(sCaptionsVisible, false);

		// An unbound photo view or an empty link goes straight to the error view without any
		// request.
		if (photoView == null || mediaLink == null
				|| mediaLink.equals("")) {
			showError(this);
		} else {
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);
			showLoading(this, true);
			
			loadImage(mediaLink);
		}
	}

	/**
	 * Static with the fragment as a parameter so network callbacks can pass the outer instance;
	 * nothing happens once the fragment's view is gone.
	 */
	public static void showError(final RSSPhotoContentFragment fragment) {
		if (fragment != null) {
			System.gc();

			final View fragView = fragment.getView();
			if (fragView != null) {
				final View error = fragView.findViewById(R.id.photo_error);
				if(error != null){
					error.setVisibility(View.VISIBLE);
				}

				final View progress = fragView
						.findViewById(R.id.loading_progress);
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}

				final View photoView = fragView.findViewById(R.id.photo);
				if (photoView != null) {
					photoView.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Spinner and photo are shown exclusively of each other, and the error view is always hidden.
	 */
	public static void showLoading(final RSSPhotoContentFragment fragment,
			boolean show) {
		if (fragment != null) {
			final View fragView = fragment.getView();
			if (fragView != null) {
				final View error = fragView.findViewById(R.id.photo_error);
				if(error != null){
					error.setVisibility(View.GONE);
				}

				final View progress = fragView
						.findViewById(R.id.loading_progress);
				if (progress != null) {
					progress.setVisibility((show ? View.VISIBLE
							: View.GONE));
				}

				final View photoView = fragView.findViewById(R.id.photo);
				if (photoView != null) {
					photoView.setVisibility((!show ? View.VISIBLE
							: View.GONE));
				}
			}

		}
	}

	public final void setCaptionsVisible(boolean captionsVisible,
			boolean animate) {
		// The static is written before the view check, so the new value reaches later pages even
		// when this one has no view.
		sCaptionsVisible = captionsVisible;
		final View fragView = getView();

		if (fragView != null) {
			final SlidingPanel textHolder = (SlidingPanel) fragView
					.findViewById(R.id.textHolder);
			if (textHolder != null) {
				final boolean showText = sCaptionsVisible && hasCaption;
				textHolder.show(showText, animate);
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (photoView != null) {
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);
			photoView = null;
		}

		System.gc();

		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();

		if (args != null) {
			mediaLink = args.getString("media_link");
			if (mediaLink == null) {
				mediaLink = "";
			}

			title = args.getString("title");
			if (title == null) {
				title = "";
			}

			articleLink = args.getString("link");
			if (articleLink == null) {
				articleLink = "";
			}

			openLinkInApp = args.getBoolean("OPEN_LINK_IN_APP",
					false);
			
			summary = args.getString("summary");
			if (summary == null) {
				summary = "";
			}
			
			formattedDate = args.getString("FORMATTED_DATE");
			if (formattedDate == null) {
				formattedDate = "";
			}

			// The caption counts as present when either the title or the summary is non-empty.
			hasCaption = (!title.equals("") || !summary.equals(""));
			
			// Falls back to 1024 when the arguments carry no size.
			maxWidth = args.getInt("PARAM_MAX_WIDTH",
					1024);
			maxHeight = args.getInt("PARAM_MAX_HEIGHT",
					1024);

			// The options menu is joined only when arguments were supplied.
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		refreshItem = menu.findItem(R.id.refresh);

		if (showRefreshIcon && refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		switch (itemId) {
		// Captions are toggled by the activity; the item is only consumed here.
		case R.id.captions:
			return true;

		case R.id.save_to_gallery:
			runActionWithPermission(1);
			return true;

		case R.id.set_as_wallpaper:
			runActionWithPermission(2);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * With permission already granted the action runs at once; otherwise it is requested, after a
	 * rationale dialog when Android asks for one, and the outcome arrives in
	 * onRequestPermissionsResult keyed by the action code.
	 */
	private void runActionWithPermission(int action){
		pendingAction = action;
		
		if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                	
                	@Override
                	public final void onClick(DialogInterface dialog, int which) {
                		// Only the positive button requests the permission; cancel leaves the
                		// action undone.
                		if(which == DialogInterface.BUTTON_POSITIVE){
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingAction);
                		}
                	}
                	
                });

            } else {

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingAction);
            }

        } else {
        	switch(action){
        	case 1:
        		downloadImage(false);
        		break;
        		
        	case 2:
        		setAsWallpaper();
        		break;
        		
        	default:
        		break;
        	
        	}
        }
	}
	
	private void showRationaleDialog(final String msg,
			final DialogInterface.OnClickListener listener) {

		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.create().show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        case 1: {
            // An empty result array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	downloadImage(false);
            }
            
            break;
        }
        
        case 2: {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	setAsWallpaper();
            }
            
            break;
        }

        default:{
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        }
    }
	
	private static String getPicturesDirectory(){
		File picDir;
		
		// API 8 and later have the public directory call; older builds assemble the same path from
		// external storage by hand.
		if(Build.VERSION.SDK_INT >= 8){
			picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					File.separator+"Astrophysics");
		}else{
			picDir = new File(Environment.getExternalStorageDirectory()+File.separator+
					"Pictures"+ File.separator + "Astrophysics");
		}
		
		if(!picDir.exists()){
			picDir.mkdirs();
		}

		return "file://"+picDir.getAbsolutePath();
	}

	/**
	 * For wallpaper the file is named wallpaper plus the URL's extension, e.g. photo.png gives
	 * wallpaper.png and a name with no dot gives wallpaper.jpg; otherwise the URL's last segment
	 * is used, or image.jpg if it is empty.
	 */
	private void downloadImage(boolean wallpaper) {
		Uri downloadUri = Uri.parse(mediaLink);
		final String tempFileName;
		if (downloadUri != null) {
			tempFileName = downloadUri.getLastPathSegment();
			String fileName;
			
			if (wallpaper) {
				if (tempFileName == null || "".equals(tempFileName)) {
					fileName = "wallpaper.jpg";
				} else {
					// lastIndexOf keeps only the final extension, e.g. a.b.jpeg gives .jpeg.
					final int extensionIndex = tempFileName.lastIndexOf(".");
					// Keep the original extension, fall back to jpg when there is none
					fileName = extensionIndex >= 0 ? "wallpaper".concat(tempFileName
							.substring(extensionIndex)) : "wallpaper.jpg";
				}
			}else{
				if (tempFileName == null || "".equals(tempFileName)) {
					fileName = "image.jpg";
				}else{
					fileName = tempFileName;
				}
			}
			
			String destination = getPicturesDirectory();
			if(destination != null){
				destination += File.separator + fileName;
			}
			
			// An earlier wallpaper file at the same path is removed before the new download is
			// written there, and the media scanner is told about that path.
			if(destination != null && wallpaper){
				Uri destinationUri = Uri.parse(destination);
				if(destinationUri != null){
					File f = new File(destinationUri.getPath());
					if(f.exists()){
						f.delete();
						getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
					}
				}
			}

			downloadManager = (DownloadManager) getActivity().getSystemService(
					Context.DOWNLOAD_SERVICE);
			if (downloadManager != null) {
				final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				if (wallpaper) {
					request.setTitle(getString(
							R.string.set_picture_as_download_manager_title,
							"Astrophysics"));
				} else {
					request.setTitle(getString(
							R.string.default_download_manager_title, fileName));
				}
				
				if(destination != null){
					downloadUri = Uri.parse(destination);
					request.setDestinationUri(downloadUri);
				}else{
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_PICTURES, fileName);
				}

				
				// The returned id is kept for the completion receiver and passed with the
				// wallpaper flag to PhotoWallpaperReceiver.
				downloadId = downloadManager.enqueue(request);
				
				PhotoWallpaperReceiver.trackDownload(getActivity(), downloadId, wallpaper);
			}
		}
	}

	private void setAsWallpaper() {
		if (mediaLink != null && !mediaLink.equals("")) {
			// Below API 9 there is no DownloadManager, so the bitmap is fetched through the shared
			// loader and handed to WallpaperSetTask instead.
			if (Build.VERSION.SDK_INT < 9) {
				sImageLoader.get(mediaLink, createWallpaperCallback(this));
			} else {
				downloadImage(true);
			}

		}
	}

	private static ImageLoader.ImageListener createWallpaperCallback(
			final RSSPhotoContentFragment parent) {
		return new ImageLoader.ImageListener() {

			@Override
			public final void onResponse(
					ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley's ImageLoader may first call back immediately with a null bitmap on a
				// cache miss; that call is skipped and the later one with the bitmap starts the
				// task, while errors are ignored.
				if (response != null && response.getBitmap() != null
						&& parent != null) {
					new WallpaperSetTask(parent.getActivity(), parent)
							.execute(response.getBitmap());
				}
			}

			@Override
			public final void onErrorResponse(VolleyError error) {
			}

		};
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * On download completion it looks up the stored downloadId and, if the status is successful,
	 * opens a chooser for ACTION_ATTACH_DATA on the local file with read and write grants.
	 */
	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if(intent == null || context == null){
				return;
			}
			
			final String action = intent.getAction();
			final DownloadManager manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				final DownloadManager.Query q = new DownloadManager.Query();
				q.setFilterById(downloadId);
				final Cursor c = manager.query(q);
				// moveToFirst fails when no download has that id, and then nothing is shown.
				if (c != null && c.moveToFirst()) {
					final int index = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(index)) {
						final String uriString = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						final Uri picUri = Uri.parse(uriString);
						final Intent click = new Intent(Intent.ACTION_ATTACH_DATA);
						click.setDataAndType(picUri, "image/*");
						click.putExtra("mimeType", "image/*");
						click.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						context.startActivity(Intent.createChooser(click,
								"Neither do I"));
					}
				}
			}

		}

	};

	@Override
	public final void onWallpaperSet(boolean success) {
		if(success){
			Toast.makeText(getActivity(), R.string.wallpaper_set_successfully,
					Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), R.string.failed_to_set_wallpaper,
					Toast.LENGTH_LONG).show();
		}
	}

}
