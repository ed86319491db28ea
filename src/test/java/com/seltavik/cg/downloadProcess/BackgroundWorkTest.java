/*
 * Tests the app's background work. ZipExtractTask unpacks image and audio packs into the cache and
 * records success or failure in the myPref preferences. The daily notification job, id 1991, is
 * set by WodAlarmScheduler and re-armed at boot, and its tap leads to a term's detail screen. Push
 * messages carry update data that FcmUpdateDbIntentService writes into the content database.
 * runQueuedWork runs JobIntentService work by checking that a pending job names the service and
 * then calling onHandleWork by reflection.
 */
package com.seltavik.cg.downloadProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.HomeScreenFlyerActivity;
import com.seltavik.cg.contribute.PackDownloadDialog;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.PackItem;
import com.seltavik.cg.notificationFcm.FcmMessagingService;
import com.seltavik.cg.notificationFcm.FcmUpdateDbIntentService;
import com.seltavik.cg.notificationWod.WodAlarmScheduler;
import com.seltavik.cg.notificationWod.WodGenerateNotificationService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An image pack unpacked and marked downloaded, the daily notification scheduled, and a push message applied. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * Context from TestData.install, whose myPref preferences and system services the code under
     * test reads.
     */
    private Context context;

    @Before
    public void data() throws Exception {
        context = TestData.install();
    }

    /** Runs, as the job would, the work queued for a JobIntentService (whose queue the scheduler's shadow does not show). */
    private static void runQueuedWork(JobScheduler jobs, Class<? extends JobIntentService> service, Intent work) throws Exception {
        // Any pending job whose service class matches counts; otherwise the assert fails with the
        // service's name.
        boolean queued = false;
        for (JobInfo job : jobs.getAllPendingJobs())
            queued |= job.getService().getClassName().equals(service.getName());
        assertTrue(service.getSimpleName() + " has no queued work", queued);
        // The service is created first so onHandleWork runs with its context set up; the method is
        // protected, hence setAccessible.
        JobIntentService instance = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // invoke wraps any exception from the work in an InvocationTargetException, which the
        // throws clause passes on.
        handle.invoke(instance, work);
    }

    @Test
    public void aDownloadedImagePackIsUnpackedAndMarkedDownloaded() throws Exception {
        // The pack lies in the external files directory under the name that the preferences give
        // as downloadingItemDbName.
        File zip = new File(context.getExternalFilesDir(null), "places_images.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A top-level file, a directory entry and a nested file cover both flat and nested
            // paths.
            out.putNextEntry(new ZipEntry("signal_hill.png"));
            out.write(new byte[] { 1, 2, 3 });
            out.putNextEntry(new ZipEntry("flags/"));
            out.putNextEntry(new ZipEntry("flags/south_africa.png"));
            out.write(new byte[] { 4, 5 });
        }
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("isImage", true)
                .putString("downloadingItemDbName", "places_images.zip").putString("downloadingItemId", "Places images").commit();
        // The static selection is reset to an empty list before the task runs.
        PackDownloadDialog.selectedPacks = new ArrayList<>();
        new ZipExtractTask(context, zip.getPath()).execute();
        // is_extracting defaults to true here, so an unset flag keeps the wait going until the
        // task clears it.
        AppRunner.waitFor(() -> new File(AppState.cachePath + "category/signal_hill.png").exists()
                && !context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("is_extracting", true));
        assertTrue(new File(AppState.cachePath + "category/signal_hill.png").exists());
        // The nested file keeps its folder under category/ and its 2 bytes.
        assertEquals(2, new File(AppState.cachePath + "category/flags/south_africa.png").length());
        // The pack row is found by its file name and must be marked downloaded.
        boolean marked = false;
        for (PackItem pack : GuideDataProvider.getInstance().getInappPackages())
            marked |= pack.getDbName().equals("places_images.zip") && pack.isDownloaded();
        assertTrue(marked);
        // After a successful extraction the zip is gone.
        assertFalse(zip.exists());
    }

    @Test
    public void theDailyNotificationIsScheduledAndItsTapOpensTheTerm() throws Exception {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The push registration's job, as SplashScreen queues it (JobIntentService keeps the scheduler of an earlier test).
        jobs.schedule(new JobInfo.Builder(1001, new android.content.ComponentName(context,
                com.seltavik.cg.notificationFcm.FcmRegistrationIntentService.class)).setOverrideDeadline(0).build());
        // Schedules the daily job, expected below under id 1991.
        new WodAlarmScheduler(context).schedule();

        // Runs the daily job as the scheduler would, with null parameters.
        Robolectric.buildService(com.seltavik.cg.notificationWod.WodJobService.class).create().get()
                .onStartJob(null);
        ArrayList<Integer> pending = new ArrayList<>();
        for (JobInfo job : jobs.getAllPendingJobs())
            pending.add(job.getId());
        // The pending ids go into the message, so a failure shows which jobs were left.
        assertTrue("the daily job runs again, the push registration's is left: " + pending, pending.contains(1991) && pending.contains(1001));
        // The job's run should have queued notification work, which runQueuedWork runs with an
        // empty intent.
        runQueuedWork(jobs, WodGenerateNotificationService.class, new Intent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRunner.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The intent saved in the notification's PendingIntent is what a tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        AppState.currentIndex = 0;
        AppRunner.online();
        AppRunner.providers();
        // With the index reset, online state and providers in place, the tap intent is followed
        // until ActivityHomeNew starts, within 30000 ms.
        AppRunner.runUntil(tap, ActivityHomeNew.class, 30000);
        Intent term = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Flyer screens started on the way are skipped, so the next started activity should be a
        // detail screen.
        while (term != null && term.getComponent().getClassName().equals(HomeScreenFlyerActivity.class.getName()))
            term = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(term.getComponent().getClassName(), term.getComponent().getClassName().contains("Detail"));
        // The defaults -1 and -2 differ, so a term_id missing on either side fails the equality.
        assertEquals(tap.getIntExtra("term_id", -1), term.getIntExtra("term_id", -2));

        // The job that runs is no longer pending: the next one is set all the same
        jobs.cancel(1991);
        Robolectric.buildService(com.seltavik.cg.notificationWod.WodJobService.class).create().get().onStartJob(null);
        assertEquals(1991, jobs.getPendingJob(1991).getId());
    }

    /**
     * The chosen time is two hours ahead of now, wrapping past midnight with % 24, and
     * wod_call_for_first_time is false.
     */
    @Test
    public void theDailyNotificationWaitsForTheChosenTimeAtEverySchedule() {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        java.util.Calendar now = java.util.Calendar.getInstance();
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("wod_call_for_first_time", false)
                .putInt("wod_set_time_in_hours", (now.get(java.util.Calendar.HOUR_OF_DAY) + 2) % 24)
                .putInt("wod_set_time_in_min", now.get(java.util.Calendar.MINUTE)).commit();
        new WodAlarmScheduler(context).schedule();
        // The wait must be over one hour and at most two: at 10:30:20 the chosen time is 12:30, a
        // wait of 1 h 59 min 40 s.
        long wait = jobs.getPendingJob(1991).getMinLatencyMillis();
        assertTrue("waits " + wait, wait > 60 * 60 * 1000 && wait <= 2 * 60 * 60 * 1000);
    }

    @Test
    public void aBrokenPackCountsAFailureAndIsRetriedAtTheNextStart() throws Exception {
        // The entry holds 4096 zero bytes, so its data runs past the 60-byte cut below.
        File zip = new File(context.getExternalFilesDir(null), "food_images.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("bobotie.png"));
            out.write(new byte[4096]);
        }
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 60)); // cut short inside the entry
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Unlike the first pack test, downloadedFilePath is set, so a later start has the file to
        // try again.
        prefs.edit().putBoolean("isImage", true).putString("downloadingItemDbName", "food_images.zip")
                .putString("downloadingItemId", "Food images").putString("downloadedFilePath", zip.getPath()).commit();
        new ZipExtractTask(context, zip.getPath()).execute();
        // One failed extraction sets the counter to 1 and the retry flag, and the zip is kept.
        AppRunner.waitFor(() -> prefs.getInt("extraction_fail_counter", 0) == 1);
        assertTrue(prefs.getBoolean("retry_extraction_on_splash", false));
        assertTrue(zip.exists());

        AppState.currentIndex = 0;
        AppRunner.online();
        AppRunner.providers();
        // Starting the app from its launcher intent runs the retry, which fails again and raises
        // the counter to 2.
        AppRunner.runUntil(AppRunner.launcherIntent(), ActivityHomeNew.class, 30000);
        AppRunner.waitFor(() -> prefs.getInt("extraction_fail_counter", 0) == 2);
        assertEquals(2, prefs.getInt("extraction_fail_counter", 0));
    }

    @Test
    public void aPackWithADamagedEntryCountsAFailure() throws Exception {
        File zip = new File(context.getExternalFilesDir(null), "food_images.zip");
        // STORED means no compression, so the data bytes sit in the file as written; a stored
        // entry needs its size and CRC set before putNextEntry.
        ZipEntry image = new ZipEntry("bobotie.png");
        image.setMethod(ZipEntry.STORED);
        byte[] pixels = "bobotie pixels".getBytes("US-ASCII");
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(pixels);
        image.setSize(pixels.length);
        image.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(image);
            out.write(pixels);
        }
        // The entry name contains no "pixels", so the first match in the file lies in the entry's
        // data.
        byte[] bytes = Files.readAllBytes(zip.toPath());
        bytes[new String(bytes, "ISO-8859-1").indexOf("pixels")] ^= 1; // the entry's data no longer matches its checksum
        Files.write(zip.toPath(), bytes);
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isImage", true).putString("downloadingItemDbName", "food_images.zip")
                .putString("downloadingItemId", "Food images").commit();
        new ZipExtractTask(context, zip.getPath()).execute();
        // The checksum mismatch counts one failure, and the zip is kept.
        AppRunner.waitFor(() -> prefs.getInt("extraction_fail_counter", 0) == 1);
        assertEquals(1, prefs.getInt("extraction_fail_counter", 0));
        assertTrue(zip.exists());
    }

    @Test
    public void anAudioPackIsMarkedAsTheOneExtractedWhenTheNextDownloadHasBegun() throws Exception {
        File zip = new File(context.getExternalFilesDir(null), "afrikaans.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("hallo"));
            out.write(new byte[] { 1, 2, 3 });
        }
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // isImage false makes this an audio pack, and the pack name is afrikaans when the task is
        // built.
        prefs.edit().putBoolean("isImage", false).putString("downloadingItemDbName", "afrikaans").commit();
        ZipExtractTask extraction = new ZipExtractTask(context, zip.getPath());
        // The name changes to french after construction but before execute; the set must still
        // name afrikaans.
        prefs.edit().putString("downloadingItemDbName", "french").commit();
        extraction.execute();
        AppRunner.waitFor(() -> prefs.getBoolean("audio_pack_downloaded", false));
        // settle gives the downloaded_audio_packs set time to be written after the flag.
        AppRunner.settle(200);
        assertEquals(java.util.Set.of("afrikaans"), prefs.getStringSet("downloaded_audio_packs", null));
    }

    @Test
    public void bootReArmsTheDailyNotificationUnlessItIsTurnedOff() throws Exception {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With the notification turned off, boot must leave no job pending; idle runs the
        // broadcast on the main looper.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("show_term_of_the_day_notification", false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // With it turned on, boot schedules job 1991.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("show_term_of_the_day_notification", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1991, jobs.getAllPendingJobs().get(0).getId());
    }

    @Test
    public void aPushMessageUpdatesAnEntityAndNotifies() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Table Mountain has new opening hours");
        // Keys and values are joined by #$# and pairs by #@#: phone of entity 101 in places gets a
        // new value with action update.
        data.put("update_data", "entity_id#$#101#@#table_name#$#places#@#column_name#$#phone#@#value#$#+27 21 000 0000#@#action#$#update");
        // The messaging service should queue update work, which runQueuedWork then runs with the
        // same message and update strings.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        runQueuedWork(jobs, FcmUpdateDbIntentService.class, new Intent()
                .putExtra("intent_fcm_message_str", data.get("message")).putExtra("intent_fcm_update_data_body_str", data.get("update_data")));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRunner.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The phone value is read at index 1 of the place's field values.
        assertEquals("+27 21 000 0000", GuideDataProvider.getInstance().getPlaceDetails(101, "places").get(0).getFieldValues()
                .get(1));
    }

    @Test
    public void aPushWithoutChangesPostsNothingAndAMalformedFieldLeavesTheRestOfItsMessage() throws Exception {
        // The service is built and onHandleWork is called directly, without the job queue.
        FcmUpdateDbIntentService service = Robolectric.buildService(FcmUpdateDbIntentService.class).create().get();
        Method handle = FcmUpdateDbIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The value comes last, so each call can append its own value and extra fields.
        String update = "entity_id#$#101#@#table_name#$#places#@#column_name#$#phone#@#action#$#update#@#value#$#";
        handle.invoke(service, new Intent().putExtra("intent_fcm_message_str", "New hours")
                .putExtra("intent_fcm_update_data_body_str", update + "+27 21 000 0000"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the first update's notification means the next check sees only what the message
        // without update data posts.
        notifications.cancelAll();

        handle.invoke(service, new Intent().putExtra("intent_fcm_message_str", "Nothing changed"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The added field "note^^entity_id" has no #$# separator; the phone update before it must
        // still be applied.
        handle.invoke(service, new Intent().putExtra("intent_fcm_message_str", "Newer hours")
                .putExtra("intent_fcm_update_data_body_str", update + "+27 21 111 1111#@#note^^entity_id"));
        assertEquals("+27 21 111 1111", GuideDataProvider.getInstance().getPlaceDetails(101, "places").get(0).getFieldValues()
                .get(1));
    }
}
