/*
 * Drives the streaming grids and both counters. Holy Shrines and Islamic Channels share one
 * fragment and one recycler whose entries load asynchronously, so loadedGrid waits for children. A
 * tap starts LiveStreamActivity, or an external player when the mx_player preference is set; a
 * long press adds a favourite of type 2. The Tasbeeh counter counts taps, beeps at a target,
 * resets through a dialog and keeps its count in the "MySP" preferences. The floating counter is
 * started after an overlay-permission round trip and driven with synthetic MotionEvents from
 * touch, which keeps downTime across one gesture.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.clickPreference;
import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static com.landania.shiacompanion.TestSupport.tap;
import static com.landania.shiacompanion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.landania.shiacompanion.activities.LiveStreamActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.PrefsActivity;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.services.CounterService;
import com.landania.shiacompanion.util.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** Holy shrines / Islamic channels streams, the Tasbeeh counter and the floating counter. */
@RunWith(RobolectricTestRunner.class)
public class StreamsCounterTest {

    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * Rebuilt in setUp, so every test starts from the home screen.
     */
    NavigationDrawerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
    }

    RecyclerView loadedGrid() {
        RecyclerView grid = activity.findViewById(R.id.holy_shrines_recycler);
        // The entries arrive asynchronously, so the test waits for the first child instead of
        // asserting right after the drawer tap.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    String title() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void holyShrinesGridPlaysAStreamAndKeepsAFavourite() {
        openFromDrawer(activity, R.id.nav_holy_shrines);
        RecyclerView grid = loadedGrid();
        assertEquals("Holy Shrines", title());
        // Three streams are listed, and child 1 is the Karbala entry used below.
        assertEquals(3, grid.getChildCount());
        assertEquals("Imam Husain (a.s.), Karbala", ((TextView) grid.getChildAt(1).findViewById(R.id.grid_title)).getText().toString());

        // A tap plays the stream in LiveStreamActivity, which shows it in an iframe
        grid.getChildAt(1).performClick();
        // The tap is recorded as an activity start whose "url" extra is the stream page.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), play.getComponent().getClassName());
        String link = server.baseUrl() + "/streams/karbala.html";
        assertEquals(link, play.getStringExtra("url"));
        LiveStreamActivity stream = Robolectric.buildActivity(LiveStreamActivity.class, play).setup().get();
        WebView webView = stream.findViewById(R.id.live_stream_web_view);
        // the page is handed over as HTML, not as a data: URL, where its "#" and "%" would cut it short
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The page must wrap the link in an iframe and end with the closing tags, so no part of it
        // was cut off.
        assertTrue(page.contains("<iframe src=\"" + link + "\"") && page.endsWith("</iframe></body></html>"));

        // A long press adds a stream favourite once
        grid.getChildAt(1).performLongClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(1).performLongClick();
        assertEquals("Already in favourites", ShadowToast.getTextOfLatestToast());
        // The newest favourite is the stream: type 2 with the stream's link, and the second long
        // press added no duplicate.
        UniversalItemData fav = AppUtils.favorites.get(AppUtils.favorites.size() - 1);
        assertEquals(2, fav.type);
        assertEquals(link, fav.link);
        assertEquals(1, Collections.frequency(AppUtils.favorites, fav));
    }

    @Test
    public void islamicChannelsLoadOnlineAndOnlyToastOffline() {
        openFromDrawer(activity, R.id.nav_islamic_channels);
        assertEquals(2, loadedGrid().getChildCount());
        assertEquals("Islamic Channels", title());

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openFromDrawer(activity, R.id.nav_holy_shrines);
        assertEquals("Internet not Available", ShadowToast.getTextOfLatestToast());
        assertEquals("Holy Shrines", title());
        RecyclerView grid = activity.findViewById(R.id.holy_shrines_recycler);
        // Offline, the fragment and title still change but no entries load.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void mxPlayerPreferencePlaysInMxPlayerOrOffersIt() {
        // With mx_player on, a tap hands the stream to the external player instead of
        // LiveStreamActivity.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("mx_player", true).commit();
        openFromDrawer(activity, R.id.nav_holy_shrines);
        RecyclerView grid = loadedGrid();
        String link = server.baseUrl() + "/streams/najaf.html";
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
        // MX intent must be registered before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // MX Player installed: the stream goes to it
        Intent mx = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.mxtech.videoplayer.ad");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.mxtech.videoplayer.ad", "Player"));
        // Registers the player for exactly this intent, the stream link restricted to the MX
        // package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mx, player);
        // Child 0 is the Najaf stream, and its title travels in the "title" extra.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.ad", started.getPackage());
        assertEquals(link, started.getDataString());
        assertEquals("Imam Ali (a.s.), Najaf", started.getStringExtra("title"));

        // None installed: "Get Now" opens the store page
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(mx, "com.mxtech.videoplayer.ad");
        // Clears earlier starts so the null check below sees only what this tap starts.
        shadowOf(activity).clearNextStartedActivities();
        grid.getChildAt(0).performClick();
        // With no player resolved, nothing starts and the prompt dialog is shown instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need MX Player to start Streaming.", shadowOf(prompt).getMessage().toString());
        // Turning the check off lets the store intent, which nothing resolves, be recorded instead
        // of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.mxtech.videoplayer.ad"));
    }

    @Test
    public void counterCountsResetsBeepsAndKeepsItsCount() {
        openFromDrawer(activity, R.id.nav_tasbeeh);
        assertEquals("Counter", title());
        View counter = activity.findViewById(R.id.counter_layout);
        TextView count = activity.findViewById(R.id.count_counter);
        ((EditText) activity.findViewById(R.id.edit1)).setText("5");

        // finger taps: every one counts, the first too
        for (int i = 0; i < 4; i++) tap(counter);
        // Four taps stay below the target of 5, so no tone has played yet.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        tap(counter);
        assertEquals("5", count.getText().toString());
        // The fifth tap reaches 5 and plays exactly one tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // No beep with "beep at" off
        View minus = activity.findViewById(R.id.minus_one);
        // Minus brings the count back to 4; turning the checkbox off hides the target field.
        minus.performClick();
        ((CheckBox) activity.findViewById(R.id.beep_at)).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit1).getVisibility());
        counter.performClick();
        // The tap reaches 5 again, but with the beep off the tone count stays at 1.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        for (int i = 0; i < 5; i++) minus.performClick();
        // Five minus taps take the count from 5 to 0.
        assertEquals("0", count.getText().toString());

        resetTo("7");
        assertEquals("7", count.getText().toString());
        resetTo("");
        // An empty reset input leaves the count at its last value of 7.
        assertEquals("7", count.getText().toString());

        // Saved, and shown again on return
        openFromDrawer(activity, R.id.nav_home);
        // Leaving the counter screen stores the count under "count" in the "MySP" preferences.
        assertEquals(7, activity.getSharedPreferences("MySP", Context.MODE_PRIVATE).getInt("count", 0));
        openFromDrawer(activity, R.id.nav_tasbeeh);
        assertEquals("7", ((TextView) activity.findViewById(R.id.count_counter)).getText().toString());
    }

    void resetTo(String typed) {
        activity.findViewById(R.id.reset_counter).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The reset dialog is an appcompat dialog whose custom container holds the EditText as its
        // first child.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        input.setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets the positive button's handler update the count before the caller checks
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void floatingCounterAsksForOverlayThenCountsMovesAndCloses() {
        // Overlay permission is denied, so the preference has to ask for it first.
        ShadowSettings.setCanDrawOverlays(false);
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        clickPreference(prefs, "floating_counter");
        Intent ask = shadowOf(prefs).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The service is not started until the permission result comes back.
        assertEquals(null, shadowOf(prefs).getNextStartedService());
        shadowOf(prefs).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        // Receiving the result starts CounterService.
        Intent start = shadowOf(prefs).getNextStartedService();
        assertEquals(CounterService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) passes flags 0 and start id 1, which runs the service's start path
        // that adds the overlay.
        ServiceController<CounterService> controller = Robolectric.buildService(CounterService.class, start).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        // The overlay is the most recently added window view.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        TextView count = overlay.findViewById(R.id.count_counter);

        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10, 0);
        touch(overlay, MotionEvent.ACTION_UP, 10, 10, 50);
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10, 0);
        touch(overlay, MotionEvent.ACTION_UP, 10, 10, 50);
        // Two down and up pairs at the same point, 50 ms apart, count as two taps.
        assertEquals("2", count.getText().toString());

        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The move shifts the finger by 30 in x and 50 in y over 300 ms.
        touch(overlay, MotionEvent.ACTION_MOVE, 40, 60, 300);
        touch(overlay, MotionEvent.ACTION_UP, 40, 60, 400);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The window follows the finger's delta: x ends at 30, and y ends at 150, which puts its
        // start at 100.
        assertEquals(30, params.x);
        assertEquals(150, params.y);
        // A drag does not count as a tap.
        assertEquals("2", count.getText().toString());

        overlay.findViewById(R.id.close_btn).performClick();
        // The close button stops the service itself, and destroying it removes the overlay window.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(windows.getViews().contains(overlay));
    }

    /**
     * Shared by all touch calls in one gesture, so every event in that gesture carries the same
     * down time.
     */
    long downTime;

    void touch(View view, int action, float x, float y, long after) {
        // Only ACTION_DOWN resets downTime; each later event gets event time downTime + after,
        // which sets the gesture's timing.
        if (action == MotionEvent.ACTION_DOWN) downTime = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }
}
