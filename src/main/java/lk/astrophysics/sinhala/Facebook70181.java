/*
 * Shows one web page in a WebView and decides, link by link, whether the WebView loads it or
 * another app opens it. The start page comes from a navigation extra, from saved state, or from a
 * string resource. WebNavigationClient tracks two URLs: currentUrl, the page being shown, which
 * refresh and the error dialog use; and lastUrl, the last link routed, which lets a blank page
 * retry that link. It also switches pageLoading and the refresh spinner on and off. ChromeClient
 * answers geolocation prompts by storing the callback and origin in geoCallback and geoOrigin;
 * onRequestPermissionsResult, with request code 1, later invokes and clears them. onResume and
 * onPause forward to the WebView, start and stop cookie sync, and set resumed, which the error
 * dialog checks.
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

import lk.astrophysics.sinhala.ads.AdType;

public class Facebook70181 extends AndromoActivity {
    /**
     * Both request paths pass this array with request code 1, and onRequestPermissionsResult
     * grants the page only when every entry comes back granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Set in onPageStarted for every URL except about:blank, so after an error blanks the page it
     * still holds the failed URL. Refresh and Retry reload it, and showErrorDialog acts only on a
     * failing URL equal to it. It is null until the first page starts.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause. While it is false, showErrorDialog still blanks the
     * failed page but shows no dialog.
     */
    private boolean resumed;
    /**
     * Stays null until onCreateOptionsMenu runs, so every spinner update checks it first.
     */
    MenuItem refreshItem;
    WebView webView;
    int activityIndex = -1;
    private int lastRequestCode = -1;
    /**
     * Read only by routeUri. While false, sms and smsto links use startSchemeIntent and other
     * links load in the WebView. While true, non-web links go through
     * UriIntentFactory.toIntentUri.
     */
    private boolean externalAppsMode = false;
    /**
     * True from onPageStarted until onPageFinished. onCreateOptionsMenu reads it so that a menu
     * built in the middle of a load still shows the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Read in onCreate and in onGeolocationPermissionsShowPrompt. While it is false, the WebView's
     * geolocation setting stays off and every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds a pending geolocation prompt between the permission request and its result. It is set
     * together with geoOrigin and cleared together with it after a result.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static AndromoActivity.ParentNavigator activityHelper = new AndromoActivity.ParentNavigator();

    @Override
    protected boolean isParentReachable() {
        return activityHelper.canReachParent(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Facebook70181_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Facebook70181_activity_title);
        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance(), which throws IllegalStateException otherwise.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        // Both clients are attached before any loadUrl below, so the first page's link clicks and
        // errors already go through routeUri and showErrorDialog.
        this.webView.setWebViewClient(new WebNavigationClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so a package "a.b" gives
        // "/data/data/a.b/databases/".
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and per-WebView third-party cookies exist only from API 21 on, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // "> 7" means API 8 and above.
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // The on-screen zoom buttons stay hidden, while pinch zoom still follows zoomEnabled.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download goes to any app that can view that URL and MIME type. If none can,
        // IntentUtils.openInBrowser gets the bare URL.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Facebook70181.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Facebook70181.this.webView.getContext(), url);
                }
            }
        });
        // Start page order: a non-empty NAVIGATION_PAGE extra wins, then saved WebView state, then
        // the resource URL. getStringExtra can return null, hence the null check below.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("lk.astrophysics.sinhala.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            String pageUrl = "file:///android_asset/Facebook70181" + navigationPage;
            this.webView.loadUrl(pageUrl);
        } else if (bundle != null) {
            // Reached only without a navigation extra, so on recreation an extra overrides the
            // saved history.
            this.webView.restoreState(bundle);
        } else {
            this.webView.loadUrl(getString(R.string.Facebook70181_webview_content));
        }
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdType.NONE, false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // After the render process is gone, webView is null and no state is saved.
        if (this.webView != null) {
            this.webView.saveState(bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, and results that arrive with no pending prompt, go to the
        // superclass.
        if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = false;
        // An empty result array, as from a cancelled request, counts as denied. Every entry must
        // be PERMISSION_GRANTED.
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        // The last argument, false, tells the WebView not to remember the answer, so the origin is
        // asked again next time. Clearing the fields afterwards sends any later result for code 1
        // to the superclass.
        this.geoCallback.invoke(this.geoOrigin, granted, false);
        this.geoCallback = null;
        this.geoOrigin = null;
    }

    /**
     * Replaces the refresh icon with the progress layout. onPageFinished removes it again.
     */
    protected final void showLoadingIndicator() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back walks WebView history first and leaves the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed had no item to show the spinner on, so the
        // spinner is shown here.
        if (this.pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                // Loading currentUrl instead of calling reload() returns from the about:blank
                // error page to the page that failed. reload() is used only before any page has
                // started.
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    this.webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView as well as the activity. With resumed false, error dialogs stay
        // hidden until onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes, cookie sync restarts, and error dialogs may show
        // again.
        invokeWebViewMethod("onResume");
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
        // Repeats the ad load from onCreate into the same layout slot.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdType.NONE, false);
    }

    // Calls a no-argument WebView method by name, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod looks up public methods, inherited ones included, that take no
                // arguments.
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Routes links through routeUri, turns main-page load failures into a blank page and a retry
     * dialog, and keeps currentUrl, pageLoading and the spinner in step with page starts and
     * finishes.
     */
    final class WebNavigationClient extends WebViewClient {
        /**
         * The last link routeUri handled, or the intent URI it built. Starts empty and lets a
         * following about:blank retry that link.
         */
        String lastUrl;

        private WebNavigationClient() {
            this.lastUrl = "";
        }

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            // The crashed WebView is destroyed and dropped. Every other use of webView in the
            // activity checks for null. Returning true tells the system the app handled the loss.
            if (Facebook70181.this.webView != null) {
                Facebook70181.this.webView.destroy();
                Facebook70181.this.webView = null;
                return true;
            }
            return true;
        }

        private void showErrorDialog(final WebView webView, final String failingUrl) {
            // Failures of URLs other than the current page, such as images or scripts, are
            // ignored.
            if (Facebook70181.this.currentUrl == null || !Facebook70181.this.currentUrl.equals(failingUrl)) {
                return;
            }
            // The blank page replaces the WebView's own error page. Its onPageFinished clears
            // history, so Back cannot reach the failed page, while onPageStarted keeps currentUrl
            // on the failed URL for Retry.
            webView.loadUrl("about:blank");
            // No dialog is shown while the activity is paused or finishing.
            if (!Facebook70181.this.resumed || Facebook70181.this.isFinishing()) {
                return;
            }
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Facebook70181.this);
            dialogBuilder.setTitle("No Internet connection");
            dialogBuilder.setMessage("Please check your connection and try again.");
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    if (Facebook70181.this.currentUrl != null) {
                        webView.loadUrl(Facebook70181.this.currentUrl);
                    }
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialogBuilder.create().show();
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Keeps currentUrl on the real page when an error blanks the view.
            if (!url.equals("about:blank")) {
                Facebook70181.this.currentUrl = url;
            }
            Facebook70181.this.pageLoading = true;
            Facebook70181.this.showLoadingIndicator();
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            Facebook70181.this.pageLoading = false;
            if (Facebook70181.this.refreshItem != null) {
                // Passing null removes the progress view, so the plain refresh icon returns.
                android.support.v4.view.MenuItemCompat.setActionView(Facebook70181.this.refreshItem, (android.view.View) null);
            }
            // Pushes this page's cookies to storage once it has loaded.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads end in showErrorDialog with the failing URL.
            showErrorDialog(webView, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            showErrorDialog(webView, webResourceRequest.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is stored in lastUrl and swallowed; returning true keeps the
            // WebView from loading anything.
            if (url != null && !url.equals("")) {
                return routeUri(webView, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return routeUri(webView, webResourceRequest.getUrl());
        }

        /**
         * Records the URI in lastUrl before launching so that a following about:blank can retry
         * it. Any exception returns false, with a toast when errorMessageId is not 0. routeUri
         * ignores the return value.
         */
        private boolean startExternalIntent(String action, Uri uri, int errorMessageId) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Facebook70181.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(Facebook70181.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        }

        /**
         * Same as startExternalIntent, but the intent comes from IntentUtils.createChooserIntent and a
         * failure always shows the generic message.
         */
        private boolean startSchemeIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createChooserIntent(uri, scheme);
                Facebook70181.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Facebook70181.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the link was handled here and false to let the WebView load it. Checks
         * run in order: app URI, tel, sms/smsto (only while externalAppsMode is false), mailto,
         * geo, market, vnd.youtube, and then the handling for the current mode.
         */
        private boolean routeUri(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UrlUtils.isAppUri(uri)) {
                // An app URI counts as handled even when opening it fails; the user then gets a
                // toast with the URI's display form.
                if (!IntentUtils.openAppUri(Facebook70181.this, uri)) {
                    Toast.makeText(Facebook70181.this.getApplicationContext(), Facebook70181.this.getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number is normalised first and opened with ACTION_DIAL, so the dialer shows
                // it but does not place the call.
                startExternalIntent(Intent.ACTION_DIAL, UriIntentFactory.buildUri(UrlUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Facebook70181.this.externalAppsMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startSchemeIntent(UriIntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else {
                if ("mailto".equals(scheme)) {
                    startExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    startExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    startExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    startExternalIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // In the default mode every remaining URL loads in the WebView, apart from the two
                // URLs checked below.
                if (!Facebook70181.this.externalAppsMode) {
                    // The webkit asset base loads directly and leaves lastUrl unchanged.
                    if ("file:///android_asset/webkit/".equals(url)) {
                        return false;
                    }
                    if ("about:blank".equalsIgnoreCase(url)) {
                        // A blank page replaced a link to an external app; retry that link or reload the last page.
                        Uri lastUri = Uri.parse(this.lastUrl);
                        boolean handledScheme = false;
                        if (lastUri != null) {
                            String lastScheme = lastUri.getScheme();
                            // A scheme from this list belongs to a link sent to another app, so
                            // routeUri handles it again. Any other last URL is reloaded in the
                            // WebView.
                            if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                handledScheme = true;
                            }
                        }
                        if (handledScheme) {
                            // lastUri's scheme is not "about", so this call cannot land in the
                            // about:blank branch again.
                            routeUri(webView, lastUri);
                        } else {
                            webView.loadUrl(this.lastUrl);
                        }
                        return true;
                    }
                    this.lastUrl = url;
                    return false;
                }
                // External-apps mode: web URLs still load in the WebView. Anything else becomes an
                // intent URI and goes to openInBrowser, with a toast if no app takes it.
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UrlUtils.isWebUrl(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    externalUri = UriIntentFactory.toIntentUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openInBrowser(webView.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Facebook70181.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                }
                // Reached only when the conversion or launch above threw. The toast shows the
                // trimmed original for web URLs, the converted URI if conversion succeeded, or
                // else the original. Every path returns true.
                if (UrlUtils.isWebUrl(uri)) {
                    Toast.makeText(Facebook70181.this.getApplicationContext(), Facebook70181.this.getString(R.string.failed_to_open_url, UrlUtils.trimForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                    return true;
                } else if (externalUri != null) {
                    Toast.makeText(Facebook70181.this.getApplicationContext(), Facebook70181.this.getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(Facebook70181.this.getApplicationContext(), Facebook70181.this.getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                    return true;
                }
            }
        }
    }

    /**
     * Grants database quota on demand and turns geolocation prompts into runtime permission
     * requests.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate, so an estimated 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Facebook70181.this.geolocationEnabled) {
                // With both location permissions already held, the page is allowed at once
                // without asking the user.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Facebook70181.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Facebook70181.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any request, because the answer arrives later in
                // onRequestPermissionsResult.
                Facebook70181.this.geoCallback = callback;
                Facebook70181.this.geoOrigin = origin;
                // When neither permission needs a rationale, the system request goes out at once.
                // Otherwise an explanation dialog comes first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Facebook70181.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Facebook70181.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Facebook70181.this, Facebook70181.locationPermissions, 1);
                    return;
                }
                String message = Facebook70181.this.getString(R.string.location_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // The negative button denies the page. The positive button opens the
                        // system request with code 1.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Facebook70181.this.geoCallback.invoke(Facebook70181.this.geoOrigin, false, false);
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Facebook70181.this, Facebook70181.locationPermissions, 1);
                                return;
                            default:
                                return;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the dialog without choosing a button denies the page, as
                        // Cancel does.
                        Facebook70181.this.geoCallback.invoke(Facebook70181.this.geoOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Facebook70181.this);
                dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
                return;
            }
            // With geolocation disabled, the page is denied and the answer is not remembered.
            callback.invoke(origin, false, false);
        }
    }
}
