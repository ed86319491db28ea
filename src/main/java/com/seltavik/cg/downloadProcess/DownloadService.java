/*
 * Turns each start intent into a background task. With the "isImage" extra set, it runs
 * ImageDownloadTask for the given item and logs the selection. Otherwise it runs
 * PackageDownloadTask for "productId", but only when the network check passes. It returns
 * START_NOT_STICKY and does not support binding.
 */
package com.seltavik.cg.downloadProcess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.seltavik.cg.database.AppHelper;

public class DownloadService extends Service {
	
    @Override
    public void onCreate() {
      super.onCreate();
      
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i("LocalService", "Received start id " + startId + ": " + intent);

    	// A null intent starts no task, and the service still returns normally.
    	if (intent != null) {
            if (intent.getBooleanExtra("isImage", false)) {
                new ImageDownloadTask(this, intent.getStringExtra("downloadingItemDbName"), intent.getStringExtra("downloadingItemId")).execute();
                try {
                    // Logging failures are caught separately, so they cannot stop the image task
                    // that has already been started.
                    AppHelper.getInstance(this).logItemSelection("Download Image pack", intent.getStringExtra("downloadingItemId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The check's result alone decides whether the package task starts; the
                    // message string is handed to the helper.
                    if (AppHelper.checkNetworkOrToast(getApplicationContext(), true, "Please check network connection and download again..")) {
                        new PackageDownloadTask(this, intent.getStringExtra("productId"), intent.getBooleanExtra("isPkgUpdate", false)).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
