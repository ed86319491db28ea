/*
 * Posts the daily notification for a randomly chosen entry from the guide database. onHandleWork
 * runs showWordOfDay on the worker thread, which asks GuideDataProvider for a random entry and
 * retries on failure. It then builds a notification whose tap opens CheckSDCard with the entry's
 * identifiers. The large icon comes from the cached image, then a download, then the app logo, in
 * that order. Nothing is posted when no entry with a nonzero term id is found.
 */
package com.seltavik.cg.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WodGenerateNotificationService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        showWordOfDay(this);
    }


    private void showWordOfDay(Context context) {
        Bitmap bm = null;
        Category2 category = null;
        try {
            // First try with no category. A thrown exception is treated the same as a null result.
            category = GuideDataProvider.getInstance().getRandomNotification(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (category == null) {
            // Up to eight more attempts (i from 0 to 7). The last two, where 7 - i is 1 or 0,
            // restrict the choice to "places". For example, i = 5 gives 2 and stays unrestricted,
            // while i = 6 gives 1 and uses "places".
            for (int i = 0; i <= 7; i++) {
                String categoryName = null;
                if ((7 - i) < 2) {
                    categoryName = "places";
                }

                try {
                    category = GuideDataProvider.getInstance().getRandomNotification(context, categoryName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (category != null) {
                    System.out.println("No. of attempt for WOD data: " + (i + 1));
                    break;
                }
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A term id of 0 counts as no result, the same as null.
        if (category != null && category.getTermId() != 0) {
            String termName = category.getTermName();
            String contentText = category.getDescription();

            Intent targetIntent = new Intent().setClass(context, CheckSDCard.class);
            // NEW_TASK is needed because the activity is started from a service context outside
            // any task. CLEAR_TOP drops any activities above an existing CheckSDCard.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            System.out.println("WOD word:- " + termName+" & msg:- " + contentText);

            // These extras let CheckSDCard open the chosen entry, and intent_from_termofday marks
            // where it came from. catName and selected_subcat both carry the category name.
            targetIntent.putExtra("term_name", category.getTermName());
            targetIntent.putExtra("term_id", category.getTermId());
            targetIntent.putExtra("table_name", category.getTableName());
            targetIntent.putExtra("catName", category.getCategoryName());
            targetIntent.putExtra("selected_subcat", category.getCategoryName());
            targetIntent.putExtra("detail_view_type", category.getDetailViewType());
            targetIntent.putExtra("intent_from_termofday", true);

            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras
            // are overwritten by each new entry.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Create and send notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                CharSequence name = "Cape Town Daily Notification";
                String description = "Make your travel worth remembering by discovering something exotic!";
                // This id must match the one given to the builder below, or the notification is
                // not shown on API 26+.
                NotificationChannel channel = new NotificationChannel("Travel local notification", name, importance);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
                channel.enableVibration(true);
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Travel local notification");

            builder.setContentIntent(contentIntent)
                    .setSmallIcon(AppHelper.getNotificationIcon())
                    .setSubText("Cape Town")
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.title_bg))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setContentTitle(category.getTitle())
                    .setContentText(contentText);

            // The cached copy in the category folder under the cache path is tried first.
            // BitmapFactory returns null for an unreadable file, which falls through to the
            // download.
            File imageFile = new File(AppState.cachePath + "category/" + category.getImageName());
            if (imageFile.exists()) {
                bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            }

            if (bm == null) {
                // A blocking network fetch, which is allowed here because this is the service's
                // worker thread. A null result falls back to the bundled logo.
                bm = downloadBitmap("https://images.example/app-assets/" + category.getImageName());
            }

            if (bm != null) {
                builder.setLargeIcon(bm);
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            }

            // Fixed id 1, so each day's notification replaces the previous one if it is still
            // shown.
            notificationManager.notify(1, builder.build());

        } else {
            System.out.println("WOD word:- word empty ");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("WodGenerateNotificationService stopped");
    }

    /**
     * Returns null on a malformed URL or any I/O failure, and also when the response cannot be
     * decoded as an image.
     */
    private Bitmap downloadBitmap(String urlLink) {
        Bitmap bmp = null;
        try {
            URL url = new URL(urlLink);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(input);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

}
