/*
 * Shows one web page inside a toolbar activity and sends links that belong to other apps out as
 * intents. onCreate loads, in order of preference, a bundled asset subpage named by the launching
 * intent, the saved WebView state, or the default content string. PageViewClient decides for each
 * navigation whether the WebView loads it or an intent is fired, and ChromeClient answers page
 * requests for location. currentUrl, loading and refreshItem are shared between the page callbacks
 * and the refresh menu. geoCallback and geoOrigin carry an unanswered location prompt over to
 * onRequestPermissionsResult.
 */
package lk.astrophysics.sinhala;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage958400 extends AndromoActivity {

	/**
	 * Set true in onResume and false in onPause; showErrorDialog checks it so the no-connection
	 * dialog only appears while the activity is in the foreground.
	 */
	private boolean resumed;
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Last URL the WebView started loading, other than about:blank. Retry and refresh reload it,
	 * and showErrorDialog compares failing URLs against it to tell main-page failures from
	 * sub-resource failures.
	 */
	private String currentUrl;
	/**
	 * Only assigned here, so it stays false: sms links take their dedicated branch in handleUrl
	 * and the external-browser branch is never entered.
	 */
	private boolean useExternalHandler = false;
	private boolean loading = false;
	/**
	 * Private and never reassigned, so geolocation is not switched on in onCreate and ChromeClient
	 * denies every location prompt.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Hold a location prompt that is waiting on the runtime permission dialog;
	 * onRequestPermissionsResult answers it and then resets both to null.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Both are always requested together under request code 1, the code onRequestPermissionsResult
	 * checks for.
	 */
	private static String[] locationPermissions = 
		{ "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

	@Override
	protected String getActivityTypeForAnalytics() { return "Custom Page"; }

	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage958400_activity_title); }

	@Override
	protected void setContentView() { setContentView(R.layout.webview_main); }

	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected boolean isDetailActivity() { return false; }

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	private static AndromoActivity.ParentNavigator parentHelper = new AndromoActivity.ParentNavigator();
	@Override protected boolean isParentReachable() { return parentHelper.canReachParent(this, "material");	}
	@Override public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	int activityIndex = -1;
	private int lastRequestCode = -1;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks the index as unresolved, so it is resolved at most once per instance.
		if(activityIndex == -1) { activityIndex = ActivityIndexResolver.resolve(this); }
		setToolbarTitle(R.string.Custompage958400_activity_title);
		
		// Created before any CookieSyncManager.getInstance() call in onPause, onResume and
		// onPageFinished, which rely on the instance existing.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled) { webView.getSettings().setGeolocationEnabled(true); }
		webView.setWebViewClient(new PageViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Keeps web databases in the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// On API 21 and later, mixed http content is allowed in compatibility mode and third-party
		// cookies are accepted for this view.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if(Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives five settings together: pinch zoom stays available while the
		// on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads are handed to any app that views the URL with its MIME type; if none exists,
		// the URL is opened in a browser instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String content = "";
		String subpage = "";
		Intent intent = getIntent();

		if(intent != null) {
			subpage = intent.getStringExtra("lk.astrophysics.sinhala.NAVIGATION_PAGE");
		}

		if(subpage != null && !subpage.equals("") && isAssetPageUrl("file:///android_asset/Custompage958400" + subpage)) {
			content = "file:///android_asset/Custompage958400" + subpage;
			webView.loadUrl(content);
		} else if(savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			content = getString(R.string.Custompage958400_webview_content);
			webView.loadUrl(content);
		}

		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), lk.astrophysics.sinhala.ads.AdType.NONE, false);
	}

	/**
	 * Returns true only for a file URL whose path starts with the page's asset prefix and has no
	 * ".." segment once backslashes become slashes. So "/android_asset/Custompage958400/../x"
	 * fails on its ".." segment.
	 */
	private static boolean isAssetPageUrl(String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (!"file".equals(uri.getScheme()) || path == null
				|| !path.startsWith("/android_asset/Custompage958400")) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimated it needs, each time the quota is exceeded.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if(geolocationEnabled) {
				boolean permissionsSet = true;
				// Both permissions must already be granted for an immediate yes; missing either
				// one leads to the request path.
				if(android.support.v4.content.ContextCompat.checkSelfPermission(
						Custompage958400.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || 
						android.support.v4.content.ContextCompat.checkSelfPermission(
								Custompage958400.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
					permissionsSet = false;
				}
				if(permissionsSet) {
					callback.invoke(origin, true, false);
				} else {
					// Stored so the answer can be given later, once the system permission dialog
					// returns.
					geoCallback = callback;
					geoOrigin = origin;
					// If the system says no rationale is needed, permissions are requested
					// straight away; otherwise an explanation dialog is shown first.
					if (!ActivityCompat.shouldShowRequestPermissionRationale
							(Custompage958400.this, Manifest.permission.ACCESS_FINE_LOCATION) && 
							!ActivityCompat.shouldShowRequestPermissionRationale
							(Custompage958400.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions
						(Custompage958400.this, locationPermissions, 1);
				    } else {
				        String message = getString(R.string.location_permission_request);
				        // Positive requests the permissions, and the answer then arrives through
				        // onRequestPermissionsResult. Negative denies the page at once.
				        DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int which) {
				        		switch(which) {
				        			case DialogInterface.BUTTON_POSITIVE: {
										ActivityCompat.requestPermissions
										(Custompage958400.this, locationPermissions, 1);
				        				return;
				        			}
				        			case DialogInterface.BUTTON_NEGATIVE: {
										geoCallback.invoke(geoOrigin, false, false);
										break;
				        			}
								}
							}
				        };
				        // Dismissing the explanation dialog counts as a denial, so the page is
				        // never left without an answer.
				        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				        	public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
				        };
				        new android.support.v7.app.AlertDialog.Builder(Custompage958400.this).setMessage(message)
				                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
				    }
				}
			} else {
				// With geolocation disabled, every origin is denied and the answer is not
				// retained.
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageViewClient extends WebViewClient {
		/**
		 * Last URL handled by handleUrl. When a navigation to about:blank arrives, it is replayed,
		 * either dispatched again or loaded.
		 */
		String pendingUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true keeps the app alive after the renderer dies. The dead view is
			// destroyed and webView nulled, which is why onSaveInstanceState, the refresh item and
			// invokeWebViewMethod check for null.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}

		private void showErrorDialog(final WebView view, String failingUrl) {
			// Acts only when the failing URL is the page being shown. The view is blanked, and
			// since onPageStarted never records about:blank, currentUrl still holds the original
			// page for Retry.
			if(currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");

				if(resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage958400.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					android.support.v7.app.AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// about:blank is skipped so an error-blanked view does not overwrite the URL that
			// Retry and refresh should reload.
			if(!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			startRefreshAnimation();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if(refreshItem != null) {
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (android.view.View) null);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history here keeps the back key from returning to the blank error page; it
			// drops every earlier entry as well.
			if(url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showErrorDialog(view, failingUrl);
		}
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Both error callbacks lead to the same dialog, with the request URL standing in for
			// failingUrl.
			showErrorDialog(view, request.getUrl().toString());
		}
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and consumed by returning true, so nothing loads.
			if(url != null && !url.equals("")) {
				Uri parsedUri = Uri.parse(url);
				return handleUrl(view, parsedUri);
			}
			pendingUrl = url;
			return true;
		}
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}
		/**
		 * Returns false when no activity can take the intent, showing errorMessage only if it is
		 * non-zero. Callers in handleUrl ignore the result and still consume the URL.
		 */
		private boolean launchIntent(String action, Uri target, int errorMessage) {
			pendingUrl = target.toString();
			try {
				Intent intent = new Intent(action, target);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		private boolean launchIntentFromUri(Uri uri, String scheme) {
			pendingUrl = uri.toString();
			try {
				Intent i = IntentUtils.createChooserIntent(uri, scheme);
				startActivity(i);
				return true;
			} catch(Exception e) {
				Toast
				.makeText
				(getApplicationContext(), 
						R.string.no_app_found_to_open_url, 
						Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
		/**
		 * True means the WebView must not load the URL; false lets it load. Checks run in a fixed
		 * order: app URIs, tel, sms/smsto, mailto, geo, market and vnd.youtube, then external
		 * mode, the webkit asset, about:blank, and finally ordinary loading.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if(UrlUtils.isAppUri(uri)) {
				if(!IntentUtils.openAppUri(Custompage958400.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				pendingUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// Telephone links are normalised by UrlUtils.normalizeTelUri before conversion and opened
				// with the dial action, so nothing is called without the user.
				Uri data = UriIntentFactory.buildUri(UrlUtils.normalizeTelUri(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, data, R.string.dialer_not_available);
				return true;
			}
			if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri data = UriIntentFactory.buildUri(uri, 5432);
				launchIntentFromUri(data, scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				Uri data = UriIntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, data, R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				Uri data = UriIntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, data, R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				Uri data = UriIntentFactory.buildUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, data, R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				Uri data = UriIntentFactory.buildUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, data, R.string.no_app_found_to_open_url);
				return true;
			}

			// In external mode, URLs that UrlUtils marks for internal loading still load in the
			// WebView; everything else is opened in the browser.
			if (useExternalHandler) {
				Uri intentUri = null;
				String messageUrl = null;
				try {
					if (UrlUtils.isWebUrl(uri)) {
						pendingUrl = urlString;
						return false;
					}
					intentUri = UriIntentFactory.toIntentUri(uri);
					messageUrl = intentUri.toString();
					try {
			    		IntentUtils.openInBrowser(view.getContext(), messageUrl);
			    	} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
		    		pendingUrl = messageUrl;
					// The toast names the most specific URL available: the original if it was
					// meant to load internally, else the converted intent URI if one was built,
					// else the original.
					return true;
				} catch (Exception e) {
					// Opening externally failed; report the URL that could not be opened.
					if (UrlUtils.isWebUrl(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.trimForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						pendingUrl = urlString;
					} else if (intentUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						pendingUrl = messageUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						pendingUrl = urlString;
					}
				}
				return true;
			}

			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}
			// A blank navigation resumes pendingUrl. For example, if pendingUrl was a tel: link,
			// it goes back through handleUrl; any other scheme is loaded in the view. Either way
			// the blank page itself is consumed.
			if("about:blank".equalsIgnoreCase(urlString)) {
				Uri target = Uri.parse(pendingUrl);
				boolean handleSpecialCustomSchemes = false;
				if(target != null) {
					String customScheme = target.getScheme();
					handleSpecialCustomSchemes = "andromo".equals(customScheme) ||
							"tel".equals(customScheme) ||
							"mailto".equals(customScheme) ||
							"geo".equals(customScheme) ||
							"market".equals(customScheme) ||
							"vnd.youtube".equals(customScheme) ||
							"sms".equals(customScheme) ||
							"smsto".equals(customScheme); 
				}
				if(handleSpecialCustomSchemes) {
					handleUrl(view, target);
				} else {
					view.loadUrl(pendingUrl);
				}
				return true;
			}

			// Recorded so a later about:blank navigation can fall back to this URL.
			pendingUrl = urlString;
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		if (webView != null) {
			// The saved back/forward state is what onCreate restores when no asset subpage is
			// requested.
			webView.saveState(state);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only code 1 while a prompt is pending; other results go to the superclass. An
		// empty grantResults, as when the request is interrupted, counts as a denial.
		if(requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allGranted = true;
			if (grantResults.length > 0) {
				for (int g : grantResults) {
					if (g != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}
			geoCallback.invoke(geoOrigin, allGranted, false);
			// Reset after answering so a repeated result cannot invoke the same callback twice.
			geoCallback = null;
			geoOrigin = null;
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	protected final void startRefreshAnimation() {
		if(refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		// Back steps through the WebView's history first and leaves the activity only when there
		// is nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// The menu can be created after a page has already started loading, so the refresh
		// indicator is started here to match.
		if(loading) {
			startRefreshAnimation();
		}
	    return super.onCreateOptionsMenu(menu);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.refresh) {
    		if(webView != null) {
    			// currentUrl is preferred over reload(), because after an error the view holds
    			// about:blank and reload() would only reload the blank page.
    			if(currentUrl != null) {
    				webView.loadUrl(currentUrl);
    			} else {
    				webView.reload();
    			}
    		}
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Pausing the WebView stops its page activity while the activity is hidden; onResume
    	// reverses this, along with cookie syncing.
    	invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
		resumed = false;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	invokeWebViewMethod("onResume");        
        CookieSyncManager.getInstance().startSync();
		resumed = true;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), lk.astrophysics.sinhala.ads.AdType.NONE, false);
	}

    /**
     * Looks up a public no-argument WebView method by name and calls it; a missing method or a
     * failed call is silently ignored.
     */
    private void invokeWebViewMethod(String name) {
    	if (webView != null) {
    		try {
    			Method method = WebView.class.getMethod(name);
    			method.invoke(webView);
    		} catch (NoSuchMethodException e) {
    		} catch (IllegalAccessException e) {
    		} catch (InvocationTargetException e) {
    		}
    	}
    }
}
