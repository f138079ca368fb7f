/*
 * Exercises the settings screen and the drawer of a NavigationDrawerActivity that setUp builds
 * fresh for each test. Settings are reached as a user reaches them: the drawer's nav_prefs item
 * starts PrefsActivity, and openSettings builds that activity from the recorded intent. type and
 * choose drive preferences through their dialogs and then idle the looper so listeners can update
 * summaries, titles and stored values. Values committed before openSettings are what the screen
 * shows first. The drawer tests map each menu id to the fragment and toolbar title it shows, check
 * the share, rate and about intents, and follow the back-press sequence.
 */
package com.landania.shiacompanion;

import static com.landania.shiacompanion.TestSupport.clickPreference;
import static com.landania.shiacompanion.TestSupport.frames;
import static com.landania.shiacompanion.TestSupport.openFromDrawer;
import static com.landania.shiacompanion.TestSupport.row;
import static com.landania.shiacompanion.TestSupport.tap;
import static com.landania.shiacompanion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.landania.shiacompanion.activities.AboutUsActivity;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.PrefsActivity;
import com.landania.shiacompanion.fragments.CounterFragment;
import com.landania.shiacompanion.fragments.HolyShrinesFragment;
import com.landania.shiacompanion.fragments.HomeFragment;
import com.landania.shiacompanion.fragments.NewLibraryFragment;
import com.landania.shiacompanion.fragments.OfflineContentFragment;
import com.landania.shiacompanion.fragments.PdfBooksFragment;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.HijriDateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Settings (PrefsActivity) and the drawer's items and back handling. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    @Rule
    public final TestSupport.ContentServerRule server = new TestSupport.ContentServerRule();
    /**
     * Rebuilt in setUp for every test; openSettings and all the drawer tests act on this instance.
     */
    NavigationDrawerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
    }

    /** Taps an EditText preference, types the text and presses OK. */
    static void type(PreferenceActivity prefs, String key, String text) {
        // clickPreference returns the clicked preference, whose edit dialog is then open, so its
        // EditText and buttons can be reached.
        EditTextPreference preference = (EditTextPreference) clickPreference(prefs, key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 100 ms idle lets change listeners run, including any work that waitFor later waits
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a list preference and picks the entry at the index. */
    static void choose(PreferenceActivity prefs, String key, int index) {
        clickPreference(prefs, key);
        // The first idle lets the list dialog appear so getLatestAlertDialog returns it; the
        // second lets the picked entry's change handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    PrefsActivity openSettings() {
        openFromDrawer(activity, R.id.nav_prefs);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), next.getComponent().getClassName());
        // Building from the recorded intent gives the same PrefsActivity the drawer asked for.
        return Robolectric.buildActivity(PrefsActivity.class, next).setup().get();
    }

    @Test
    public void settingsShowSummariesAndFollowChanges() {
        // commit() writes synchronously, so the summaries built when settings open already see
        // Najaf and 7.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("city", "Najaf").putString("adjust_Asr", "7").commit();
        PrefsActivity prefs = openSettings();
        assertEquals("Al Qalam", prefs.findPreference("font").getSummary());
        assertEquals("None", prefs.findPreference("adjusting_methods").getSummary());
        // Nothing stored yet, so the title is the Hijri date with offset 0.
        assertEquals(HijriDateUtils.getHijriDate(Calendar.getInstance(), 0), prefs.findPreference("hijri_pref").getTitle());
        assertEquals("Najaf", prefs.findPreference("city").getTitle());
        // custom_azaan starts disabled, and tapping azaan_app_default below enables it.
        assertFalse(prefs.findPreference("custom_azaan").isEnabled());
        assertEquals("adjusted by 7 mins", prefs.findPreference("adjust_Asr").getSummary());

        type(prefs, "adjust_Fajr", "5");
        // Typing 5 refreshes the summary at once, in the same "adjusted by N mins" form as the
        // seeded Asr value.
        assertEquals("adjusted by 5 mins", prefs.findPreference("adjust_Fajr").getSummary());

        // Each Hijri step adds to the stored offset
        choose(prefs, "hijri_pref", 3);
        choose(prefs, "hijri_pref", 4);
        // Picking entry 3 and then entry 4 leaves "3" stored, and the title is recomputed with
        // that offset.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(prefs).getString("adjust_hijri_date", ""));
        assertEquals(HijriDateUtils.getHijriDate(Calendar.getInstance(), 3), prefs.findPreference("hijri_pref").getTitle());

        clickPreference(prefs, "azaan_app_default");
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.findPreference("custom_azaan").isEnabled());
    }

    @Test
    public void newCityIsGeocodedAndSavedUnknownCityIsNot() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("city", "Najaf").commit();
        PrefsActivity prefs = openSettings();
        // The lowercase input is stored under the name the lookup returns, which is "Karbala", and
        // only after an asynchronous wait.
        type(prefs, "city", "karbala");
        waitFor(() -> "Karbala".contentEquals(String.valueOf(prefs.findPreference("city").getTitle())));
        String[] saved = AppUtils.getSavedLocation(prefs);
        // getSavedLocation returns latitude, longitude and name as strings; the 1e-6 tolerance
        // covers parsing them back to doubles.
        assertEquals(32.616, Double.parseDouble(saved[0]), 1e-6);
        assertEquals(44.0249, Double.parseDouble(saved[1]), 1e-6);
        assertEquals("Karbala", saved[2]);

        type(prefs, "city", "Atlantis");
        // An unknown city only shows a toast; the saved coordinates and the title stay at Karbala.
        waitFor(() -> "Some error occurred, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(32.616, Double.parseDouble(AppUtils.getSavedLocation(prefs)[0]), 1e-6);
        assertEquals("Karbala", prefs.findPreference("city").getTitle());

        // back to the city the screen opened with
        type(prefs, "city", "Najaf");
        // Typing the starting city again still goes through the lookup and saves it.
        waitFor(() -> "Najaf".contentEquals(String.valueOf(prefs.findPreference("city").getTitle())));
        assertEquals("Najaf", AppUtils.getSavedLocation(prefs)[2]);
    }

    @Test
    public void drawerItemsShowTheirScreensAndStartTheirIntents() {
        // Each row holds the drawer id, the fragment class and the toolbar title. Two ids share
        // HolyShrinesFragment and differ only by title. nav_home comes last so that the home
        // screen is current for the check at the end.
        Object[][] screens = {
                {R.id.nav_tasbeeh, CounterFragment.class, "Counter"},
                {R.id.nav_library, NewLibraryFragment.class, "Library"},
                {R.id.nav_old_library, PdfBooksFragment.class, "PDF Books"},
                {R.id.nav_holy_shrines, HolyShrinesFragment.class, "Holy Shrines"},
                {R.id.nav_islamic_channels, HolyShrinesFragment.class, "Islamic Channels"},
                {R.id.nav_offline_content, OfflineContentFragment.class, "Zikr"},
                {R.id.nav_home, HomeFragment.class, "Shia Companion"},
        };
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (Object[] screen : screens) {
            // The id is stored as an Object in the table and unboxed for the drawer call.
            openFromDrawer(activity, (Integer) screen[0]);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
            assertEquals(screen[1], shown.getClass());
            assertEquals(screen[2], String.valueOf(toolbar.getTitle()));
        }

        openFromDrawer(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.landania.shiacompanion"));

        openFromDrawer(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for the app's own package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.landania.shiacompanion", rate.getDataString());

        openFromDrawer(activity, R.id.nav_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the recorded intent to check that its version line is
        // filled.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(((TextView) aboutUs.findViewById(R.id.about_version)).getText().toString().startsWith("Version "));
        // The home screen stays under the started activities
        assertEquals(HomeFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getClass());
    }

    @Test
    public void homeFromTheDrawerAfterASubListEmptiesTheBackStack() {
        ((RecyclerView) openFromDrawer(activity, R.id.nav_offline_content).findViewById(R.id.offline_content_recycler)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        tap(row(activity, R.id.duas_recycler, "Munajaats (list)").findViewById(R.id.row_item));
        openFromDrawer(activity, R.id.nav_home);
        // Choosing Home from the drawer pops that entry, leaving the stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnTheSecondPress() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // frames advances the drawer animation so isDrawerOpen reports the settled state.
        frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press only closes the open drawer.
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The next press shows the exit toast and keeps the activity; only the press after it
        // finishes the activity.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
