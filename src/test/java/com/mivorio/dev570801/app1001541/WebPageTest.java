/*
 * Robolectric tests of the Custompage904030 web screen. open builds the activity with an optional
 * navigation-page extra and stores the WebView, its shadow and the WebViewClient that the activity
 * installed. Tests then call the client, chrome client and download listener callbacks directly,
 * as a WebView would, and check the intents started, the toasts, the dialogs and the URL the
 * shadow records. open can be called again inside a test, which replaces all four fields.
 */
package com.mivorio.dev570801.app1001541;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The URL expected when no navigation page is given or the given one is rejected.
     */
    private static final String HOME = "file:///android_asset/Custompage904030/index.html";
    /**
     * The extra key the screen reads for a path under its asset folder.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev570801.app1001541.NAVIGATION_PAGE";

    private Custompage904030 page;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void openPage() {
        // A null extra makes the screen load its default page.
        open(null);
    }

    private void open(final String navigationPage) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Custompage904030.class)
                .putExtra(PAGE_EXTRA, navigationPage);
        // setup runs the full lifecycle, so the page has already loaded its start URL when this
        // returns.
        page = Robolectric.buildActivity(Custompage904030.class, intent).setup().get();
        webView = page.findViewById(R.id.webView1);
        shadowWebView = shadowOf(webView);
        // The client is read only after setup because the activity installs it while it is being
        // created.
        client = shadowWebView.getWebViewClient();
    }

    /** Follows a link as the WebView does; true when the app takes it over. */
    private boolean follow(final String url) {
        // false means the WebView loads the URL itself; true means the screen handled it.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void loadsTheDefaultOrTheNavigationPage() {
        assertEquals(HOME, webView.getUrl());
        open("/letters.html");
        assertEquals("file:///android_asset/Custompage904030/letters.html", webView.getUrl());
        // An encoded dot-dot segment is rejected, and the screen falls back to HOME rather than
        // leaving the asset folder.
        open("/%2E%2E/secret.html");
        assertEquals(HOME, webView.getUrl());

        // With a saved state the WebView restores it instead of loading the default page.
        final Bundle state = new Bundle();
        page.onSaveInstanceState(state);
        // The state saved from the current page is passed to setup, and a null URL shows that no
        // default page was loaded through loadUrl.
        page = Robolectric.buildActivity(Custompage904030.class).setup(state).get();
        assertNull(((WebView) page.findViewById(R.id.webView1)).getUrl());
    }

    @Test
    public void webAndLocalLinksStayInTheWebView() {
        // Both https and android_asset file URLs return false and start no activity.
        assertFalse(follow("https://example.com/"));
        assertFalse(follow("file:///android_asset/Custompage904030/letters.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void schemeLinksOpenTheirApps() {
        // Each case pairs a link with the action its started intent must carry; only tel: uses
        // ACTION_DIAL.
        final String[][] cases = {
                {"tel:5551234", Intent.ACTION_DIAL},
                {"mailto:hello@example.com", Intent.ACTION_VIEW},
                {"geo:0,0?q=library", Intent.ACTION_VIEW},
                {"market://details?id=x", Intent.ACTION_VIEW},
                {"vnd.youtube:abc", Intent.ACTION_VIEW},
                {"ftp://example.com/a.txt", Intent.ACTION_VIEW},
        };
        for (String[] link : cases) {
            assertTrue(link[0], follow(link[0]));
            final Intent started = shadowOf(page).getNextStartedActivity();
            // The link is the assertion message, so a failure names the case.
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(Uri.parse(link[0]), started.getData());
        }
    }

    @Test
    public void schemeLinkWithoutAppToastsItsMessage() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // screen's fallback toast for each scheme runs instead; the link still counts as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow("mailto:hello@example.com"));
        assertEquals(page.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
        assertTrue(follow("tel:5551234"));
        assertEquals(page.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(follow("ftp://example.com/a.txt"));
        assertEquals(page.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLinksOpenTheScreenTheyName() {
        // The host names the activity class, and the path after it becomes that activity's
        // navigation-page extra.
        assertTrue(follow("mivorio://Custompage904030/letters.html"));
        final Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Custompage904030.class.getName(), started.getComponent().getClassName());
        assertEquals("/letters.html", started.getStringExtra(PAGE_EXTRA));

        assertTrue(follow("mivorio://Gallery208499"));
        assertEquals(Gallery208499.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // An unknown screen name is still reported as handled but starts nothing and shows a
        // failure toast.
        assertTrue(follow("mivorio://NoSuchScreen"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("Failed to open mivorio://NoSuchScreen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheCurrentPageAndShowsProgress() {
        final String letters = "file:///android_asset/Custompage904030/letters.html";
        // onPageStarted replaces the refresh item's action view with a ProgressBar, and
        // onPageFinished clears it again.
        client.onPageStarted(webView, letters, null);
        assertTrue(page.refreshItem.getActionView() instanceof ProgressBar);
        client.onPageFinished(webView, letters);
        assertNull(page.refreshItem.getActionView());

        // Refresh reloads the URL last reported through the client callbacks (letters), not the
        // URL passed to loadUrl afterwards (HOME).
        webView.loadUrl(HOME);
        shadowOf(page).clickMenuItem(R.id.refresh);
        assertEquals(letters, webView.getUrl());
    }

    @Test
    public void backWalksTheHistoryFirst() {
        // When history exists, the back key calls goBack exactly once and the activity does not
        // finish.
        shadowWebView.setCanGoBack(true);
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void loadErrorOfTheCurrentPageShowsTheDialog() {
        client.onPageStarted(webView, HOME, null);
        // An error for a subresource, such as a stylesheet, which is not the page that started
        // shows no dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/style.css");
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the page that started replaces it with about:blank and shows a dialog whose
        // positive button loads that page again.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        assertEquals("about:blank", webView.getUrl());
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the button's click run before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, webView.getUrl());
    }

    @Test
    public void geolocationIsDeniedWhileTheFlagIsOff() {
        // The array lets the anonymous callback record its result; a null left there, meaning the
        // callback was never invoked, fails the assertEquals below.
        final Boolean[] allowed = new Boolean[1];
        shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(final String origin, final boolean allow, final boolean retain) {
                        allowed[0] = allow;
                    }
                });
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void downloadsGoToAViewerAndQuotaDoubles() {
        // Arguments are the URL, user agent, an empty content disposition, the mimetype and a
        // content length of 10; the viewer intent carries the mimetype as its type.
        shadowWebView.getDownloadListener().onDownloadStart("https://example.com/a.pdf", "agent", "", "application/pdf", 10);
        final Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());

        final long[] quota = new long[1];
        // The arguments are quota 0, estimated database size 5000 and total quota 0; the expected
        // new quota of 10000 is twice the estimated size.
        shadowWebView.getWebChromeClient().onExceededDatabaseQuota("https://example.com", "db", 0, 5000, 0,
                new WebStorage.QuotaUpdater() {
                    @Override
                    public void updateQuota(final long newQuota) {
                        quota[0] = newQuota;
                    }
                });
        assertEquals(10000, quota[0]);
    }
}
