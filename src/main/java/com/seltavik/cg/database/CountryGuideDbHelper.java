package com.seltavik.cg.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the content database at a given path; its tables come from the bundled archive, not from here.
 */
public class CountryGuideDbHelper extends SQLiteOpenHelper {

	public CountryGuideDbHelper(Application application, String path) {
		// The full path serves as the database name, with version 1 and no cursor factory.
		super(application, path, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
