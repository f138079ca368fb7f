/*
 * Checks the home screen's date line and prayer-times card against values the test works out the
 * same way: the Gregorian date followed by the Hijri date shifted by adjust_hijri_date, and
 * PrayerTimes for the saved location. setUp sets the clock through TestSupport.clockAt and takes a
 * longitude from it, so the saved location's times put the clock at a known point between prayers.
 * Each test saves a location or supplies a GPS fix, starts a fresh drawer activity, idles the
 * looper and reads the texts. The static afterMaghrib flag is reset around every test.
 */
package com.landania.shiacompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.PrefsActivity;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.HijriDateUtils;
import com.landania.shiacompanion.util.PrayerTimes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.landania.shiacompanion.TestSupport.clockAt;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's date line and prayer-times card, at a clock of 09:30. */
@RunWith(RobolectricTestRunner.class)
public class HomeDatesTimesTest {

    /**
     * These are the eight time views in the order of getTodayTimes, so list index i is shown in
     * TIME_VIEWS[i]: 0 is Fajr, 2 Dhuhr and 5 Maghrib, as the heading checks use.
     */
    private static final int[] TIME_VIEWS = {R.id.fajr_time, R.id.sunrise_time, R.id.dhuhr_time, R.id.asr_time,
            R.id.sunset_time, R.id.maghrib_time, R.id.isha_time, R.id.midnight_time};

    @Rule
    public final TestSupport.TimeZoneRule zone = new TestSupport.TimeZoneRule();
    private Application app;
    private SharedPreferences prefs;
    /**
     * This is the longitude at which the saved location's times match the 09:30 clock set in
     * setUp; tests that need another hour work out their own.
     */
    private double longitude;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // 09:30 falls between Fajr and Dhuhr, so the heading names Dhuhr
        longitude = clockAt(9, 30) / 4.0;
        AppUtils.afterMaghrib = false;
    }

    @After
    public void tearDown() {
        AppUtils.afterMaghrib = false;
    }

    private NavigationDrawerActivity start() {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(NavigationDrawerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected line: the Gregorian date in the default format, then in brackets the
     * Hijri date shifted by hijriOffset days.
     */
    private static String dateLine(int hijriOffset) {
        return DateFormat.getDateInstance().format(new Date()) + " ("
                + HijriDateUtils.getHijriDate(Calendar.getInstance(), hijriOffset) + ")";
    }

    @Test
    public void dateLineShowsGregorianAndShiftedHijriDate() {
        // The offset is stored as a string; -2 shifts the Hijri date two days back.
        prefs.edit().putString("adjust_hijri_date", "-2").commit();
        NavigationDrawerActivity activity = start();
        assertEquals(dateLine(-2), text(activity, R.id.hijri_date));
    }

    @Test
    public void hijriDayTurnsAtMaghribAndBackTheNextMorning() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With a 22:00 clock the location is past Maghrib, so the Hijri date runs one day ahead.
        AppUtils.saveLocation(app, 25, clockAt(22, 0) / 4.0, "Karachi");
        assertEquals(dateLine(1), text(start(), R.id.hijri_date));
        // Saving a location at 09:30 and starting again brings the shift back to 0.
        AppUtils.saveLocation(app, 25, clockAt(9, 30) / 4.0, "Karachi");
        assertEquals(dateLine(0), text(start(), R.id.hijri_date));
    }

    @Test
    public void cardShowsSavedLocationsTimesInBothClockForms() throws Exception {
        AppUtils.saveLocation(app, 25, longitude, "Karachi");
        // The expected times come from PrayerTimes for the saved location; false gives the 24-hour
        // form, as the HH:mm parse below relies on.
        List<String> times = new PrayerTimes(app).getTodayTimes(false);
        NavigationDrawerActivity activity = start();
        assertEquals(8, times.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(times.get(i), text(activity, TIME_VIEWS[i]));
            assertEquals(View.VISIBLE, activity.findViewById(TIME_VIEWS[i]).getVisibility());
        }
        assertEquals("Location : Karachi", text(activity, R.id.location_pt));
        // At 09:30 the next prayer is Dhuhr, index 2.
        assertEquals("Dhuhr : " + times.get(2), text(activity, R.id.prayer_times_heading));

        // With 12_hour set, each time is shown as hh:mm a; the expected text comes from reparsing
        // the 24-hour string, so 13:05 becomes 01:05 PM.
        prefs.edit().putBoolean("12_hour", true).commit();
        activity = start();
        SimpleDateFormat h24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat h12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        for (int i = 0; i < 8; i++)
            assertEquals(h12.format(h24.parse(times.get(i))), text(activity, TIME_VIEWS[i]));
        assertEquals("Dhuhr : " + h12.format(h24.parse(times.get(2))), text(activity, R.id.prayer_times_heading));
    }

    @Test
    public void headingNamesFajrBeforeFajrOrAfterMaghribAndMaghribAfterDhuhr() {
        // 2:00 is before Fajr and 22:00 after Maghrib, and both name Fajr; 15:00 lies after Dhuhr
        // and names Maghrib.
        for (int hour : new int[]{2, 15, 22}) {
            AppUtils.saveLocation(app, 25, clockAt(hour, 0) / 4.0, "Karachi");
            List<String> times = new PrayerTimes(app).getTodayTimes(false);
            String expected = hour == 15 ? "Maghrib : " + times.get(5) : "Fajr : " + times.get(0);
            // The hour is the assertion message, so a failure shows which case broke.
            assertEquals(hour + ":00", expected, text(start(), R.id.prayer_times_heading));
        }
    }

    /** The platform geocoder's answer for any position: one address in Karachi. */
    @Implements(Geocoder.class)
    public static class KarachiGeocoder {
        /**
         * Every position maps to one address whose locality is Karachi, and the card shows that
         * locality after Location : .
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Karachi");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = KarachiGeocoder.class)
    public void grantedPermissionTurnsTheLocationFixIntoTheCitysTimes() {
        // AsyncTasks run on the calling thread, so the location lookup finishes inside the calls
        // that start it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The enabled GPS provider returns this fix, stamped with the current time, as its last
        // known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        NavigationDrawerActivity activity = start();
        // Without the permission, the card shows the failure text, hides share, and makes the time
        // views INVISIBLE rather than GONE, so they still take up their space.
        assertEquals("Unable to get location", text(activity, R.id.prayer_times_heading));
        assertEquals(View.GONE, activity.findViewById(R.id.prayer_times_share).getVisibility());
        for (int id : TIME_VIEWS)
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        assertEquals("Permission is not available. Requesting location permission.",
                text(activity, android.support.design.R.id.snackbar_text));
        // The activity requested fine location; its request code is passed back when answering.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // The grant is recorded on the application before the callback, so that permission checks
        // made from the callback succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        // The saved location holds latitude, longitude and city name as strings; a delta of 0
        // requires the coordinates to come back exactly.
        String[] saved = AppUtils.getSavedLocation(app);
        assertEquals(25, Double.parseDouble(saved[0]), 0);
        assertEquals(longitude, Double.parseDouble(saved[1]), 0);
        assertEquals("Karachi", saved[2]);
        assertEquals("Location : Karachi", text(activity, R.id.location_pt));
        List<String> times = new PrayerTimes(app).getTodayTimes(false);
        for (int i = 0; i < 8; i++)
            assertEquals(times.get(i), text(activity, TIME_VIEWS[i]));
        assertEquals("Dhuhr : " + times.get(2), text(activity, R.id.prayer_times_heading));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prayer_times_share).getVisibility());
    }

    @Test
    public void shareSendsDateLocationAndTimesAndSettingsOpensPrefs() {
        AppUtils.saveLocation(app, 25, longitude, "Karachi");
        List<String> times = new PrayerTimes(app).getTodayTimes(false);
        NavigationDrawerActivity activity = start();

        activity.findViewById(R.id.prayer_times_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the date line, the location, one "name : time" line per prayer, and
        // then the app signature after a blank line.
        StringBuilder expected = new StringBuilder(dateLine(0)).append("\nLocation : Karachi\n");
        for (int i = 0; i < 8; i++)
            expected.append(AppUtils.prayerNames[i]).append(" : ").append(times.get(i)).append("\n");
        assertEquals(expected + "\n\nvia \"Shia Companion\"", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.prayer_times_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent leads to a preferences screen that holds the 12_hour preference.
        assertNotNull(Robolectric.buildActivity(PrefsActivity.class, settings).setup().get().findPreference("12_hour"));
    }

    @Test
    public void hijriDialogAddsTheChosenStepToTheAdjustment() {
        prefs.edit().putString("adjust_hijri_date", "-1").commit();
        NavigationDrawerActivity activity = start();
        activity.findViewById(R.id.edit_hijri_pt).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // There are eleven choices, and index 8 is three days ahead.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Adjust 3 days ahead", list.getAdapter().getItem(8).toString());
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        ShadowLooper.idleMainLooper();

        // The chosen step of 3 is added to the saved -1, giving 2, instead of replacing it.
        assertEquals("2", prefs.getString("adjust_hijri_date", null));
        // The date line is redrawn at once with the new shift.
        assertEquals(dateLine(2), text(activity, R.id.hijri_date));
    }
}
