/*
 * On boot completion, re-schedules the word-of-the-day alarm through WodAlarmScheduler when the
 * "show_term_of_the_day_notification" preference is on. Before that, on Lollipop and later, it
 * sets "wod_call_for_first_time". Setting the storage paths through AppHelper and logging the time
 * happen for any action delivered; the scheduling happens only for ACTION_BOOT_COMPLETED.
 */
package com.seltavik.cg.downloadProcess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.notificationWod.WodAlarmScheduler;

import java.util.Calendar;

public class GetBootEventBroadcastReceiver extends BroadcastReceiver {
    private SharedPreferences        prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("notification call from boot complete");
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Storage paths are set up on every call, before the action is checked, so they are ready
        // for code started from this receiver.
        AppHelper.initStoragePaths(context);
        System.out.println("notification show " + prefs.getBoolean("show_term_of_the_day_notification", true));

        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time =&gt; " + calendar.getTime());
        // Calendar.HOUR is the 12-hour field and the fields are not zero-padded, so 14:05:09 is
        // logged as "2:5:9".
        String current = calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        System.out.println(current);

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // A missing preference counts as enabled, so the alarm is scheduled on a fresh
            // install.
            if (prefs.getBoolean("show_term_of_the_day_notification", true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    prefsEditor.putBoolean("wod_call_for_first_time", true);
                    prefsEditor.apply();
                }
                System.out.println();
                new WodAlarmScheduler(context).schedule();
            } else
                System.out.println("Alarm service gets Stopped");
        }
    }
}
