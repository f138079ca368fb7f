/*
 * Robolectric tests of the prayer-alarm path from the drawer's alarm icons through AlarmReceiver's
 * scheduling to the posted notification. The icons and AlarmReceiver share the per-prayer
 * "<name>_notification" flags in the "MySP" preferences. AlarmReceiver turns the enabled flags
 * into exact alarms for NotificationReciever and rearms itself a day later. A fired
 * NotificationReciever alarm posts a notification whose channel sound follows the Settings
 * preferences. fireAlarmReceiverAt10 does the shared setup, and alarmsFor tells alarms apart only
 * by their receiver class.
 */
package com.landania.shiacompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.util.AlarmReceiver;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.NotificationReciever;
import com.landania.shiacompanion.util.PrayerTimes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The eight alarm icons, AlarmReceiver's daily scheduling and the prayer notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Order must match AppUtils.prayerNames, since the first test pairs ICONS[i] with
     * prayerNames[i] to find its preference key.
     */
    private static final int[] ICONS = {R.id.fajr_notification, R.id.sunrise_notification, R.id.dhuhr_notification,
            R.id.asr_notification, R.id.sunset_notification, R.id.maghrib_notification, R.id.isha_notification,
            R.id.midnight_notification};

    @Rule
    public final TestSupport.TimeZoneRule zone = new TestSupport.TimeZoneRule();
    private Application app;
    private SharedPreferences mySp;
    /**
     * Robolectric's record of the AlarmManager, read for scheduled alarms and used to fire them.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mySp = app.getSharedPreferences("MySP", Context.MODE_PRIVATE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        // A match is by the class name of the component in the PendingIntent's saved intent, so
        // alarms for other receivers are ignored.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                found.add(alarm);
        return found;
    }

    private static int iconOf(ImageView view) {
        // Compares drawables by the resource id they were created from, which Robolectric's shadow
        // records.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * At a clock of 10:00, saves a place whose Dhuhr falls at 12:xx (its solar noon is near 12:30), turns on
     * the given prayers' alarms and fires AlarmReceiver as AppUtils schedules it. Returns the times it used.
     */
    private List<String> fireAlarmReceiverAt10(String... prayers) {
        int offset = TestSupport.clockAt(10, 0);
        // Subtracting 7.5 degrees of longitude moves the place west and its solar noon 30 minutes
        // later, at four minutes per degree.
        AppUtils.saveLocation(app, 25, offset / 4.0 - 7.5, "Karachi");
        // Flags are committed before scheduling, so AlarmReceiver sees them when it fires.
        for (String prayer : prayers)
            mySp.edit().putBoolean(prayer + "_notification", true).commit();
        AppUtils.scheduleAlarm(app, true);
        // Fires the AlarmReceiver alarm at once instead of waiting for its trigger time.
        alarms.fireAlarm(alarmsFor(AlarmReceiver.class).get(0));
        // Runs any work queued on the main looper, so its effects are visible before returning.
        ShadowLooper.idleMainLooper();
        // Times are recomputed as the app computes them, giving the "HH:mm" strings the assertions
        // compare against, in prayerNames order.
        return new PrayerTimes(app).getNextFiveTimes(false);
    }

    @Test
    public void alarmIconsToggleTheirPrayerAndReschedule() {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Lets the activity's startup work finish, including its first scheduling.
        ShadowLooper.idleMainLooper();
        // Moves elapsed time on by an hour, so a rescheduled alarm's trigger time differs from the
        // one set at startup.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        for (int i = 0; i < ICONS.length; i++) {
            ImageView icon = activity.findViewById(ICONS[i]);
            assertEquals(R.drawable.ic_alarm_off_black_24dp, iconOf(icon));
            icon.performClick();
            assertTrue(mySp.getBoolean(AppUtils.prayerNames[i].toLowerCase() + "_notification", false));
            assertEquals(R.drawable.ic_alarm_on_black_24dp, iconOf(icon));
        }
        ImageView fajr = activity.findViewById(R.id.fajr_notification);
        fajr.performClick();
        assertFalse(mySp.getBoolean("fajr_notification", true));
        assertEquals(R.drawable.ic_alarm_off_black_24dp, iconOf(fajr));

        // rescheduled: the one AlarmReceiver alarm is due now, not at the start an hour ago
        List<ScheduledAlarm> receiver = alarmsFor(AlarmReceiver.class);
        // One alarm, not two, shows that the click replaced the startup alarm rather than adding
        // another.
        assertEquals(1, receiver.size());
        assertEquals(SystemClock.elapsedRealtime(), receiver.get(0).triggerAtTime);
    }

    @Test
    public void alarmReceiverSetsOneExactAlarmPerEnabledPrayerAndRearmsForTomorrow() {
        // Asr is stored as off, to show that an explicit false adds no alarm; only the two enabled
        // prayers should be scheduled.
        mySp.edit().putBoolean("asr_notification", false).commit();
        List<String> times = fireAlarmReceiverAt10("fajr", "dhuhr");
        // Index 2 is Dhuhr; the "12:" check confirms the location put it after the 10:00 clock, so
        // it is still due today.
        assertTrue(times.get(2).startsWith("12:"));

        List<ScheduledAlarm> prayerAlarms = alarmsFor(NotificationReciever.class);
        assertEquals(2, prayerAlarms.size());
        for (ScheduledAlarm alarm : prayerAlarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            int i = intent.getIntExtra("id", -1);
            // The request code equals the prayer id, so each prayer gets its own PendingIntent and
            // one cannot replace another.
            assertEquals(i, shadowOf(alarm.operation).getRequestCode());
            assertEquals(i == 0 ? "Fajr" : "Dhuhr", intent.getStringExtra("prayer_name"));
            assertEquals(times.get(i), intent.getStringExtra("prayer_time"));
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
            // the next time the clock shows it: tomorrow for Fajr (passed at 10:00), today for Dhuhr
            Calendar at = Calendar.getInstance();
            // The "HH:mm" text is split at fixed positions: characters 0-1 are the hour and 3
            // onward the minutes.
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times.get(i).substring(0, 2)));
            at.set(Calendar.MINUTE, Integer.parseInt(times.get(i).substring(3)));
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            if (i == 0)
                at.add(Calendar.DAY_OF_MONTH, 1);
            // The prayer time doubles as the failure message.
            assertEquals(times.get(i), at.getTimeInMillis(), alarm.triggerAtTime);
        }

        List<ScheduledAlarm> receiver = alarmsFor(AlarmReceiver.class);
        assertEquals(1, receiver.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, receiver.get(0).type);
        // Rearmed 86,400,000 ms, one day, after the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000, receiver.get(0).triggerAtTime);
    }

    @Test
    public void firedPrayerAlarmPostsTheNotificationThatOpensTheApp() throws PendingIntent.CanceledException {
        List<String> times = fireAlarmReceiverAt10("dhuhr");
        // Only Dhuhr is enabled, so the single NotificationReciever alarm is Dhuhr's.
        ScheduledAlarm dhuhr = alarmsFor(NotificationReciever.class).get(0);
        alarms.fireAlarm(dhuhr);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The default channel sound is the app's raw call_to_prayer resource, addressed by an
        // android.resource URI.
        Uri callToPrayer = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.call_to_prayer);
        assertEquals(callToPrayer, manager.getNotificationChannel(notification.getChannelId()).getSound());
        // The title is the time, then " : ", then the prayer name, e.g. "12:xx : Dhuhr".
        assertEquals(times.get(2) + " : Dhuhr", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It's time for Dhuhr", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent does what a tap on the notification does.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), opened.getComponent().getClassName());

        // a sound picked in Settings afterwards is the one the next notification's channel plays
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // With azaan_app_default set to true, custom_azaan is the sound the test expects the next
        // channel to use.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("azaan_app_default", true)
                .putString("custom_azaan", picked.toString()).commit();
        // Resends the same Dhuhr alarm's intent, as if it fired a second time.
        dhuhr.operation.send();
        ShadowLooper.idleMainLooper();
        notification = notifications.getAllNotifications().get(0);
        assertEquals(picked, manager.getNotificationChannel(notification.getChannelId()).getSound());
        // A count of 1 shows the change of sound left a single channel, not an old one beside a
        // new one.
        assertEquals(1, manager.getNotificationChannels().size());
    }
}
