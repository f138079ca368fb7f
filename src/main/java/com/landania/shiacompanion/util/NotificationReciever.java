/*
 * When an alarm fires, shows a notification titled "time : name", built from the intent's id,
 * prayer_name and prayer_time extras, all of which must be present.
 */
package com.landania.shiacompanion.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.showPrayerNotification(context, intent.getExtras().getString("prayer_time") + " : " + intent.getExtras().getString("prayer_name"), "It's time for " + intent.getExtras().getString("prayer_name"), intent.getExtras().getInt("id"));
    }
}
