/*
 * Shows one web page in a WebView inside a toolbar activity, loading an asset page named by an
 * intent extra, else a saved WebView state, else a URL from string resources. A private
 * WebViewClient routes each navigation. Special schemes go to other apps through intents, web URLs
 * load in place, and other URLs are handed to a browser. It also records the last URL so that an
 * about:blank navigation can replay it. The activity and that client share currentUrl,
 * pageLoading, resumed and refreshItem: page start and finish toggle a spinner on the refresh menu
 * item, and load errors raise a retry dialog only while the activity is resumed. A WebChromeClient
 * answers geolocation prompts, parking the callback and origin until onRequestPermissionsResult
 * answers them.
 */
package com.mivorio.dev570801.app1001541;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivorio.dev570801.app1001541.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

/**
 * Most overrides only return fixed values to the base class; the WebView work lives in onCreate
 * and the two inner client classes.
 */
public class Custompage904030 extends MivorioActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * URL of the last page that started loading, other than about:blank; refresh reloads it, and
     * the error dialog appears only when the failing URL equals it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showErrorDialog checks it so that no dialog is built for
     * a paused activity.
     */
    private boolean resumed;

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver.
     */
    int themeId = -1;

    private int pendingCode = -1;

    /**
     * When true, handleUrl loads web URIs in place and sends other URLs that reach the fallback to
     * a browser; sms links take the direct intent path only when it is false.
     */
    private boolean useIntentFallback = true;

    /**
     * Both permissions are requested together, and the grant counts only if every result comes
     * back granted.
     */
    private static String[] locationPermissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int REQUEST_GEOLOCATION_PERMISSIONS = 1;
    /**
     * True from onPageStarted to onPageFinished, so that a menu created mid-load can still show
     * the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handler; while it is false every
     * prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives the zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;
    /**
     * Held while a rationale dialog or permission request is pending; onRequestPermissionsResult
     * answers it and clears it along with geoOrigin.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage904030_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Calls a WebView lifecycle method by name, ignoring it where it is unavailable.
    private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                // Reflection looks up a public no-argument method by name; all three failures are
                // swallowed, so an unknown name does nothing.
                WebView.class.getMethod(name).invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved only while the field still holds its -1 default.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Custompage904030_activity_title);

        // CookieSyncManager must exist before onPause, onResume and onPageFinished call
        // getInstance() on it.
        CookieSyncManager.createInstance(this);

        final WebView webView = findViewById(R.id.webView1);
        this.webView = webView;
        webView.setWebChromeClient(new WebChromeHandler());

        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlWebViewClient());

        // JavaScript, automatic window opening and database and DOM storage are turned on; the
        // database path points into the app's private data directory.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, HTTPS pages may load some HTTP content in compatibility mode and
        // third-party cookies are accepted; older versions keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is handed to any app that views the URL with its MIME type; if none exists,
        // DeviceCheck.openInBrowser gets the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    DeviceCheck.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Starts as an empty string so that a missing intent falls through to the later branches.
        String initialPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            initialPage = intent.getStringExtra("com.mivorio.dev570801.app1001541.NAVIGATION_PAGE");
        }
        if (initialPage != null && !initialPage.equals("") && isAssetSubPath(initialPage)) {
            webView.loadUrl("file:///android_asset/Custompage904030" + initialPage);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage904030_webview_content));
        }

        // The content ad is requested after the page load has been started; onDelayedAdLoad
        // repeats the same call.
        AdLoader.loadContentAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    // Returns false if the page path climbs out of the page's asset folder.
    private static boolean isAssetSubPath(String page) {
        // The query and fragment are cut off first, at whichever of '?' or '#' comes earlier, so a
        // ".." after either one is not counted.
        int end = page.length();
        int query = page.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = page.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        // Decoding before splitting catches encoded forms: "/a/%2E%2E/b" decodes to "/a/../b",
        // which has a ".." segment and is rejected.
        String path = Uri.decode(page.substring(0, end));
        // Both slash and backslash split segments, and only a segment that is exactly ".." fails
        // the check.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // If a page started loading before the menu existed, startRefreshing had no item to
        // change, so the spinner is applied now.
        if (this.pageLoading) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is none does the base key handling
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // Loading currentUrl instead of calling reload() recovers after an error: the WebView
            // then shows about:blank, which reload() would only load again.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView pausing and cookie sync stopping mirror onResume, and resumed goes false so that
        // no error dialog is built while paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView history goes into the same bundle that onCreate passes to restoreState when
        // no asset extra is present.
        this.webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Swaps the refresh item's view for a progress bar; it does nothing until the menu exists,
     * which onCreateOptionsMenu makes up for.
     */
    protected final void startRefreshing() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, new android.widget.ProgressBar(this));
        }
    }

    /**
     * Decides which URLs stay in the WebView and which leave for other apps, and remembers
     * lastLoadedUrl so that an about:blank navigation can replay it.
     */
    private final class UrlWebViewClient extends WebViewClient {
        /**
         * Written by most handleUrl paths and by openIntent and openWithIntent; read only when an
         * about:blank navigation arrives.
         */
        String lastLoadedUrl = "";

        UrlWebViewClient() {
        }

        /**
         * Acts only when the failing URL equals currentUrl, so failures on any other URL show
         * nothing. It blanks the page first, then shows the dialog only if the activity is resumed
         * and not finishing; Retry loads currentUrl again.
         */
        private void showErrorDialog(final WebView view, String url) {
            if (Custompage904030.this.currentUrl != null && Custompage904030.this.currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (Custompage904030.this.resumed && !Custompage904030.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage904030.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Custompage904030.this.currentUrl != null) {
                                view.loadUrl(Custompage904030.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI, then starts the view intent built by DeviceCheck; any exception shows a
         * toast and returns false.
         */
        private boolean openWithIntent(Uri uri, String defaultScheme) {
            this.lastLoadedUrl = uri.toString();
            try {
                Intent intent = DeviceCheck.createViewIntent(uri, defaultScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL was handled outside the WebView or swallowed, and false to let
         * the WebView load it. Checks run in a fixed order: app URIs, tel, sms with the fallback
         * off, mailto, geo, market, vnd.youtube, then the fallback or the about:blank replay.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App URIs go to DeviceCheck; a failure only shows a toast, and the URL is still
            // recorded and consumed.
            if (UriHelper.isAppUri(uri)) {
                if (!DeviceCheck.handleAppUri(Custompage904030.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastLoadedUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // The dial intent uses the URI that UriHelper derives for dialing, passed through
                // IntentBuilder.prepareUri; a missing dialer shows its own toast.
                openIntent(Intent.ACTION_DIAL, IntentBuilder.prepareUri(UriHelper.getDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }
            if (!Custompage904030.this.useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openWithIntent(IntentBuilder.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            // With the fallback on, web URIs load in place. Any other scheme is converted by
            // IntentBuilder.toExternalUri and handed to a browser, with a toast if no browser
            // exists.
            if (Custompage904030.this.useIntentFallback) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriHelper.isWebUri(uri)) {
                        this.lastLoadedUrl = url;
                        return false;
                    }
                    externalUri = IntentBuilder.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        DeviceCheck.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastLoadedUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // fall through to the error message below
                }
                // Reached only when something in the try threw. The toast names the original web
                // URI, or else the converted URI if conversion succeeded, or else the original;
                // only the converted case records externalUrl, and the others record the original
                // url.
                if (UriHelper.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriHelper.formatDisplayUrl(UriHelper.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
                    this.lastLoadedUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastLoadedUrl = url;
                return true;
            }
            // Reached only with the fallback off; this asset URL loads in the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(url)) {
                // Replay the previous link instead of showing a blank page.
                Uri previousUri = Uri.parse(this.lastLoadedUrl);
                boolean handledByApp = false;
                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    // Schemes that are routed to other apps are replayed through handleUrl. With
                    // lastLoadedUrl "tel:123", an about:blank navigation dials again instead of
                    // loading, while any other previous URL is loaded directly.
                    if ("mivorio".equals(previousScheme) || "tel".equals(previousScheme)
                            || "mailto".equals(previousScheme) || "geo".equals(previousScheme)
                            || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme)
                            || "sms".equals(previousScheme) || "smsto".equals(previousScheme)) {
                        handledByApp = true;
                    }
                }
                if (handledByApp) {
                    handleUrl(view, previousUri);
                    return true;
                }
                view.loadUrl(this.lastLoadedUrl);
                return true;
            }
            // Every other URL loads in the WebView and becomes the replay target.
            this.lastLoadedUrl = url;
            return false;
        }

        /**
         * Records the URI, then starts a plain intent. On failure a nonzero errorMessageId gives a
         * toast and false is returned; zero fails silently.
         */
        private boolean openIntent(String action, Uri uri, int errorMessageId) {
            this.lastLoadedUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed without loading, and lastLoadedUrl takes that same
            // value.
            if (url == null || url.equals("")) {
                this.lastLoadedUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload feeds the request's URI into the same handleUrl routing.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so after an error currentUrl still names the failed
            // page, and Retry or refresh can load it.
            if (!url.equals("about:blank")) {
                Custompage904030.this.currentUrl = url;
            }
            Custompage904030.this.pageLoading = true;
            Custompage904030.this.startRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is removed by clearing the action view, undoing startRefreshing.
            Custompage904030.this.pageLoading = false;
            if (Custompage904030.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(Custompage904030.this.refreshItem, null);
            }
            CookieSyncManager.getInstance().sync();
            // Once about:blank finishes, the history is cleared, so canGoBack turns false and the
            // next Back press reaches the base activity.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors get the default WebViewClient handling.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older callback passes the failing URL to showErrorDialog, which compares it with
            // currentUrl.
            showErrorDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL goes through the same check, so an error on any URL other than
            // currentUrl shows no dialog.
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    /**
     * Answers geolocation prompts and database quota requests raised by page content.
     */
    private final class WebChromeHandler extends WebChromeClient {
        private WebChromeHandler() {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            // If both location permissions are already granted, the origin is allowed at once with
            // retain false, so the WebView does not keep the grant.
            if (Custompage904030.this.geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage904030.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Custompage904030.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any dialog or request so that the later answer reaches this
                // prompt's callback.
                Custompage904030.this.geoCallback = callback;
                Custompage904030.this.geoOrigin = origin;
                // A rationale dialog comes first when the system says one is due; OK then requests
                // the permissions, while Cancel or dismissing the dialog denies the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage904030.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage904030.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String rationale = Custompage904030.this.getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Custompage904030.this,
                                            locationPermissions,
                                            REQUEST_GEOLOCATION_PERMISSIONS
                                    );
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage904030.this.geoCallback.invoke(Custompage904030.this.geoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Custompage904030.this.geoCallback.invoke(Custompage904030.this.geoOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage904030.this).setMessage(rationale)
                            .setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);
                    builder.setOnCancelListener(cancelListener);
                    builder.create().show();
                } else {
                    // The request code is the one onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(Custompage904030.this, locationPermissions, REQUEST_GEOLOCATION_PERMISSIONS);
                }
            } else {
                // With geolocation turned off, every origin is refused.
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each quota request gets twice the size the page estimated; for example, an estimate
            // of 5 MB grants 10 MB.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results with no prompt pending, go to the base
        // class.
        if (requestCode != REQUEST_GEOLOCATION_PERMISSIONS || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean permissionGranted = false;

        // An empty result array counts as denied; otherwise every entry must be granted, so fine
        // granted but coarse denied gives false.
        if (grantResults.length > 0) {
            permissionGranted = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }

        // The pending callback is answered once and then cleared so that a later result cannot
        // reach it.
        this.geoCallback.invoke(this.geoOrigin, permissionGranted, false);
        this.geoCallback = null;
        this.geoOrigin = null;
    }
}
