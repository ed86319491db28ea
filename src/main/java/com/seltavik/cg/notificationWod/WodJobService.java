/*
 * Job that JobScheduler runs for the daily notification on Lollipop and later. When
 * show_term_of_the_day_notification is on (default true), it starts WodNotificationTask, cancels
 * this service's pending job, and calls WodAlarmScheduler.schedule() to queue the next day's
 * one-shot job. When the preference is off, nothing is rescheduled, and the daily chain stops
 * until schedule() is called again.
 */
package com.seltavik.cg.notificationWod;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.cg.database.AppHelper;

import java.util.List;

public class WodJobService extends JobService {

    private SharedPreferences prefs;


    @Override
    public boolean onStartJob(JobParameters params) {
        prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        AppHelper.initStoragePaths(this);

        if (prefs.getBoolean("show_term_of_the_day_notification", true)) {
            new WodNotificationTask(getApplicationContext()).execute();
            System.out.println("notification job scheduler in");
            JobScheduler jobScheduler =
                    (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // An exception while listing, cancelling or rescheduling is printed and skips the
            // reschedule, so no further daily job is queued.
            try {
                // Cancels this service's own pending job, leaving the app's other jobs alone, and
                // schedules the next one, whether a job was still pending or not.
                List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
                for (JobInfo job : allPendingJobs) {
                    if (!job.getService().getClassName().equals(WodJobService.class.getName()))
                        continue;
                    int jobId = job.getId();
                    jobScheduler.cancel(jobId);
                    System.out.println("notification jobid cancel"+jobId);
                    break;
                }

                // schedule again this job
                new WodAlarmScheduler(getApplicationContext()).schedule();

            }catch (Exception e){
                System.out.println("notification jobid cancel error"+e);
                e.printStackTrace();
            }
        }

        try {
            // The work was handed to WodNotificationTask, so the job itself ends here. jobFinished
            // with false asks for no retry, and returning false tells the system nothing is still
            // running.
            jobFinished(params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled by the system; the next run
        // depends only on the reschedule in onStartJob.
        return false;
    }
}
