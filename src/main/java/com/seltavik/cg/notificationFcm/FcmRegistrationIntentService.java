package com.seltavik.cg.notificationFcm;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers for push: asks for the messaging token and subscribes to the app's update topics, plain and
 * platform-prefixed, at the version last subscribed to.
 */
public class FcmRegistrationIntentService extends JobIntentService {

	public static String platform = "android";

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
			String topic = "622." + prefs.getString("subscribed_topic", "1.0");
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
			FirebaseMessaging.getInstance().subscribeToTopic(platform + "." + topic);
			prefs.edit().putString("fcm_token", token).putBoolean("fcm_token_generated_new", true).apply();
		});
	}
}
