/*
 * Arranges the daily notification at the time of day held in preferences (hour default 7, minute
 * default 0). On Lollipop and later, schedule() uses JobScheduler, which runs WodJobService once
 * and relies on that service calling schedule() again. Below Lollipop it uses AlarmManager, which
 * repeats daily into WodAlarmReceiver. Either path cancels instead of scheduling when
 * show_term_of_the_day_notification is off.
 */
package com.seltavik.cg.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

public class WodAlarmScheduler {

    private Context context;
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * One day in milliseconds, 86,400,000, which fits in an int for getIntervalMillis.
     */
    private final long intervalMillis = (long) (24 * AlarmManager.INTERVAL_HOUR);

    public WodAlarmScheduler(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public void schedule() {
        // Every call delays until the configured time of day, the next one still ahead.
        if(prefs.getBoolean("wod_call_for_first_time", true)){
            // Only records that a first call happened; nothing in this class reads the flag
            // afterwards.
            prefsEditor.putBoolean("wod_call_for_first_time", false);
            prefsEditor.apply();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob();
        } else {
            scheduleAlarm();
        }
    }

    private void scheduleAlarm() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int alarmId = 1990;
        Intent receiverIntent = new Intent(context, WodAlarmReceiver.class);
        receiverIntent.putExtra("alarmId", alarmId);
        // Request code 1990 identifies this alarm, and WodAlarmReceiver rebuilds a matching
        // PendingIntent from the alarmId extra to cancel it.
        alarmIntent = PendingIntent.getBroadcast(context, alarmId, receiverIntent, 0);
        if(prefs.getBoolean("show_term_of_the_day_notification", true) == false) {
            alarmManager.cancel(alarmIntent);
        }else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("wod_set_time_in_hours", 7));
            calendar.set(Calendar.MINUTE, prefs.getInt("wod_set_time_in_min", 0));
            calendar.set(Calendar.SECOND, 0);

            // If today's set time has passed, start tomorrow. For example, at 09:15 with a 07:00
            // setting, the first alarm fires tomorrow at 07:00.
            if(System.currentTimeMillis() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // RTC alarms do not wake the device, so a delivery due while it sleeps waits until it
            // wakes.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), getIntervalMillis(), alarmIntent);
            System.out.println(" notification alarm manager");
        }
    }

    private void scheduleJob() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName serviceName = new ComponentName(context, WodJobService.class);
        // Fixed job id 1991. Scheduling again with the same id replaces the pending job, and the
        // disable branch cancels by this id.
        JobInfo.Builder builder = new JobInfo.Builder(1991, serviceName);

        long delayMillis = computeDelayMillis();


        if(prefs.getBoolean("show_term_of_the_day_notification", true) == false) {
                if(jobScheduler != null) {
                    jobScheduler.cancel(1991);
                    System.out.println("notification job scheduler chancel ");
                }
        }else {

            builder.setMinimumLatency(delayMillis);
            // The job may run no earlier than the delay and is forced to run within two minutes
            // (120,000 ms) after it.
            builder.setOverrideDeadline(2 * 60 * 1000 + delayMillis);

            JobInfo jobInfo = builder.build();
            System.out.println("notification job scheduler " + jobInfo.getId() + "-" + delayMillis);
            jobScheduler.schedule(jobInfo);
        }
    }

    private long computeDelayMillis() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("wod_set_time_in_hours", 7));
        calendar.set(Calendar.MINUTE, prefs.getInt("wod_set_time_in_min", 0));
        calendar.set(Calendar.SECOND, 0);

        if(System.currentTimeMillis() > calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }



        // Worked example: with a 07:00 setting and the time now 20:30, the target is tomorrow at
        // 07:00, so the delay is 10.5 h, or 37,800,000 ms.
        long delayMillis = calendar.getTimeInMillis() - System.currentTimeMillis();
        System.out.println("Date: " + calendar.getTime()+" -- " +calendar.getTimeInMillis() + "--" + System.currentTimeMillis() + " diff " + delayMillis);

        return delayMillis;
    }


    private int getIntervalMillis() {
        return (int) intervalMillis;
    }
}
