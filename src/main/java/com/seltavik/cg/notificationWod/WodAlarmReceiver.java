/*
 * Alarm target that, below Lollipop, posts the daily notification by starting WodNotificationTask
 * when show_term_of_the_day_notification is on (default true). On Lollipop and later,
 * WodAlarmScheduler uses JobScheduler instead, so a delivery here only cancels the alarm and a
 * leftover repeating alarm stops.
 */
package com.seltavik.cg.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.seltavik.cg.database.AppHelper;

public class WodAlarmReceiver extends BroadcastReceiver {

    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        AppHelper.initStoragePaths(context);

        System.out.println("notification alarm manager in ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int alarmId = intent.getExtras().getInt("alarmId");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent broadcastIntent = new Intent(context, WodAlarmReceiver.class);
            // PendingIntent matching ignores extras. This intent, with the same target and the
            // request code taken from the alarmId extra, therefore matches the alarm the scheduler
            // set and cancels it.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(alarmIntent);
        }else {

            if (prefs.getBoolean("show_term_of_the_day_notification", true)) {
                new WodNotificationTask(context).execute();
            }
        }


    }

}
