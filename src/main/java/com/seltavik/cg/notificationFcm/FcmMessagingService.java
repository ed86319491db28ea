package com.seltavik.cg.notificationFcm;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages: a data message's text, updates, image and next topic go to the service that
 * applies them and notifies.
 */
public class FcmMessagingService extends FirebaseMessagingService {

	/**
	 * JobIntentService needs the same job id for all work sent to one service class.
	 */
	private static final int UPDATE_JOB_ID = 1002;

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> data = message.getData();
		// A key missing from the data becomes a null extra.
		Intent work = new Intent()
				.putExtra("intent_fcm_message_str", data.get("message"))
				.putExtra("intent_fcm_update_data_body_str", data.get("update_data"))
				.putExtra("imageName", data.get("image"))
				.putExtra("intent_fcm_next_ready_topic", data.get("next_topic"));
		JobIntentService.enqueueWork(this, FcmUpdateDbIntentService.class, UPDATE_JOB_ID, work);
	}

	@Override
	public void onNewToken(String token) {
		// Stored under fcm_token in myPref; apply writes it in the background.
		getSharedPreferences("myPref", MODE_PRIVATE).edit().putString("fcm_token", token).apply();
	}
}
