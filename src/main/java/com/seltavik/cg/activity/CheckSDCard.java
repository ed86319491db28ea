package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;

/**
 * The storage check: sets where the data lives, then opens the launcher screen (the splash) with the extras it
 * was started with.
 */
public class CheckSDCard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initStoragePaths(this);
		AppState.currentIndex = 1;
		Intent splash = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (getIntent().getExtras() != null)
			splash.putExtras(getIntent().getExtras());
		startActivity(splash);
		finish();
	}
}
