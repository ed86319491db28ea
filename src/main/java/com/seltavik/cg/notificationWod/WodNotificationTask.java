package com.seltavik.cg.notificationWod;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Posts the "term of the day" notification, through the service that builds it.
 */
public class WodNotificationTask {

	private static final int JOB_ID = 1992;

	private final Context context;

	public WodNotificationTask(Context context) {
		this.context = context;
	}

	public void execute() {
		JobIntentService.enqueueWork(context, WodGenerateNotificationService.class, JOB_ID, new Intent());
	}
}
