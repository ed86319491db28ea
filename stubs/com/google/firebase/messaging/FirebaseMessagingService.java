/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service the app's own messaging service
 * extends. No push server reaches it here; a test hands it a message through onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
