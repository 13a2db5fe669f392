/*
 * Hosts a full-screen WebView page with a toolbar, a refresh item that turns into a progress
 * spinner while a page loads, and ad space below. onCreate configures the WebView and picks the
 * first page: an asset page named in the launching intent, else saved state, else the default URL
 * resource. The inner ChromeClient handles storage quotas and location prompts; location results
 * come back through onRequestPermissionsResult using the pending callback and origin fields. The
 * inner PageViewClient tracks the current page, shows a retry dialog when the main page fails, and
 * routes special URL schemes to other apps.
 */
package lk.astrophysics.sinhala;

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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Facebook70180
extends AndromoActivity {
    WebView webView;
    int activityIndex = -1;
    private int lastRequestCode = -1;
    /**
     * When true, sms and smsto links skip their chooser, and links that are not web URLs are
     * turned into intent URIs and opened in a browser instead of loading in the WebView.
     */
    private boolean handleIntentUrls = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
     * built mid-load still shows the spinner.
     */
    private boolean pageLoading = false;
    MenuItem refreshItem;
    /**
     * Last page URL the WebView started, never about:blank; the refresh item, the Retry button and
     * the error check all use it.
     */
    private String currentUrl;
    private boolean geolocationEnabled = false;
    /**
     * Drives every zoom-related WebView setting in onCreate, all together.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Holds the WebView's location prompt callback and its origin while the system permission
     * dialog is open; both are cleared once the result is delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * True between onResume and onPause; the load error dialog is shown only while this is true.
     */
    private boolean resumed;
    /**
     * Static, so every instance shares one navigator.
     */
    private static AndromoActivity.ParentNavigator parentChecker = new AndromoActivity.ParentNavigator();

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Facebook70180.parentChecker.canReachParent(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Facebook70180_activity_title);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The superclass onCreate runs first; the toolbar title and the views looked up below are
        // only used after it.
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Facebook70180_activity_title);
        // CookieSyncManager.getInstance throws unless createInstance has run, so this must come
        // before onResume, onPause and onPageFinished use it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        // The PageViewClient makes the WebView ask before each navigation, so links pass through
        // handleUrlScheme instead of loading blindly.
        this.webView.setWebViewClient(new PageViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web databases go in the app's own data folder, built from the package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content and third-party cookie settings exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // On-screen zoom buttons are hidden whatever zoomEnabled is; pinch zoom still follows
        // zoomEnabled.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        this.webView.setDownloadListener(new DownloadListener(){

            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // A download hands its URL and MIME type to whatever app views that type; if none
                // is installed, the URL opens in a browser instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Facebook70180.this.startActivity(intent);
                }
                catch (ActivityNotFoundException activityNotFoundException) {
                    IntentUtils.openInBrowser(Facebook70180.this.webView.getContext(), url);
                }
            }
        });
        // getStringExtra returns null when the extra is missing, so page ends up null or empty in
        // the no-page case and both are handled alike below.
        String page = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            page = intent.getStringExtra("lk.astrophysics.sinhala.NAVIGATION_PAGE");
        }
        String pageUrl = null;
        if (page != null && !page.equals("")) {
            pageUrl = "file:///android_asset/Facebook70180" + page;
            if (!Facebook70180.isAssetPageUri(Uri.parse(pageUrl))) {
                pageUrl = null;
            }
        }
        // An asset page from the intent wins over saved state, and saved state wins over the
        // default URL, so rotation keeps history unless a page was requested.
        if (pageUrl != null) {
            this.webView.loadUrl(pageUrl);
        } else if (bundle != null) {
            this.webView.restoreState(bundle);
        } else {
            this.webView.loadUrl(this.getString(R.string.Facebook70180_webview_content));
        }
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), lk.astrophysics.sinhala.ads.AdType.NONE, false);
    }

    private static boolean isAssetPageUri(Uri uri) {
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith("/android_asset/Facebook70180") || path.indexOf('\\') >= 0) {
            return false;
        }
        // getPathSegments returns decoded segments, so an encoded slash or backslash shows up here
        // as a character and is rejected.
        for (String segment : uri.getPathSegments()) {
            if (segment.equals("..") || segment.equals(".") || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (this.webView != null) {
            // The saved WebView state is what onCreate passes to restoreState when the activity is
            // rebuilt without an asset page. webView is null after a render process crash.
            this.webView.saveState(bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // Code 1 is the location request; the result is handled here only while a WebView prompt
        // is still waiting, and other results go to the superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            // An empty result array, as when the request is interrupted, counts as denied; every
            // entry must be PERMISSION_GRANTED.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }
            // The origin is told the outcome once and not remembered, and the pending fields are
            // cleared so a later result cannot reuse this callback.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void showRefreshItem() {
        if (this.refreshItem != null) {
            // Replaces the refresh icon with the progress layout; onPageFinished sets the action
            // view back to null to restore the icon.
            MenuItemCompat.setActionView(this.refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back walks WebView history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            // The null check matters because webView is set to null after the render process
            // crashes.
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a load has started, so the saved pageLoading flag is used to
        // show the spinner.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.showRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.refresh: {
                if (this.webView != null) {
                    // Loading currentUrl, not reload(), matters after an error: the WebView then
                    // shows about:blank, while currentUrl still holds the page that failed.
                    if (this.currentUrl != null) {
                        this.webView.loadUrl(this.currentUrl);
                    } else {
                        this.webView.reload();
                    }
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume are called by name; see invokeWebViewMethod.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing resumed stops load error dialogs from opening while the activity is in the
        // background.
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), lk.astrophysics.sinhala.ads.AdType.NONE, false);
    }

    // Calls a no-argument WebView method by name; failures are ignored.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod finds only public methods; if the method is missing or throws, the
                // call does nothing and the lifecycle step goes on.
                WebView.class.getMethod(methodName).invoke(this.webView);
            }
            catch (InvocationTargetException invocationTargetException) {
            }
            catch (NoSuchMethodException | IllegalAccessException throwable) {
            }
        }
    }

    final class ChromeClient
    extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimated size, e.g. an estimate of 5 MB gives 10 MB, so
            // the database can grow before it asks again.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Facebook70180.this.geolocationEnabled) {
                // Location is allowed at once only when both fine and coarse permissions are
                // already granted; the final false means the choice is not remembered for the
                // origin.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Facebook70180.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Facebook70180.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin are stored before any dialog or request, because the
                    // answer arrives later in onRequestPermissionsResult or in the dialog
                    // listeners below.
                    Facebook70180.this.pendingGeoCallback = callback;
                    Facebook70180.this.pendingGeoOrigin = origin;
                    // When Android says to explain the request, a dialog comes first and its OK
                    // button makes the permission request; otherwise the request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Facebook70180.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Facebook70180.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String message = Facebook70180.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // The negative button denies; the positive button asks for the
                                // permissions.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        Facebook70180.this.pendingGeoCallback.invoke(Facebook70180.this.pendingGeoOrigin, false, false);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Facebook70180.this, Facebook70180.locationPermissions, 1);
                                    }
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener(){

                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                // Closing the dialog with Back or a tap outside it is handled as a
                                // denial, like the Cancel button.
                                Facebook70180.this.pendingGeoCallback.invoke(Facebook70180.this.pendingGeoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Facebook70180.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Facebook70180.this, Facebook70180.locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation turned off, every origin is refused without asking the user.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageViewClient
    extends WebViewClient {
        /**
         * Last URL this client let load or handed to another app; when an about:blank navigation
         * arrives, handleUrlScheme replays it.
         */
        String lastUrl = "";

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            // Returning true keeps the app process alive after the renderer dies, but this WebView
            // can no longer be used, so it is destroyed and nulled. The null checks elsewhere in
            // the activity rely on this.
            if (Facebook70180.this.webView != null) {
                Facebook70180.this.webView.destroy();
                Facebook70180.this.webView = null;
            }
            return true;
        }

        private void showLoadErrorDialog(final WebView webView, String failingUrl) {
            // Only a failure of the main page shows the dialog; a failed image or script has a URL
            // other than currentUrl and is ignored.
            if (Facebook70180.this.currentUrl != null && Facebook70180.this.currentUrl.equals(failingUrl)) {
                // Loading about:blank hides the WebView error page; onPageStarted does not store
                // about:blank, so currentUrl still points at the failed page for Retry.
                webView.loadUrl("about:blank");
                // No dialog is shown from an activity that is paused or closing.
                if (Facebook70180.this.resumed && !Facebook70180.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Facebook70180.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            if (Facebook70180.this.currentUrl != null) {
                                webView.loadUrl(Facebook70180.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // about:blank is the error placeholder, so it must not replace the real page in
            // currentUrl.
            if (!url.equals("about:blank")) {
                Facebook70180.this.currentUrl = url;
            }
            Facebook70180.this.pageLoading = true;
            Facebook70180.this.showRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            Facebook70180.this.pageLoading = false;
            if (Facebook70180.this.refreshItem != null) {
                MenuItemCompat.setActionView(Facebook70180.this.refreshItem, (android.view.View) null);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank page means Back leaves the activity instead of
            // stepping back through the blank and failed pages.
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The older and newer error callbacks both end up in showLoadErrorDialog with the
            // failing URL as a string.
            this.showLoadErrorDialog(webView, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            this.showLoadErrorDialog(webView, webResourceRequest.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A non-empty URL goes to handleUrlScheme; an empty or null one is blocked by
            // returning true and is stored as lastUrl.
            if (url != null && !url.equals("")) {
                return this.handleUrlScheme(webView, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return this.handleUrlScheme(webView, webResourceRequest.getUrl());
        }

        private boolean launchExternalIntent(String action, Uri uri, int errorMessageId) {
            // lastUrl is set before launching so a following about:blank navigation can replay
            // this URL. A message ID of 0 means the failure stays silent; the callers here ignore
            // the return value.
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Facebook70180.this.startActivity(intent);
                return true;
            }
            catch (Exception exception) {
                if (errorMessageId != 0) {
                    Toast.makeText(Facebook70180.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean launchIntentWithChooser(Uri uri, String scheme) {
            // Same pattern as launchExternalIntent, but IntentUtils builds the intent from the URI
            // and scheme, and a failure always shows the no-app message.
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createChooserIntent(uri, scheme);
                Facebook70180.this.startActivity(intent);
                return true;
            }
            catch (Exception exception) {
                Toast.makeText(Facebook70180.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUrlScheme(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            boolean openExternally = UrlUtils.isAppUri(uri);
            boolean redispatch = false;
            if (openExternally) {
                // App URIs always return true even when opening fails, so the WebView never tries
                // to render them; the failure shows only as a toast.
                if (!IntentUtils.openAppUri(Facebook70180.this, uri)) {
                    Toast.makeText(Facebook70180.this.getApplicationContext(), Facebook70180.this.getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Tel links are normalized first and opened with ACTION_DIAL, so the dialer shows
                // the number without placing the call.
                this.launchExternalIntent(Intent.ACTION_DIAL, UriIntentFactory.buildUri(UrlUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!Facebook70180.this.handleIntentUrls && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchIntentWithChooser(UriIntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                this.launchExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                this.launchExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                this.launchExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                this.launchExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (Facebook70180.this.handleIntentUrls) {
                String intentUrl = null;
                Uri intentUri = null;
                try {
                    // With handleIntentUrls set, web URLs still load in the WebView; anything else
                    // is turned into an intent URI and opened through a browser.
                    if (UrlUtils.isWebUrl(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    intentUri = UriIntentFactory.toIntentUri(uri);
                    intentUrl = intentUri.toString();
                    try {
                        IntentUtils.openInBrowser(webView.getContext(), intentUrl);
                    }
                    catch (ActivityNotFoundException activityNotFoundException) {
                        Toast.makeText(Facebook70180.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = intentUrl;
                    return true;
                }
                catch (Exception exception) {
                    // fall through to the error message below
                }
                // If conversion or launch threw, the toast names the most useful URI: the
                // shortened web URL, the converted intent URI if one was made, or else the
                // original URI.
                if (UrlUtils.isWebUrl(uri)) {
                    Toast.makeText(Facebook70180.this.getApplicationContext(), Facebook70180.this.getString(R.string.failed_to_open_url, UrlUtils.trimForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                } else if (intentUri != null) {
                    Toast.makeText(Facebook70180.this.getApplicationContext(), Facebook70180.this.getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = intentUrl;
                } else {
                    Toast.makeText(Facebook70180.this.getApplicationContext(), Facebook70180.this.getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                }
                return true;
            }
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // An about:blank navigation replays lastUrl. For example, after "mailto:a@b" it
            // launches the mail app again through this method, and after an https page it loads
            // that page in the WebView. Either way the blank page itself is blocked.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Re-handle the previous URL if it was one of the special schemes, otherwise reload it
                Uri lastUri = Uri.parse(this.lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        redispatch = true;
                    }
                }
                if (redispatch) {
                    this.handleUrlScheme(webView, lastUri);
                } else {
                    webView.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Every other URL loads in the WebView and is remembered for a later about:blank
            // replay.
            this.lastUrl = url;
            return false;
        }
    }

}
