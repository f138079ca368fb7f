/*
 * Robolectric tests for the web view screen, the two push services and the AppUtils helpers for
 * e-mail and audio downloads. Each test gets its own content server from ContentServerRule, and
 * the page and audio URLs are built on its base URL. The web view test calls the page's
 * WebViewClient directly, then checks the intents it starts and how the back key uses history. The
 * push test checks the manifest's service routing and that each service stops itself after one
 * command. The helper test checks the chooser intent, and that a download is queued once and then
 * refused when the file already exists.
 */
package com.landania.shiacompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.landania.shiacompanion.activities.AboutUsActivity;
import com.landania.shiacompanion.activities.WebViewActivity;
import com.landania.shiacompanion.services.FirebaseMessagingService;
import com.landania.shiacompanion.services.FirebaseService;
import com.landania.shiacompanion.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The web view screen, the push services and the AppUtils helpers no screen calls yet. */
@RunWith(RobolectricTestRunner.class)
public class WebPushHelpersTest {

    /**
     * Started before and stopped after each test; every URL in these tests is built on its base
     * URL.
     */
    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();

    @Test
    public void webViewLoadsTheUrlOpensDialerAndMailAndGoesBackThroughHistory() {
        String page = server.baseUrl() + "/ads/ad1.html";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_view", page);
        // The page to load is passed in the web_view extra, which WebViewActivity reads during
        // setup.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The shadow web view keeps no history of its own, so each loaded page is pushed by hand;
        // the back key checks below depend on this.
        shadowOf(webView).pushEntryToHistory(page);

        // Links tapped in the page
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+964123456");
        // A tel: link becomes ACTION_DIAL with the same URI, which opens the dialer without
        // placing a call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+964123456", dial.getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@mail.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@mail.example", mail.getDataString());
        String next = server.baseUrl() + "/ads/ad2.html";
        // An http link loads in the same web view and is not handed to another app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(next);

        // Back walks the page history first, then leaves
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // First back: with two pages in history, the activity calls goBack and stays open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Second back: the goBack count stays at 1, so nothing was left to go back to and the
        // screen finishes.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushServicesRunThroughTheirStandIns() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest sends the token and message events to the app's services
        Intent tokenEvent = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // resolveService reads the manifest's intent filters, so these lines check the declared
        // routing, not the services' code.
        assertEquals(FirebaseService.class.getName(), app.getPackageManager().resolveService(tokenEvent, 0).serviceInfo.name);
        Intent messageEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("title", "Salam");
        assertEquals(FirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(messageEvent, 0).serviceInfo.name);

        // Started directly with the event intent: no flags, start id 1, and no Firebase runtime
        // involved.
        ServiceController<FirebaseService> token = Robolectric.buildService(FirebaseService.class, tokenEvent).create().startCommand(0, 1);
        assertTrue(shadowOf(token.get()).isStoppedBySelf());
        ServiceController<FirebaseMessagingService> message = Robolectric.buildService(FirebaseMessagingService.class, messageEvent).create().startCommand(0, 1);
        assertTrue(shadowOf(message.get()).isStoppedBySelf());
    }

    @Test
    @Config(shadows = TestSupport.LegacyStorageRequest.class)
    public void sendEmailOpensTheMailChooserAndDownloadAudioEnqueuesOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ResolveInfo mailApp = new ResolveInfo();
        // Registers one app for SENDTO mailto:, so the package manager has a mail handler to
        // offer.
        mailApp.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("example.mail", "Compose"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        AppUtils.sendEmail(activity, "Feedback");
        // The e-mail intent arrives wrapped in a chooser and is read back from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getDataString());
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // With legacy storage set and the LegacyStorageRequest shadow active, a destination
        // outside the standard folders is accepted.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        String url = server.baseUrl() + "/audio/ziyarat.mp3";
        AppUtils.downloadAudio(activity, url, "ziyarat.mp3");
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The storage root comes from Environment, so only the app's folder and file name at the
        // end are compared.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Shia Companion/audio/ziyarat.mp3"));

        // The finished download
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Shia Companion/audio/ziyarat.mp3").createNewFile());
        AppUtils.downloadAudio(activity, url, "ziyarat.mp3");
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
        // Still one request: an existing file stops downloadAudio before it queues anything new.
        assertEquals(1, downloads.getRequestCount());
    }
}
