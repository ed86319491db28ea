/*
 * Stand-in for Firebase Cloud Messaging's client (its push server can't be had here): the topic subscriptions
 * and the token are kept on the device; nothing is sent.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final java.util.Set<String> topics = new java.util.TreeSet<>();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }


    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
