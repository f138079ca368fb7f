/*
 * Checks the rules behind the prayer-times card and the date line. PrayerTimes.getTodayTimes
 * returns "HH:mm" strings: the first seven follow AppUtils.prayerNames, with Fajr at 0, sunrise at
 * 1, Dhuhr at 2, sunset at 4 and Isha at 6, and midnight is at index 7. Each call builds a new
 * PrayerTimes after the location is stored with AppUtils.saveLocation, the options are set in the
 * default shared preferences and the time zone is set. The tests cover per-prayer offsets, the dst
 * hour, midnight, the high-latitude methods, the roll-over to tomorrow in getNextFiveTimes, and
 * Hijri dates with a day offset.
 */
package com.landania.shiacompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.HijriDateUtils;
import com.landania.shiacompanion.util.PrayerTimes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The rules under the prayer-times card and the date line: PrayerTimes and HijriDateUtils. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesRulesTest {

    /**
     * Held as a rule because the tests change the default time zone through useZone and
     * TimeZone.setDefault.
     */
    @Rule
    public final TestSupport.TimeZoneRule zone = new TestSupport.TimeZoneRule();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private List<String> today() {
        // A new instance each time picks up the latest location, preferences and zone.
        return new PrayerTimes(app).getTodayTimes(false);
    }

    private static int minutes(String hhmm) {
        // Minutes since midnight from "HH:mm", e.g. "05:30" gives 330; it assumes two-digit hours.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    @Test
    public void adjustPreferencesMoveTheirTimeAndMidnightIsHalfwayFromSunsetToFajr() {
        // useZone takes a UTC offset in minutes; 0 is UTC.
        TestSupport.useZone(0);
        AppUtils.saveLocation(app, 25, 0, "Accra");
        List<String> plain = today();
        // Offsets are stored as strings: " -5 " with its spaces is accepted, while "x" is not and
        // leaves Asr unshifted.
        prefs.edit().putString("adjust_Fajr", "10").putString("adjust_Dhuhr", " -5 ")
                .putString("adjust_Asr", "x").putString("adjust_Isha", "7").commit();
        List<String> adjusted = today();
        prefs.edit().putString("dst", "1").commit();
        List<String> dst = today();

        // Expected shift in minutes for each index; indexes 1, 4 and 5 have no offset set, and
        // Asr's "x" counts as 0.
        int[] shift = {10, 0, -5, 0, 0, 0, 7};
        for (int i = 0; i < 7; i++)
            assertEquals(AppUtils.prayerNames[i], minutes(plain.get(i)) + shift[i], minutes(adjusted.get(i)));
        // An unreadable offset is rewritten to "0".
        assertEquals("an unreadable offset is reset", "0", prefs.getString("adjust_Asr", null));
        for (List<String> times : List.of(plain, adjusted))
            assertEquals((minutes(times.get(4)) + minutes(times.get(0)) + 1440) / 2 % 1440, minutes(times.get(7)));
        for (int i = 0; i < 8; i++)
            assertEquals((minutes(adjusted.get(i)) + 60) % 1440, minutes(dst.get(i)));
    }

    @Test
    public void highLatitudeMethodsPutFajrAndIshaAtTheirPortionOfTheNight() {
        // Solar midnight shows as 03:00 here, so "00:00" can only be the text of a time that does not exist.
        TestSupport.useZone(0);
        double longitude = -45;
        // A place where the sun rises and sets today but never gets 14 degrees below the horizon.
        double latitude = 0;
        // Tries northern and southern latitudes in turn until Fajr and Isha read "00:00" while
        // sunrise and sunset are real times; which one fits depends on the day the test runs.
        for (double lat : new double[]{56, 60, 64, 68, 72, 76, 80, 84, -56, -60, -64, -68, -72, -76, -80, -84}) {
            AppUtils.saveLocation(app, lat, longitude, "North");
            List<String> times = today();
            if (times.get(0).equals("00:00") && times.get(6).equals("00:00")
                    && !times.get(1).equals("00:00") && !times.get(4).equals("00:00")) {
                latitude = lat;
                break;
            }
        }
        assertTrue(latitude != 0);

        // methods 1..3: half the night, a seventh of it, angle / 60 of it (Fajr 16, Isha 14 degrees)
        double[][] portions = {{0.5, 0.5}, {1 / 7.0, 1 / 7.0}, {16 / 60.0, 14 / 60.0}};
        for (int method = 1; method <= 3; method++) {
            prefs.edit().putString("adjusting_methods", String.valueOf(method)).commit();
            List<String> times = today();
            int sunrise = minutes(times.get(1)), sunset = minutes(times.get(4));
            // Night length from sunset to sunrise across 00:00: sunset 21:00 (1260) and sunrise
            // 03:00 (180) give floorMod(-1080, 1440) = 360.
            int night = Math.floorMod(sunrise - sunset, 1440);
            // With a 360-minute night and method 2, Fajr = round(180 - 360 / 7) = 129, i.e. 02:09.
            int fajr = (int) Math.round(sunrise - portions[method - 1][0] * night);
            int isha = (int) Math.round(sunset + portions[method - 1][1] * night);
            // Adding 720, taking floorMod and subtracting 720 maps the difference into -720..719,
            // so 23:59 and 00:00 are one minute apart; one minute of rounding is allowed.
            assertTrue(method + " fajr " + times, Math.abs(Math.floorMod(minutes(times.get(0)) - fajr + 720, 1440) - 720) <= 1);
            assertTrue(method + " isha " + times, Math.abs(Math.floorMod(minutes(times.get(6)) - isha + 720, 1440) - 720) <= 1);
        }
    }

    @Test
    public void nextFiveTimesTakeTomorrowsTimeForPassedPrayers() {
        // At 12:45 Fajr, Sunrise and Dhuhr have passed and Asr to Isha are still to come. The same clock in a
        // zone a day ahead is tomorrow there, so getTodayTimes in that zone gives tomorrow's times.
        int offset = TestSupport.clockAt(12, 45);
        // The two zones are a whole day apart: an offset of 120 gives -1320 and +120, the same
        // 12:45 on consecutive dates.
        int todayZone = offset >= 0 ? offset - 1440 : offset;
        List<String> todays = null, tomorrows = null;
        // a place where both groups change from today to tomorrow, so the test tells them apart
        int lat = 20;
        for (; lat <= 55; lat++) {
            AppUtils.saveLocation(app, lat, offset / 4.0, "Somewhere");
            TestSupport.useZone(todayZone + 1440);
            tomorrows = today();
            TestSupport.useZone(todayZone);
            todays = today();
            // Stops at the first latitude where both Fajr to Dhuhr and Asr to Isha differ between
            // the two days.
            if (!todays.subList(0, 3).equals(tomorrows.subList(0, 3)) && !todays.subList(3, 7).equals(tomorrows.subList(3, 7)))
                break;
        }
        assertTrue(lat <= 55);
        // Passed prayers take tomorrow's times, while Asr, Maghrib, Isha and midnight (indexes 3
        // to 7) keep today's.
        List<String> expected = new ArrayList<>(tomorrows.subList(0, 3));
        expected.addAll(todays.subList(3, 8));
        assertEquals(expected, new PrayerTimes(app).getNextFiveTimes(false));

        // in a zone with daylight saving the alarms keep the card's times ("dst" 0)
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        // Only midnight is compared here.
        assertEquals(today().get(7), new PrayerTimes(app).getNextFiveTimes(false).get(7));
    }

    @Test
    public void hijriDatesMatchThePublishedTabularCalendarAndShiftByTheOffset() {
        // Reingold & Dershowitz, Calendrical Calculations, sample dates (arithmetic Islamic calendar),
        // and 1 Muharram 1400 = 21 November 1979.
        assertEquals("6 Dhu al-Hijjah 1364", HijriDateUtils.getHijriDate(new GregorianCalendar(1945, 10, 12), 0));
        assertEquals("12 Shawwal 1460", HijriDateUtils.getHijriDate(new GregorianCalendar(2038, 10, 10), 0));
        assertEquals("5 Rabi al-Awwal 1518", HijriDateUtils.getHijriDate(new GregorianCalendar(2094, 6, 18), 0));
        assertEquals("1 Muharram 1400", HijriDateUtils.getHijriDate(new GregorianCalendar(1979, 10, 21), 0));
        // The date key is "day-month" with no padding, with 12 for Dhu al-Hijjah.
        assertEquals("6-12", HijriDateUtils.getHijriDateKey(new GregorianCalendar(1945, 10, 12), 0));

        Calendar day = new GregorianCalendar(1979, 10, 21);
        // The offset is in days: -1 steps back over the year boundary, and 9 moves ahead within
        // Muharram.
        assertEquals("29 Dhu al-Hijjah 1399", HijriDateUtils.getHijriDate(day, -1));
        assertEquals("10 Muharram 1400", HijriDateUtils.getHijriDate(day, 9));
        assertEquals("10-1", HijriDateUtils.getHijriDateKey(day, 9));
        // The calendar passed in is left unchanged.
        assertEquals(new GregorianCalendar(1979, 10, 21), day);
    }
}
