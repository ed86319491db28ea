/*
 * Applies database changes delivered in a push message, then may show a notification and move the
 * device's topic subscription. onHandleWork copies the intent extras into fields and calls
 * applyPendingChanges. That method parses updateData into update, delete and image-change lists,
 * applies each list through GuideDataProvider, and sets the shared processing flag when any list
 * had entries. Only when processing is true does onHandleWork go on to showNotification, which
 * reads the message and imageUrl fields, and to the topic switch, which reads and writes the
 * subscribed_topic preference. The fields are reassigned at the start of each run, so a run
 * depends only on its own intent.
 */
package com.seltavik.cg.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.UpdateEntry;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FcmUpdateDbIntentService extends JobIntentService {

    /**
     * Copied from the intent extras at the start of each onHandleWork run, then read by
     * applyPendingChanges, showNotification and the topic switch.
     */
    private String message, updateData, imageUrl, nextReadyTopic;

    /**
     * Filled by the parser in applyPendingChanges. The entry's action field puts it in exactly one
     * of these three lists, or in none.
     */
    private ArrayList<UpdateEntry> updateEntries;
    private ArrayList<UpdateEntry> deleteEntries;
    private ArrayList<UpdateEntry> imageChangeEntries;

    private int notificationId;
    /**
     * Set by applyPendingChanges when any list had entries, and gates both the notification and
     * the topic switch. A phase whose outer loop throws resets it to false, but a later non-empty
     * phase sets it true again.
     */
    private boolean processing = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public FcmUpdateDbIntentService(){
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent != null) {
            prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // A fixed id, so each new update notification replaces the one still on screen instead
            // of stacking.
            notificationId = 622;

            message = intent.getStringExtra("intent_fcm_message_str");
            updateData = intent.getStringExtra("intent_fcm_update_data_body_str");
            imageUrl = intent.getStringExtra("imageName");
            nextReadyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");

            // A field that holds only the separator, such as "#$#", splits into an empty array, so
            // indexing it throws ArrayIndexOutOfBoundsException. The exception is caught here.
            // Because processing is only set after parsing ends, such a message changes nothing
            // and shows nothing.
            try {
                applyPendingChanges(this);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Reached only after at least one change list was non-empty. A blank message skips the
            // notification but not the topic switch.
            if(processing) {
                if(message != null && !message.trim().equalsIgnoreCase("")) {
                    showNotification();
                }

                try {
                    if(!(nextReadyTopic == null|| nextReadyTopic.equalsIgnoreCase(""))) {
                        // Worked example: with the stored topic "1.0" (also the default) and
                        // nextReadyTopic "1.1", this unsubscribes from "622.1.0" and its
                        // platform-prefixed form. It then subscribes to "622.1.1" and platform +
                        // ".622.1.1", and stores "1.1" so the next switch leaves the right topics.
                        String oldTopic = "622."+prefs.getString("subscribed_topic", "1.0");

                        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(FcmRegistrationIntentService.platform+"."+oldTopic);

                        FirebaseMessaging.getInstance().subscribeToTopic("622."+nextReadyTopic);
                        FirebaseMessaging.getInstance().subscribeToTopic(FcmRegistrationIntentService.platform+".622."+nextReadyTopic);

                        prefsEditor.putString("subscribed_topic", nextReadyTopic).apply();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private void applyPendingChanges(Context context) {
        AppHelper.initStoragePaths(context);
        // Clearing the lists and the flag first stops a run from reusing an earlier run's state.
        // With empty updateData all three lists stay null and processing stays false.
        updateEntries = deleteEntries = imageChangeEntries = null;
        processing = false;

        if (updateData != null && !updateData.equalsIgnoreCase("")) {
            updateEntries = new ArrayList<>();
            deleteEntries = new ArrayList<>();
            imageChangeEntries = new ArrayList<>();

            // Message layout: entries are separated by "^^", fields within an entry by "#@#", and
            // key from value by "#$#". For example,
            // "entity_id#$#12#@#table_name#$#places#@#action#$#delete" yields one entry with id 12
            // and table places, and it goes to deleteEntries.
            String[] entries = updateData.split("\\^\\^");

            for (int i = 0; i < entries.length; i++) {

                String[] fields = entries[i].split("#@#");

                UpdateEntry updateEntry = new UpdateEntry();
                boolean delete = false, imagechange = false, update = false;

                for (int j = 0; j < fields.length; j++) {
                    // A field with no "#$#" is skipped; an empty value is kept as an empty string.
                    if (!fields[j].contains("#$#")) {
                        continue;
                    }
                    // Keys and action values are matched case-insensitively, and unknown keys or
                    // unknown action values are ignored.
                    String key = fields[j].split("#\\$#")[0];
                    // The -1 limit is what makes "key#$#" have an index 1 at all; without it the
                    // trailing empty part is dropped and [1] throws. When a field holds more
                    // separators, only the text between the first and second one is used.
                    String value = fields[j].split("#\\$#", -1)[1];

                    if (key.equalsIgnoreCase("entity_id")) {
                        updateEntry.setEntityId(value);
                    } else if (key.equalsIgnoreCase("table_name")) {
                        updateEntry.setTableName(value);
                    } else if (key.equalsIgnoreCase("column_name")) {
                        updateEntry.setColumnName(value);
                    } else if (key.equalsIgnoreCase("value")) {
                        updateEntry.setValue(value);
                    } else if (key.equalsIgnoreCase("action")) {
                        if (value.equalsIgnoreCase("update")) {
                            update = true;
                        } else if (value.equalsIgnoreCase("delete")) {
                            delete = true;
                        } else if (value.equalsIgnoreCase("imagechange")) {
                            imagechange = true;
                        }
                    }
                }

                // If an entry carries several action fields, update takes precedence over delete,
                // and delete over imagechange. An entry with no recognised action is discarded.
                if (update) {
                    updateEntries.add(updateEntry);
                } else if (delete) {
                    deleteEntries.add(updateEntry);
                } else if (imagechange) {
                    imageChangeEntries.add(updateEntry);
                }
            }
        }

        if (updateEntries != null && updateEntries.size() > 0) {
            processing = true;
            try {
                for (int i = 0; i < updateEntries.size(); i++) {
                    String tableName = updateEntries.get(i).getTableName();
                    String id = updateEntries.get(i).getEntityId();
                    String column = updateEntries.get(i).getColumnName();
                    String value = updateEntries.get(i).getValue();

                    // Entries missing any of the four parts are skipped, and values are trimmed
                    // before use. Each call has its own try, so one failing row does not stop the
                    // rest.
                    if (tableName != null && id != null && column != null && value != null) {
                        try {
                            GuideDataProvider handler = GuideDataProvider.getInstance();
                            handler.updateField(tableName.trim(), id.trim(), column.trim(), value.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                processing = false;
            }
        }

        if (deleteEntries != null && deleteEntries.size() > 0) {
            processing = true;
            try {
                for (int i = 0; i < deleteEntries.size(); i++) {
                    String tableName = deleteEntries.get(i).getTableName();
                    String id = deleteEntries.get(i).getEntityId();

                    if (tableName != null && id != null) {
                        try {
                            GuideDataProvider handler = GuideDataProvider.getInstance();
                            handler.deleteEntities(tableName.trim(), id.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Favourites are removed through a separate GuideDataProvider built with true.
                    // This call is independent of the delete call above, so it still runs when
                    // deleteEntities throws.
                    if (tableName != null && id != null) {
                        try {
                            GuideDataProvider handler = new GuideDataProvider(true);
                            handler.removeFavoritesByIds(tableName.trim(), id.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                processing = false;
            }
        }

        if (imageChangeEntries != null && imageChangeEntries.size() > 0) {
            processing = true;
            try {
                ArrayList<String> pathsArrayList = new ArrayList<>();

                for (int i = 0; i < imageChangeEntries.size(); i++) {
                    // Starts empty, so an entity whose image lookup throws adds nothing to the
                    // combined list.
                    ArrayList<String> tempPathsArrayList = new ArrayList<>();
                    String tableName = imageChangeEntries.get(i).getTableName();
                    String id = imageChangeEntries.get(i).getEntityId();

                    if (tableName != null && id != null) {
                        try {
                            GuideDataProvider handler = GuideDataProvider.getInstance();
                            tempPathsArrayList = handler.getEntityImages(tableName.trim(), id.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    pathsArrayList.addAll(tempPathsArrayList);
                }

                // Each image path is resolved under the cache path plus the imageSaveLocationPart
                // string resource. Missing files are skipped, so an image listed by several
                // entities is deleted once and later checks find it gone.
                for (int j = 0; j < pathsArrayList.size(); j++) {
                    File imageLoc = new File(AppState.cachePath + context.getResources().getString(R.string.imageSaveLocationPart) + pathsArrayList.get(j));
                    try {
                        if (imageLoc.exists()) {
                            imageLoc.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                processing = false;
            }
        }
    }

    /**
     * Builds and posts the update notification. It runs on the JobIntentService worker thread,
     * which is why the image can be fetched synchronously here.
     */
    private void showNotification() {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setSummaryText(message);

        try {
            // The literal "null" is treated like a missing URL. An IOException while fetching
            // leaves the style without a picture, but the notification is still posted.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                URL url = new URL(imageUrl);
                Bitmap image = BitmapFactory.decodeStream((InputStream) url.getContent());
                style.bigPicture(image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setClass(getApplicationContext(), CheckSDCard.class);
        notificationIntent.putExtra("intentFromGcm", true);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time. A tap opens CheckSDCard with intentFromGcm set.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id must match the one passed to the builder below, because on API 26+ a
            // notification posted to an unregistered channel is not shown. Registering the same id
            // again does not create a second channel.
            NotificationChannel channel = new NotificationChannel("Travel app notification", "Cape Town App Notification", importance);
            channel.setDescription("General app Notification");
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bg));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext(), "Travel app notification");


        // Both branches build the same notification. With an image URL, the later setStyle(style)
        // replaces the BigTextStyle, so the big picture with the message as summary is shown
        // instead of the expanded text.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
            notification = builder.setSmallIcon(AppHelper.getNotificationIcon())
                    .setSubText("Cape Town")
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle("Cape Town")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(getApplicationContext().getResources().getColor(R.color.title_bg))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message)
                    .setStyle(style)
                    .build();
        } else {
            notification = builder.setSmallIcon(AppHelper.getNotificationIcon())
                    .setSubText("Cape Town")
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle("Cape Town")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(getApplicationContext().getResources().getColor(R.color.title_bg))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message)
                    .build();
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }
}
