/*
 * Gathers app-wide helpers: analytics events through a lazily created singleton, network checks
 * and toasts, download-manager downloads tracked in the "myPref" preferences, notifications,
 * download and rating dialogs, string and date formatting, HMAC and AES helpers, a review fetch,
 * and a Firestore sync of cross-app details. Most methods are static and depend only on their
 * arguments, the Android services they look up and the "myPref" file. The event-logging methods
 * are instance methods and rely on getInstance having stored the analytics object first. The
 * download starters, isDownloadActive and the two download dialogs share the stored download id
 * and the "is_extracting" flag, so a new download is refused while an earlier one is pending,
 * running, paused or being extracted. syncAppDetails reads a mapping document, then one localized
 * document per listed app, stores each locally and reports through its callback once every
 * document has been handled.
 */
package com.seltavik.cg.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.callback.CrossAppCallback;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.KeyConstants;
import com.seltavik.cg.config.PreferenceStore;
import com.seltavik.cg.downloadProcess.DownloadItemProvider;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.model.AppDetail;
import com.seltavik.cg.model.FactItem;
import com.seltavik.cg.model.FactRecord;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.ContributionUploadTask;
import com.seltavik.cg.utils.HttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
    /**
     * Time-seeded generator shared by randomLightColor and randomTransparentColor; randomInt
     * builds its own instead.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Created together with analytics on the first getInstance call and kept for the life of the
     * process.
     */
    private static AppHelper instance = null;
    private static FirebaseAnalytics analytics;
    /**
     * Shared count of per-app documents handled in the current syncAppDetails run; it is reset to
     * zero before each batch of fetches and compared with the batch size to decide when to report
     * completion.
     */
    private static int completedSyncCount = 0;

    private AppHelper() {
    }

    public void onInit(Context context) {
    }

    public void onRelease(Context context) {
    }

    public void onLog(String message) {
    }

    /**
     * Only the first call stores an analytics object, taken from that call's context; later calls
     * ignore their context and return the same instance.
     */
    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper();
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return instance;
    }

    public void onClear(String userSelection) {
    }

    /**
     * Event names cannot hold spaces here, so each space becomes an underscore, e.g. "Open Map" is
     * logged as "Open_Map" with no parameters. If getInstance has never run, analytics is null and
     * the resulting exception is only printed.
     */
    public void logEvent(String tag) {
        try {
            Bundle eventParam = new Bundle();
            analytics.logEvent(tag.replaceAll(" ", "_"), eventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the standard "select_content" event with tag as the content type and name as both item
     * id and item name.
     */
    public void logContentSelection(String tag, String name) {
        try {
            Bundle eventParam = new Bundle();
            eventParam.putString("content_type", tag);//type
            eventParam.putString("item_id", name);//name
            eventParam.putString("item_name", name);
            analytics.logEvent("select_content", eventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same event as logContentSelection, with id used as both item id and item name and type as
     * the content type.
     */
    public void logItemSelection(String type, String id) {
        try {
            Bundle eventParam = new Bundle();
            eventParam.putString("item_id", id);
            eventParam.putString("item_name", id);
            eventParam.putString("content_type", type);
            analytics.logEvent("select_content", eventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the CheckSDCard screen only when AppState.currentIndex is 0; NEW_TASK lets the start
     * work outside a normal task and CLEAR_TOP drops any screens stacked above an existing
     * CheckSDCard.
     */
    public static void openSdCardCheck(Activity activity) {
        if (AppState.currentIndex == 0) {
            Intent checkSDCardIntent = new Intent().setClass(activity, CheckSDCard.class);
            checkSDCardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(checkSDCardIntent);
        }
    }

    /**
     * Replaces the process-wide default handler with one that prints the stack trace and then
     * passes the same thread and throwable to the handler that was installed before.
     */
    public static void installCrashLogger() {
        // The handler it replaces still ends the process after the log
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                // With no earlier handler the throwable is only printed and nothing else reacts to
                // it.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Scans every network the system reports and returns true if any network of type WIFI or
     * MOBILE is connected; other network types never make the result true.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isWifi = false, isMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    isWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    isMobile = true;
        }
        return isWifi || isMobile;
    }


    /**
     * Unlike isNetworkConnected, this asks only about the active network. When none is connected
     * and toast is true, a centred toast shows msg, or the default check-network text when msg is
     * null or blank. Any exception is printed and the result stays false.
     */
    public static Boolean checkNetworkOrToast(Context context, Boolean toast, String msg) {
        boolean isNetwork = false;
        /** Check Internet Connection **/
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetwork = true;
            }
            /** Notify User to check network connection **/
            else if (toast) {
                if (msg != null && !msg.trim().equals("")) {
                    final Toast toast1 = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast1.show();
                    // The Handler binds to the calling thread's Looper, so this must run on a
                    // thread that has one, normally the main thread; the toast is cancelled after
                    // 1000 ms, shorter than LENGTH_LONG.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast1.cancel();
                        }
                    }, 1000);

                } else {
                    final Toast toast1 = Toast.makeText(context, R.string.checknetwork, Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast1.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast1.cancel();
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetwork;
    }

    /**
     * Splits on any of the characters in deliminator, uppercases the first letter and lowercases
     * the rest of each token using US rules, and adds a space after every token, so "new YORK"
     * with " " gives "New York " with a trailing space.
     */
    public static String capitalizeWords(String str, String deliminator) {
        StringTokenizer tokens = new StringTokenizer(str, deliminator);
        StringBuilder capitalizeWord = new StringBuilder("");
        while (tokens.hasMoreElements()) {
            String word = tokens.nextElement().toString();
            String firstLetter = String.valueOf(word.charAt(0)).toUpperCase(Locale.US);
            // StringTokenizer never returns empty tokens, so charAt(0) always has a character to
            // read.
            String remainingLetters = word.substring(1, word.length()).toLowerCase(Locale.US);
            capitalizeWord.append(firstLetter).append(remainingLetters).append(" ");
        }
        return capitalizeWord.toString();
    }

    /**
     * Enqueues a zip download with the system download manager, unless isDownloadActive or
     * isExtracting says a download or extraction is still under way, in which case only a toast is
     * shown.
     */
    public static void startPackageDownload(Context context, String packageDownloadUrl, String folderName, String localizedDbName, boolean isPackageDownloading, boolean isUpdating) {
        if (!isDownloadActive(context) && !isExtracting(context)) {
            try {
                System.out.println("packageDownloadUrl : " + packageDownloadUrl);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(packageDownloadUrl));
                request.setDescription(folderName + ".zip");
                request.setTitle("Cape Town");
                // The file lands in the app's external files directory as "<folderName>.zip".
                request.setDestinationInExternalFilesDir(context, null, folderName + ".zip");
                long enqueue = downloadManager.enqueue(request);
                // The download id and item details go into "myPref" so that isDownloadActive and
                // later steps can find this download; the key downloadingItemDbName holds
                // folderName and downloadingItemId holds localizedDbName.
                SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPref.edit();
                editor.putLong("downloadId", enqueue);
                editor.putString("downloadingItemDbName", folderName);
                editor.putString("downloadingItemId", localizedDbName);
                editor.putBoolean("isPackageDownloading", isPackageDownloading);
                editor.putBoolean("isPackageUpdating", isUpdating);
                editor.putBoolean("isImage", false);
                editor.apply();
            } catch (Exception e) {
                // A failure here, such as an unparsable URL or a missing download service, is only
                // printed, and no preference is written.
                e.printStackTrace();
            }

        } else {
            showToastIfNotEmpty(context, context.getString(R.string.download_in_progress_msg), Toast.LENGTH_LONG);
        }
    }

    /**
     * Works like startPackageDownload but saves under folderName exactly, with no ".zip" added,
     * uses localizedDbName as the description and marks the entry as an image.
     */
    public static void startImageDownload(Context context, String packageDownloadUrl, String folderName, String localizedDbName) {

        if (!isDownloadActive(context) && !isExtracting(context)) {
            try {
                System.out.println("packageDownloadUrl : " + packageDownloadUrl);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(packageDownloadUrl));
                request.setDescription(localizedDbName);
                request.setTitle("Cape Town");
                request.setDestinationInExternalFilesDir(context, null, folderName);
                long enqueue = downloadManager.enqueue(request);
                SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPref.edit();
                editor.putLong("downloadId", enqueue);
                editor.putString("downloadingItemDbName", folderName);
                editor.putString("downloadingItemId", localizedDbName);
                // The package flags are not written here, so isPackageDownloading and
                // isPackageUpdating keep whatever values an earlier package download left.
                editor.putBoolean("isImage", true);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showToastIfNotEmpty(context, context.getString(R.string.download_in_progress_msg), Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns true only when the download whose id is stored in "myPref" is pending, running or
     * paused; failed, successful, unknown or missing downloads give false, and so does any
     * exception.
     */
    public static boolean isDownloadActive(Context context) {
        boolean isActive = false;
        Cursor cursor = null;
        try {
            SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // With no stored id the query looks up id 0, which normally matches no row, so the
            // result stays false.
            long downloadId = myPref.getLong("downloadId", 0);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            cursor = downloadManager.query(query);
            // An empty cursor means the download manager no longer knows the id, e.g. after the
            // entry was removed, and counts as not active.
            if (cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                    isActive = false;
                }
                if (DownloadManager.STATUS_PAUSED == cursor.getInt(columnIndex)) {
                    isActive = true;
                }
                if (DownloadManager.STATUS_PENDING == cursor.getInt(columnIndex)) {
                    isActive = true;
                }
                if (DownloadManager.STATUS_RUNNING == cursor.getInt(columnIndex)) {
                    isActive = true;
                }
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                    isActive = false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isActive;
    }


    /**
     * Returns the "is_extracting" flag from "myPref", false when it has never been set.
     */
    public static boolean isExtracting(Context context) {
        SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        boolean isActive = false;
        if (myPref.getBoolean("is_extracting", false)) {
            isActive = true;
        }
        return isActive;
    }


    /**
     * Posts a notification whose title is fixed, with result as both the short and the expanded
     * big text; i is the notification id.
     */
    public static void showNotification(Context context, String result, int i) {
        // The PendingIntent wraps an empty Intent with no flags, so the notification carries no
        // real destination.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        System.out.println(result);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, a notification only shows through a channel; creating a channel that
        // already exists only updates its name and description, so calling this on every
        // notification is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Travel local notification", "Cape Town Daily Notification", importance);
            channel.setDescription("Make your travel worth remembering by discovering something exotic!");
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, "Travel local notification");
        notificationCompat.setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setContentIntent(contentIntent)
                .setContentTitle("Cape Town")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(result))
                .setContentText(result);
        Notification notification = notificationCompat.build();
        // Posting again with the same i replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(i, notification);
    }

    /**
     * Lollipop and later get a separate notification icon; older versions reuse the logo.
     */
    public static int getNotificationIcon() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_common_notification;
        }
        return R.drawable.logo;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows a vertically centred toast for the given duration, doing nothing when msg is null or
     * empty.
     */
    public static void showToastIfNotEmpty(Context context, String msg, int time) {
        if (msg != null) {
            if (!msg.equalsIgnoreCase("")) {
                Toast toast = Toast.makeText(context, msg, time);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Places the toast from the window's top-left corner at the view's left edge plus a quarter of
     * its width, and its bottom plus twice its height.
     */
    public static void showToastAboveView(Context context, String msg, int time, View view) {
        if (msg != null) {
            if (!msg.equalsIgnoreCase("")) {
                // Example: left 100, width 40, bottom 300, height 50 gives x 110 and y 400.
                // getLeft and getBottom are measured from the view's parent, so the spot matches
                // the view only when the parent sits at the window's top-left.
                int xshift = (view.getLeft() + (view.getWidth() / 4));
                int yshift = (view.getBottom() + (view.getHeight() * 2));
                Toast toast = Toast.makeText(context, msg, time);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, xshift, yshift);
                toast.show();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose OK button starts DownloadService for one product; the
     * cancel button only closes it.
     */
    public static void showPackageDownloadDialog(final Context context, String id, String msgToDisplay, String cancel,
                                                 String okBtnText) {
        final SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        String baseLangAbbrev = myPref.getString("base_lang_selected", "english");
        // Punjabi and four other languages get a font from assets; for any other language tf stays
        // null, and setTypeface(null) leaves the default typeface.
        Typeface tf = null;
        if (baseLangAbbrev.equalsIgnoreCase("punjabi")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
        } else if (baseLangAbbrev.equalsIgnoreCase("gujarati") || baseLangAbbrev.equalsIgnoreCase("telugu") || baseLangAbbrev.equalsIgnoreCase("malayalam") || baseLangAbbrev.equalsIgnoreCase("tamil")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }
        // With no id given, the product id is taken from DownloadItemProvider.
        String downloadProductId = null;
        if (id == null || id.equalsIgnoreCase("")) {
            downloadProductId = DownloadItemProvider.getInstance(context).getProductId();
        } else {
            downloadProductId = id;
        }
        final String productId = downloadProductId;
        // The button and message views exist only once show() has run, which is why the typeface
        // is applied after the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(msgToDisplay)
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Network and download state are checked again at click time, since they
                        // can change while the dialog is open.
                        if (isNetworkConnected(context)) {
                            if (!isDownloadActive(context) && !isExtracting(context)) {
                                if (productId != null && !productId.equalsIgnoreCase("")) {
                                    PreferenceStore store = new PreferenceStore(context);
                                    store.load(context);
                                    // The product's stored progress, keyed by its lower-cased id,
                                    // is reset to "0.0" before the service starts; for a null or
                                    // empty id nothing is reset but the service still starts.
                                    store.put(productId.toLowerCase(), "0.0");
                                    store.save(context);
                                }
                                // The service learns the product and that this is neither a
                                // package nor an image only through these extras.
                                Intent i = new Intent(context, DownloadService.class);
                                i.putExtra("productId", productId);
                                i.putExtra("isPackage", false);
                                i.putExtra("isImage", false);
                                context.startService(i);
                            } else {
                                showToastIfNotEmpty(context, context.getString(R.string.msg_downloading_progress), Toast.LENGTH_LONG);
                            }
                        } else {
                            showToast(context, R.string.checknetwork);
                        }
                    }

                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        ((TextView) dialog.findViewById(android.R.id.button1)).setTypeface(tf);
        ((TextView) dialog.findViewById(android.R.id.button2)).setTypeface(tf);
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(tf);
    }

    /**
     * Same flow as showPackageDownloadDialog; the difference is that the not-an-image flag goes
     * into "myPref" rather than into the service intent.
     */
    public static void showDownloadConfirmDialog(final Context context, String id, String msgToDisplay, String okBtnText,
                                                 String cancelBtnText) {
        final SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = myPref.edit();
        String baseLangAbbrev = myPref.getString("base_lang_selected", "english");
        Typeface tf = null;
        if (baseLangAbbrev.equalsIgnoreCase("punjabi")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
        } else if (baseLangAbbrev.equalsIgnoreCase("gujarati") || baseLangAbbrev.equalsIgnoreCase("telugu") || baseLangAbbrev.equalsIgnoreCase("malayalam") || baseLangAbbrev.equalsIgnoreCase("tamil")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }
        String downloadProductId = null;

        if (id == null || id.equalsIgnoreCase("")) {
            downloadProductId = DownloadItemProvider.getInstance(context).getProductId();
        } else {
            downloadProductId = id;
        }
        final String productId = downloadProductId;
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(msgToDisplay)
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (AppHelper.isNetworkConnected(context)) {
                            if (!AppHelper.isDownloadActive(context) && !AppHelper.isExtracting(context)) {
                                if (productId != null && !productId.equalsIgnoreCase("")) {
                                    PreferenceStore store = new PreferenceStore(context);
                                    store.load(context);
                                    store.put(productId.toLowerCase(), "0.0");
                                    store.save(context);
                                }
                                Intent i = new Intent(context, DownloadService.class);
                                i.putExtra("productId", productId);
                                i.putExtra("isPackage", false);
                                // Written to "myPref" instead of an extra, so the service and any
                                // later reader see isImage false through the shared preferences.
                                editor.putBoolean("isImage", false).apply();
                                context.startService(i);
                            } else {
                                showToastIfNotEmpty(context, context.getString(R.string.msg_downloading_progress), Toast.LENGTH_LONG);
                            }
                        } else {
                            showToast(context, R.string.checknetwork);
                        }
                    }

                }).setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        ((TextView) dialog.findViewById(android.R.id.button1)).setTypeface(tf);
        ((TextView) dialog.findViewById(android.R.id.button2)).setTypeface(tf);
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(tf);
    }

    /**
     * Uppercases only the first character, e.g. "abc" becomes "Abc"; an empty string comes back as
     * it is and null gives null.
     */
    public static String capitalizeFirstLetter(final String s) {
        if (s != null) {
            if (s.length() == 0) {
                return s;
            } else {
                return s.substring(0, 1).toUpperCase() + s.substring(1);
            }
        } else {
            return null;
        }
    }

    /**
     * Trims, splits on single spaces, skips the empty pieces that runs of spaces produce and joins
     * the words with one space, e.g. "  hello   world " becomes "Hello World"; the rest of each
     * word keeps its case.
     */
    public static String toTitleCase(String str) {
        if (str != null) {
            String converted = "";

            str = str.trim();
            String[] words = str.split(" ");

            if (words != null && words.length > 0) {
                for (int i = 0; i < words.length; i++) {
                    // an empty word, between two spaces, adds nothing
                    if (words[i].isEmpty()) {
                        continue;
                    }

                    String letter = (words[i].substring(0, 1));
                    // Digits and ASCII letters take the uppercase path; for a digit toUpperCase
                    // changes nothing. Any other first character, including a non-ASCII letter,
                    // falls to the last branch and keeps its case.
                    if (letter.matches("[0-9]")) {
                        converted += " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
                    } else if (letter.matches(".*[a-zA-Z]+.*")) {
                        converted += " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
                    } else {
                        converted += " " + words[i].charAt(0) + words[i].substring(1);
                    }

                }
            }
            converted = converted.trim();
            return converted;
        } else {
            return null;
        }
    }

    /**
     * Like toTitleCase, but after a digit or ASCII letter the rest of the word is lowercased, so
     * "hELLO wORLD" becomes "Hello World".
     */
    public static String toTitleCaseLower(String str) {
        if (str != null) {
            String converted = "";

            str = str.trim();
            String[] words = str.split(" ");

            if (words.length > 0) {
                for (int i = 0; i < words.length; i++) {
                    // an empty word, between two spaces, adds nothing
                    if (words[i].isEmpty()) {
                        continue;
                    }

                    String letter = (words[i].substring(0, 1));
                    if (letter.matches("[0-9]")) {
                        converted += " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1).toLowerCase();
                    } else if (letter.matches(".*[a-zA-Z]+.*")) {
                        converted += " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1).toLowerCase();
                    } else {
                        // Words starting with any other character are kept unchanged, rest
                        // included, so "(aBC" stays "(aBC".
                        converted += " " + words[i].charAt(0) + words[i].substring(1);
                    }

                }
            }
            converted = converted.trim();
            return converted;
        } else {
            return null;
        }
    }

    /**
     * Each channel is a random value from 0 to 255 added to white's 255 and divided by 1.7, with
     * alpha 80; a random value of 0, for example, gives (0 + 255) / 1.7 = 150.
     */
    public static int randomLightColor() {
        int mainR = Color.red(Color.WHITE);
        int mainG = Color.green(Color.WHITE);
        int mainB = Color.blue(Color.WHITE);
        int newTintedColor = Color.argb(80, (int) ((random.nextInt(256) + mainR) / 1.7), (int) ((random.nextInt(256) + mainG) / 1.7), (int) ((random.nextInt(256) + mainB) / 1.7));
        return newTintedColor;
    }

    public static int randomTransparentColor() {
        int mainR = Color.red(Color.WHITE);
        int mainG = Color.green(Color.WHITE);
        int mainB = Color.blue(Color.WHITE);
        return Color.argb(150, (random.nextInt(256) + mainR), (random.nextInt(256) + mainG), (random.nextInt(256) + mainB));
    }


    /**
     * Computes HMAC-SHA256 of value using the UTF-8 bytes of key and returns it Base64-encoded on
     * one line; the 32-byte tag always gives 44 characters.
     */
    public static String hmacSha256(String value, String key) {
        String type = "HmacSHA256";
        String hashString = null;
        try {
            Mac mac = Mac.getInstance(type);
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), type);
            mac.init(secret);
            // The value is turned into bytes with the platform default charset, while the key uses
            // UTF-8 explicitly.
            byte[] bytes = mac.doFinal(value.getBytes());
            hashString = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        // On any failure, including a null key or value, only the message is printed and null is
        // returned.
        return hashString;
    }

    /**
     * Base64-decodes the argument, decrypts it with AES under the key from getAesKey and returns
     * the plain bytes as UTF-8 text, or null when decoding or decryption fails.
     */
    public static String decryptAes(String iv) throws Exception {
        Key key = getAesKey();
        try {
            // With only "AES" given, the provider's default mode and padding are used, so input
            // must have been encrypted the same way.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decodedValue = Base64.decode(iv, Base64.DEFAULT);
            byte[] decryptval = cipher.doFinal(decodedValue);
            String decrpt = new String(decryptval, "UTF-8");
            return decrpt;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the byte array from KeyConstants as an AES key; its length must be a valid AES key
     * size or decryptAes fails at init.
     */
    private static Key getAesKey() throws Exception {
        return new SecretKeySpec(KeyConstants.KEY_BYTES, "AES");
    }

    /**
     * Shows a rating dialog whose buttons record the user's choice in "myPref"; it cannot be
     * dismissed by back or outside taps, so one of the buttons must be pressed.
     */
    public static void showRateDialog(final Activity activity) {

        final SharedPreferences myPref = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = myPref.edit();

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_app_rate);


        Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
        Button btnLater = (Button) dialog.findViewById(R.id.btnLater);
        Button btnAlreadyRated = (Button) dialog.findViewById(R.id.btnAlreadyRated);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        // Once the user has gone through Rate, the Later button is replaced by Already Rated.
        if (myPref.getBoolean("appirate_show_after_on_rate", false)) {
            btnLater.setVisibility(View.GONE);
            btnAlreadyRated.setVisibility(View.VISIBLE);
        }

        TextView rateTitle = (TextView) dialog.findViewById(R.id.rateTitle);
        TextView rateMsg = (TextView) dialog.findViewById(R.id.rateMsg);


        rateTitle.setText("Rate Us");

        // A different message is shown when the in-app-purchase flag is set.
        if (myPref.getBoolean("appirater_show_after_inapp", false)) {
            rateMsg.setText("Thanks for purchasing InApp! \n If you find the app useful, \n shower some love by rating the app!");
        } else {
            rateMsg.setText("If you find the app useful, \n shower some love by rating the app!  \n We will appreciate your gesture!");
        }

        btnRate.setText("Rate Cape Town");
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected(activity)) {
                    String packageName = activity.getPackageName();
                    // The store app's URI is tried first; if no activity can handle it, the
                    // store's web page is opened instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    // Both timestamps are reset to now and the rated flag set, but only when the
                    // store could be opened online; offline, only a toast is shown and nothing is
                    // stored.
                    editor.putLong("appirater_launch_date", System.currentTimeMillis());
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.putBoolean("appirate_show_after_on_rate", true);
                    editor.putBoolean("appirater_show_after_remind_later", false);
                    editor.apply();
                } else {
                    showToastIfNotEmpty(activity, activity.getString(R.string.checknetwork), Toast.LENGTH_LONG);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnLater.setText("Remind me later");
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later also resets both timestamps to now and sets the remind-later flag.
                editor.putLong("appirater_launch_date", System.currentTimeMillis());
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.putBoolean("appirater_show_after_remind_later", true);
                editor.apply();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnAlreadyRated.setText("Already Rated");
        btnAlreadyRated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already Rated only sets its flag; the timestamps are left as they were.
                editor.putBoolean("appirater_show_after_already_rated", true);
                editor.apply();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores nothing; it warns about the network only when offline and closes
                // the dialog either way.
                if (!isNetworkConnected(activity)) {
                    showToastIfNotEmpty(activity, activity.getString(R.string.checknetwork), Toast.LENGTH_LONG);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Performs a blocking HTTP request, so it must run off the main thread. It returns null when
     * the request or the top-level JSON parse fails, an empty list when the "details" array is
     * missing, and otherwise one Review per entry.
     */
    public static ArrayList<Review> fetchReviews() {
        ArrayList<Review> reviews = null;
        try {
            HttpClient httpClient = new HttpClient();
            String url = "https://api.reviews.example/foodapi/rest/data/getccdata?appid=622";
            String json = httpClient.getResponse(url, false);
            JSONObject jsonObject = new JSONObject(json);
            // The list is created before the array is read, so a failure later still returns the
            // reviews built so far rather than null.
            reviews = new ArrayList<>();

            // optJSONArray returns null for a missing key; the loop then throws and the generic
            // catch returns the still empty list.
            JSONArray jsonArray = jsonObject.optJSONArray("details");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject reviewObject = jsonArray.getJSONObject(i);
                String dateStr = reviewObject.optString("date");
                long timeStamp = 0;
                // optString gives "" rather than null for a missing date, so that case reaches the
                // parser, fails and leaves the timestamp at 0.
                if (dateStr != null) {
                    try {
                        // Parsed in the device's default time zone; a date that does not fit the
                        // pattern keeps timestamp 0 while the raw text is still passed on.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
                        timeStamp = date.getTime();
                    } catch (ParseException pe) {
                        timeStamp = 0;
                        pe.printStackTrace();
                    }
                }
                Review review = new Review(reviewObject.optInt("appKey"), "", reviewObject.optString("email"), "", reviewObject.optString("userRating"), reviewObject.optString("userComments"),
                        dateStr, timeStamp, 0, 1);
                reviews.add(review);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviews;
    }

    /**
     * Sets the two base paths in AppState, each ending in "/" so file names can be appended
     * directly.
     */
    public static void initStoragePaths(Context context) {
        // getExternalFilesDir returns null when shared storage is not available; then the cache
        // path falls back to internal storage. The data path is internal storage in both branches.
        if (context.getExternalFilesDir(null) != null) {
            AppState.cachePath = context.getExternalFilesDir(null).toString() + "/";
            AppState.dataPath = context.getFilesDir().toString() + "/";
        } else {
            AppState.cachePath = context.getFilesDir() + "/";
            AppState.dataPath = context.getFilesDir().toString() + "/";
        }
    }


    /**
     * Tries "yyyy-MM-dd", then "yyyy-MM", then "yyyy", and reformats with the first one that
     * parses; a full date becomes "dd MMMM yyyy", a year and month becomes "MMMM yyyy" and a year
     * alone stays a year. Input no pattern accepts is returned unchanged.
     */
    public static String formatDate(String s) {

        SimpleDateFormat dateFormat;
        String returnValue = s;

        // The order matters: parse ignores trailing text, so "yyyy" would accept a full date and
        // drop the month and day if it were tried first.
        List<String> formats = Arrays.asList("yyyy-MM-dd", "yyyy-MM", "yyyy");

        for (String format : formats) {
            try {
                switch (format) {
                    case "yyyy-MM-dd":
                        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                        returnValue = dateFormat.format(new SimpleDateFormat(format).parse(s));
                        break;
                    case "yyyy-MM":
                        dateFormat = new SimpleDateFormat("MMMM yyyy");
                        returnValue = dateFormat.format(new SimpleDateFormat(format).parse(s));
                        break;
                    case "yyyy":
                        dateFormat = new SimpleDateFormat("yyyy");
                        returnValue = dateFormat.format(new SimpleDateFormat(format).parse(s));
                        break;
                    default:
                        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                        returnValue = dateFormat.format(new SimpleDateFormat(format).parse(s));
                        break;
                }

                // Stops after the first pattern that parses; a ParseException skips this and moves
                // on to the next pattern.
                break;
            } catch (ParseException ignore) {
            }
        }

        // Month names come from the device's default locale, since no locale is given to the
        // formatters.
        return returnValue;
    }

    /**
     * Uploads at most one pending contribution per call, the first one the local database returns,
     * and only when a WIFI or mobile network is connected.
     */
    public static void sendPendingContributions(Context context) {
        SharedPreferences myPrefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);


        ArrayList<AppDetail> contributions = new GuideDataProvider(true).getContributions();

        // When no email is stored, a fixed fallback value is sent instead.
        String userEmail = myPrefs.getString("userEmailId", "abcd");

        if (isNetworkConnected(context) && contributions != null && contributions.size() > 0) {
            System.out.println("Contribution started from DB, count:" + contributions.size() + " name:" + contributions.get(0).getName());
            // The context is cast to Activity for the upload task, so calling this with a
            // non-Activity context throws ClassCastException.
            new ContributionUploadTask((Activity) context, contributions.get(0), userEmail, false, false).execute();
        }
    }

    /**
     * Returns a value from min to max, both included; for min 3 and max 5, nextInt(3) yields 0 to
     * 2, shifted to 3 to 5. If max is below min the bound is not positive and nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {

        Random rand = new Random();
        int res = rand.nextInt((max - min) + 1) + min;

        return res;
    }


    /**
     * Rebuilds the local table of other apps from Firestore. The mapping document for appId lists
     * app ids in three lists and gives three intervals; each listed app's localized document is
     * then fetched, turned into a FactItem and inserted. callback gets onSyncStarted at once and
     * later exactly one of onSyncFinished or onSyncFailed, unless a per-app fetch never completes.
     */
    public static void syncAppDetails(final int appId, String language, final List<FactRecord> records, final CrossAppCallback callback) {

        // onSyncStarted runs synchronously on the caller's thread, before any network work.
        callback.onSyncStarted();
        final FirebaseFirestore firebaseFirestore = GlobalApplication.getFirestore();

        // Clearing the old cross-app rows runs on its own background thread; a failure there is
        // only printed and the sync goes on.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new GuideDataProvider(true).clearCrossApps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Firestore delivers this completion on the main thread by default, so the per-app work
        // below is moved to background threads before it touches the database.
        firebaseFirestore.document("/app_detail/" + appId + "/mapping/app_list").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        try {

                            // getResult throws when the fetch failed, which lands in the outer
                            // catch and reports onSyncFailed. A document that does not exist gives
                            // null for every field, so all lists are null and the sync finishes
                            // with nothing fetched.
                            DocumentSnapshot doc = task.getResult();

                            FactItem factItem = new FactItem();
                            factItem.setAppId(appId);

                            ArrayList factFileApps = (ArrayList) doc.get("app_list_factfile");
                            ArrayList flyerApps = (ArrayList) doc.get("app_list_flyer");
                            ArrayList featuredApps = (ArrayList) doc.get("app_list_featured");
                            // Each interval is read as text and parsed, so a stored 12 or "12"
                            // gives 12 and a missing field gives 0; a value that is not a plain
                            // integer, such as 12.5, throws and the sync is reported as failed.
                            Integer featuredInterval = doc.get("featured_interval") == null ? 0 : Integer.parseInt(String.valueOf(doc.get("featured_interval")));
                            Integer factfileInterval = doc.get("factfile_interval") == null ? 0 : Integer.parseInt(String.valueOf(doc.get("factfile_interval")));
                            Integer flyerInterval = doc.get("flyer_interval") == null ? 0 : Integer.parseInt(String.valueOf(doc.get("flyer_interval")));

                            factItem.setFeaturedInterval(featuredInterval);
                            factItem.setFactfileInterval(factfileInterval);
                            factItem.setFlyerInterval(flyerInterval);

                            // Merges the three lists without repeats across them: removeAll then
                            // addAll moves shared ids to the end. Example: factfile [1, 2],
                            // featured [2, 3], flyer [3, 4] gives [1, 2, 3] after featured and [1,
                            // 2, 3, 4] after flyer, so total is 4. Repeats inside the factfile
                            // list itself are kept and fetched twice.
                            ArrayList appIds = new ArrayList<String>();
                            if (factFileApps != null) {
                                appIds.addAll(factFileApps);
                            }
                            if (featuredApps != null) {
                                appIds.removeAll(featuredApps);
                                appIds.addAll(featuredApps);
                            }
                            if (flyerApps != null) {
                                appIds.removeAll(flyerApps);
                                appIds.addAll(flyerApps);
                            }

                            if (appIds.size() > 0) {
                                final ArrayList<String> factFileAppIds = new ArrayList<>();
                                final ArrayList<String> flyerAppIds = new ArrayList<>();
                                final ArrayList<String> featuredAppIds = new ArrayList<>();


                                // The counter must be reset before any fetch is started, since
                                // each completion increments it and total is fixed from the merged
                                // list.
                                completedSyncCount = 0;
                                final int total = appIds.size();
                                // A null or empty language falls back to "english"; the chosen
                                // name is lower-cased in the document path.
                                final String lang = (language == null || language.equalsIgnoreCase("")) ? "english" : language;
                                for (int i = 0; i < appIds.size(); i++) {
                                    String path = "/app_detail/" + appIds.get(i) + "/localized_detail/" + lang.toLowerCase();
                                    System.out.println("Sync path:" + path);

                                    // The fetches run in parallel and can complete in any order;
                                    // nothing here relies on their order.
                                    firebaseFirestore.document(path).get()
                                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                @Override
                                                public void onComplete(Task<DocumentSnapshot> task1) {
                                                    try {
                                                        // Each completion gets a fresh single-thread
                                                        // executor, so the database insert runs off the
                                                        // thread that delivered the result.
                                                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // A failed fetch, a missing document or any field
                                                                    // missing among the ones read makes this block
                                                                    // throw; the item is then not inserted but is still
                                                                    // counted in finally.
                                                                    DocumentSnapshot doc = task1.getResult();

                                                                    FactItem item = new FactItem();
                                                                    String cAppId = doc.get("app_id").toString();
                                                                    item.setAppId(Integer.parseInt(cAppId));
                                                                    item.setAppName(doc.get("app_name").toString());
                                                                    item.setAppLogoUrl(doc.get("app_logo_url").toString());
                                                                    item.setFactfile(doc.get("factfile").toString());
                                                                    item.setFeatured(doc.get("featured").toString());
                                                                    item.setFlyer(doc.get("flyer").toString());
                                                                    item.setPlayStoreUrl(doc.get("play_store_url").toString());
                                                                    item.setFlyerInterval(flyerInterval);
                                                                    item.setFeaturedInterval(featuredInterval);
                                                                    item.setFactfileInterval(factfileInterval);

                                                                    // The featured flag is set whenever the app is in
                                                                    // the featured list, whether or not it appears in
                                                                    // records.
                                                                    if (featuredApps != null) {
                                                                        for (int i = 0; i < featuredApps.size(); i++) {
                                                                            if (String.valueOf(featuredApps.get(i)).equalsIgnoreCase(cAppId)) {
                                                                                item.setInFeaturedList(true);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }

                                                                    // Apps already in the given records get no factfile or flyer flag
                                                                    boolean alreadyPresent = false;
                                                                    if (records != null) {
                                                                        try {
                                                                            for (int i = 0; i < records.size(); i++) {
                                                                                if (records.get(i).getAppId() == item.getAppId()) {
                                                                                    alreadyPresent = true;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }

                                                                    // Ids are matched as text with equalsIgnoreCase, so
                                                                    // a list holding the number 5 matches the app_id
                                                                    // string "5".
                                                                    if (!alreadyPresent) {
                                                                        if (factFileApps != null) {
                                                                            for (int i = 0; i < factFileApps.size(); i++) {
                                                                                if (String.valueOf(factFileApps.get(i)).equalsIgnoreCase(cAppId)) {
                                                                                    item.setInFactfileList(true);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }

                                                                        if (flyerApps != null) {
                                                                            for (int i = 0; i < flyerApps.size(); i++) {
                                                                                if (String.valueOf(flyerApps.get(i)).equalsIgnoreCase(cAppId)) {
                                                                                    item.setInFlyerList(true);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // An insert failure is printed and the item is still
                                                                    // counted as handled.
                                                                    try {
                                                                        new GuideDataProvider(true).insertCrossApp(item);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } catch (Exception e) {
                                                                    // A document that can't be fetched or lacks a field is still counted
                                                                    e.printStackTrace();
                                                                } finally {
                                                                    // The callback fires once every app document has been handled
                                                                    synchronized (AppHelper.class) {
                                                                        completedSyncCount++;
                                                                        // Incrementing and comparing under the class lock
                                                                        // ensures that only the completion that brings the
                                                                        // count to total calls onSyncFinished, once per
                                                                        // batch, on that background thread.
                                                                        if (completedSyncCount == total) {
                                                                            callback.onSyncFinished();
                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }

                            } else {
                                // No other apps are listed: nothing to fetch
                                callback.onSyncFinished();
                            }

                        } catch (Exception ex) {
                            // Any failure while reading the mapping document or starting the
                            // per-app fetches ends the sync with onSyncFailed; onSyncFinished is
                            // then not called for this run unless fetches already started still
                            // complete.
                            ex.printStackTrace();
                            callback.onSyncFailed();
                        }
                    }
                });
    }
}
