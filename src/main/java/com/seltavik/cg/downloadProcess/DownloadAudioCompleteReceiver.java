/*
 * Reacts to the download-complete broadcast for the one download whose id is kept in the "myPref"
 * preferences. It looks that id up in the DownloadManager, and on a successful status it stores
 * the local file path under "downloadedFilePath" and hands that path to ZipExtractTask for
 * extraction. Any other status, an empty query result or an exception while reading the row shows
 * the download-failed toast. Broadcasts with another action, or for another download id, do
 * nothing.
 */
package com.seltavik.cg.downloadProcess;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;

import java.io.File;

public class DownloadAudioCompleteReceiver extends BroadcastReceiver {
    private SharedPreferences    prefs;
    private SharedPreferences.Editor prefsEditor;
    private Bundle               extras;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            extras = intent.getExtras();
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Query query = new Query();
            // Only the id saved in prefs is queried, and a broadcast for another download is
            // left alone; a missing id falls back to 0.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != prefs.getLong("downloadId", 0)) {
                return;
            }
            // The same stored id filters the query, so the cursor holds at most that one
            // download's row.
            query.setFilterById(prefs.getLong("downloadId", 0));
            Cursor c = downloadManager.query(query);
            // moveToFirst is false when no row matches the id, for example when the download entry
            // was removed before the broadcast was handled.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    try {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // The local URI column holds a URI string; only its path part is kept and
                        // turned into an absolute file path.
                        Uri uri = Uri.parse(uriString);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("downloadedFilePath", new File(uri.getPath()).getAbsolutePath());
                        prefsEditor.apply();
                        // The path is read back from prefs right after apply(); apply updates the
                        // in-memory preferences at once, so the value just written is the one
                        // passed on.
                        new ZipExtractTask(context, prefs.getString("downloadedFilePath", "")).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showToastIfNotEmpty(context, context.getResources().getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
                    }
                } else {
                    AppHelper.showToastIfNotEmpty(context, context.getResources().getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
                }
            } else {
                AppHelper.showToastIfNotEmpty(context, context.getResources().getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
            }
        }
    }
}
