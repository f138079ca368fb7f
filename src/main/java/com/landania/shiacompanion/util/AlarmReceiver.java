/*
 * Schedules one exact wake-up alarm for each enabled prayer among the upcoming times, and each
 * alarm is delivered to NotificationReciever. First it cancels any alarms under request codes 0 to
 * n-1. Then, for each enabled index, it parses the time string in 12- or 24-hour form, following
 * the "12_hour" preference. It sets the alarm for today, or for tomorrow if that time has already
 * passed. Last, it sets alarm_state to true and calls AppUtils.rescheduleAlarm.
 */
package com.landania.shiacompanion.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrayerTimes prayerTimes = new PrayerTimes(context);
        // Each list index i serves as both the request code and the index into
        // AppUtils.prayerNames, so prayerNames needs at least timeList.size() entries.
        ArrayList<String> timeList = prayerTimes.getNextFiveTimes(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("12_hour", false));


        if(timeList == null){
            AppUtils.log("hash map is null");
            return;
        }

        for(int i = 0; i < timeList.size(); i++){
            Intent myIntent = new Intent(context, NotificationReciever.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_NO_CREATE returns null when no pending intent with this request code exists.
            // Intent matching ignores extras, so this bare intent finds the ones scheduled below
            // with extras.
            PendingIntent existingAlarm = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_NO_CREATE);
            if(existingAlarm != null){
                alarmManager.cancel(existingAlarm);
            }
        }

        boolean is12Hour = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("12_hour", false);
        // This one variable is reused from one prayer to the next.
        Date date = new Date();
        for(int i = 0; i < timeList.size(); i++){
            //check if current alarms for this prayer time are enabled
            if(context.getSharedPreferences("MySP", Context.MODE_PRIVATE).contains(AppUtils.prayerNames[i].toLowerCase() + "_notification")){
                // A missing key and a false value both skip the prayer, so only an explicit true
                // gets it scheduled.
                if(!context.getSharedPreferences("MySP", Context.MODE_PRIVATE).getBoolean(AppUtils.prayerNames[i].toLowerCase() + "_notification", false)){
                    continue;
                }
            }
            else{
                continue;
            }

            // on a parse failure the previous time is kept
            if(is12Hour){
                // For example, "01:05 PM" gives hour 13 and minute 5.
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                try {
                    date = dateFormat.parse(timeList.get(i));
                } catch (ParseException e) {
                }
            }
            else{
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                try {
                    date = dateFormat.parse(timeList.get(i));
                } catch (ParseException e) {
                }
            }


            Intent myIntent = new Intent(context, NotificationReciever.class);
            myIntent.putExtra("id", i);
            myIntent.putExtra("prayer_name", AppUtils.prayerNames[i]);
            myIntent.putExtra("prayer_time", timeList.get(i));
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent under this code, so the new
            // extras take effect.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);



            Calendar calendar = Calendar.getInstance();
            // Only the hour and minute come from the parsed value, and the calendar day comes from
            // now.
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.MINUTE, date.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);


            Calendar calendarNextDay = Calendar.getInstance();
            calendarNextDay.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendarNextDay.set(Calendar.MINUTE, date.getMinutes());
            calendarNextDay.set(Calendar.SECOND, 0);
            calendarNextDay.set(Calendar.MILLISECOND, 0);
            calendarNextDay.add(Calendar.DAY_OF_MONTH, 1);

            assert alarmManager != null;
            // Example at 14:30: "18:10" is set for today, while "13:05" has already passed today,
            // so it goes to 13:05 tomorrow.
            if(calendar.getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    // From KitKat, set() may be delayed by batching, so setExact is used to keep
                    // the notification on the minute.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
            else if(calendarNextDay.getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()){
                //schedule for next day with date advanced by one
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendarNextDay.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarNextDay.getTimeInMillis(), pendingIntent);
                }
            }
            else{
                AppUtils.log("onReceive: not scheduling" + AppUtils.prayerNames[i]);
            }

            AppUtils.log("size id " + timeList.size() + " i is " + i);



        }

        for(int i = 0; i < timeList.size(); i++){

            Intent myIntent = new Intent(context, NotificationReciever.class);
            PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_NO_CREATE);

        }
        // This is written even when no prayer was enabled and nothing was scheduled.
        context.getSharedPreferences("MySP", Context.MODE_PRIVATE).edit().putBoolean("alarm_state", true).apply();
        AppUtils.log("Prayer times set for the day");
        AppUtils.rescheduleAlarm(context, false);
    }
}
