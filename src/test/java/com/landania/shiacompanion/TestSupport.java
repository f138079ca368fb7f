/*
 * Shared Robolectric helpers for the app's tests: JUnit rules that start a content server per test
 * and restore the default time zone, a DownloadManager.Request shadow for public-folder
 * destinations, and methods that act as a user would. The user-action helpers build on one
 * another. startAndPick sets up the drawer screen, refuses the location dialog through
 * answerPermissionDialog, then calls openFromDrawer, which uses frames to animate the drawer. tap
 * and answerPermissionDialog end in settle, so posted work runs before the test asserts. useZone
 * and clockAt change the process-wide default zone, which TimeZoneRule puts back. waitFor links
 * real background threads to the paused main looper.
 */
package com.landania.shiacompanion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** What several test classes share: the content server and zone rules, a storage shadow, and user-action helpers. */
final class TestSupport {

    /**
     * Holds only static helpers and nested classes, so it is never instantiated.
     */
    private TestSupport() {
    }

    /** The content server stand-in, started with the app's remote URLs pointed at it before each test and stopped after. */
    public static class ContentServerRule extends ExternalResource {
        /**
         * Set in before and used by after, baseUrl and stop; it is null until before runs, so
         * calling baseUrl outside a running test throws NullPointerException.
         */
        private ContentServer server;

        @Override
        protected void before() {
            server = ContentServer.start();
            // Runs after start so the app's URLs point at this test's freshly started server.
            server.pointAppUtilsAtThis();
        }

        @Override
        protected void after() {
            server.stop();
        }

        String baseUrl() {
            return server.baseUrl();
        }

        /**
         * Lets a test stop the server partway through; after still calls server.stop at the end,
         * so such a test sees stop called twice.
         */
        void stop() {
            server.stop();
        }
    }

    /** Puts back, after each test, the default time zone it started with. */
    public static class TimeZoneRule extends ExternalResource {
        /**
         * Captured in before and restored in after, which ExternalResource runs even when the test
         * fails.
         */
        private TimeZone savedZone;

        @Override
        protected void before() {
            savedZone = TimeZone.getDefault();
        }

        @Override
        protected void after() {
            TimeZone.setDefault(savedZone);
        }
    }

    /** On a device a targetSdk-28 app keeps legacy external storage, so its download may go to any
     * public folder; Robolectric's request allows only the standard folders from SDK 29 on. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow is attached to; it is returned so the builder calls can
         * still chain.
         */
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Builds the folder under the external storage root from dirType as a plain name, and
            // mkdirs creates any missing parents so the destination folder exists.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            // Sets the destination to subPath under that folder, without the standard-folder check
            // the overridden method would make.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /** Makes the default zone a fixed offset (minutes from UTC) without daylight saving. */
    static void useZone(int minutes) {
        // Robolectric's alarm shadow puts back, after every test, the zone it saw when first used: let it see the real one
        RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // SimpleTimeZone takes the offset in milliseconds, so minutes * 60000; for example, 210
        // minutes gives 12,600,000 ms. With no rules it has no daylight saving, and the ID is only
        // a label.
        TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "Test"));
    }

    /**
     * Picks the zone whose clock reads hour:minute now and returns its offset in minutes. A place at
     * longitude offset / 4 then has its solar noon near 12:00, so a test knows which prayers have passed.
     */
    static int clockAt(int hour, int minute) {
        // Minutes past midnight UTC now, from 0 to 1439: epoch millis become whole minutes, then
        // the remainder of one day is taken.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Offset that makes the local clock read hour:minute, folded into -720..719 so it stays
        // within ±12 hours. For target 12:00 (720) at UTC 22:30 (1350): 720 - 1350 + 720 = 90,
        // floorMod gives 90, and 90 - 720 = -630, which is UTC-10:30, where it is 12:00.
        int offset = Math.floorMod(hour * 60 + minute - utc + 720, 1440) - 720;
        useZone(offset);
        return offset;
    }

    /** Lets the main looper run as time passes (half a second). */
    static void settle() {
        // Moves the paused main looper's clock 500 ms in 100 ms steps, running every task that
        // falls due along the way.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Network replies come on other threads: runs the main looper until the condition holds (bounded wait). */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms, about ten seconds of real time, before giving up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000); // real time (Robolectric's SystemClock.sleep only moves its clock)
            ShadowLooper.idleMainLooper();
        }
        // Lets follow-up work posted while the reply was handled run before the final check.
        settle();
        // Fails the test if the condition still does not hold after the bound, instead of hanging.
        assertTrue(condition.getAsBoolean());
    }

    /** Draws frames as the screen would, so the drawer's slide runs to its end. */
    static void frames(Activity activity) {
        // Only a drawing target for each frame; its pixels are never read.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // 30 frames 20 ms apart give 600 ms of looper time, and the slide advances only because
        // each step is followed by a draw.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        // Runs anything the last draw posted.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the drawer, taps the entry, lets the drawer slide shut and returns the content view. */
    static View openFromDrawer(NavigationDrawerActivity activity, int entry) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer must be fully open before the entry is picked, so frames run between opening
        // and picking.
        frames(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        frames(activity);
        // Throws NullPointerException if no fragment sits in flContent after the pick.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    /** Starts the app's drawer screen and picks the drawer entry as a user does. */
    static NavigationDrawerActivity startAndPick(int entry) {
        // setup runs create, start, resume and makes the activity visible before settle lets its
        // posted work run.
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        settle();
        // The home screen asks for the location; the user refuses
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);
        openFromDrawer(activity, entry);
        return activity;
    }

    /** The user answers the permission dialog on screen; returns the permissions it asked for. */
    static List<String> answerPermissionDialog(Activity activity, int answer) {
        // Robolectric records requestPermissions as an intent started for result; its extra names
        // the permissions asked for.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every permission asked for gets the same answer; for example, two names and
        // PERMISSION_DENIED give {-1, -1}.
        Arrays.fill(results, answer);
        // A grant is also recorded on the application, so later permission checks agree with the
        // dialog; a denial needs no change.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        // Delivered as the dialog's reply, which reaches the activity's
        // onRequestPermissionsResult.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
        // A fixed-size list of the names asked for, in the dialog's order.
        return Arrays.asList(names);
    }

    /** A finger tap on the view: down and up at its centre, sent through the window. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates; for example, a 100x40 view at (20, 300) is tapped at (70,
        // 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Sent from the root, so the touch goes through real hit-testing and parents may intercept
        // it, unlike performClick.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well short of a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Item count from the adapter, which can exceed the number of rows laid out on screen.
     */
    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound view holder, for example when
        // it lies outside the laid-out rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row a list shows with that title. */
    static View row(Activity activity, int listId, String title) {
        RecyclerView list = activity.findViewById(listId);
        // Searches only the laid-out children, so a title off screen is reported missing; the
        // first match wins, and a child without row_item throws NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.row_item);
            if (text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    static String title(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /** The texts of the list's rows, in order. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Goes through row for each position, so every adapter item must be laid out.
        for (int i = 0; i < count(list); i++)
            texts.add(title(row(list, i), textId));
        return texts;
    }

    /** Taps the preference's row in the settings list. */
    static Preference clickPreference(PreferenceActivity prefs, String key) {
        Preference preference = prefs.findPreference(key);
        ListView list = prefs.getListView();
        // Compares the adapter's items by identity with the preference and clicks every match; if
        // no preference has the key, findPreference gives null and null is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // getView without a recycled view builds a fresh row, and performItemClick sends
                // it to the list's item click listener with the position used as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return preference;
    }
}
