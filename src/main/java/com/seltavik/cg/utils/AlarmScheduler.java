package com.seltavik.cg.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.seltavik.cg.activity.FlyerActivity;

/**
 * Times the flyer overlay: schedules the next one, or cancels the one pending.
 */
public class AlarmScheduler {

	/** Time between two flyers. */
	public static final long FLYER_INTERVAL_MILLIS = 3 * 60 * 1000;

	private final Context context;
	private final boolean cancel;

	public AlarmScheduler(Context context, boolean cancel) {
		this.context = context;
		this.cancel = cancel;
	}

	public void schedule() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent flyer = new Intent(context, FlyerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, 0, flyer,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (cancel)
			alarmManager.cancel(pending);
		else
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + FLYER_INTERVAL_MILLIS, pending);
	}
}
