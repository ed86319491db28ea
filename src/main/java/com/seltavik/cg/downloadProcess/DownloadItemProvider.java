/*
 * Finds the next audio pack to fetch. Each call loads the PreferenceStore afresh and returns the
 * first pack whose version is "0.0" and whose id is not in the downloaded set in the myPref
 * preferences. markDownloaded adds an id to that set. Nothing is cached between calls, and
 * getInstance returns a new object each time that reads the current preferences.
 */
package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.cg.config.PreferenceStore;
import com.seltavik.cg.model.PackageItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The queue of audio packs asked for (a version "0.0" in the PreferenceStore) and not yet downloaded.
 */
public class DownloadItemProvider {

	private static final String DOWNLOADED_KEY = "downloaded_audio_packs";

	private final Context context;

	private DownloadItemProvider(Context context) {
		// Only the application context is kept, so the provider holds no reference to the calling
		// activity.
		this.context = context.getApplicationContext();
	}

	public static DownloadItemProvider getInstance(Context context) {
		return new DownloadItemProvider(context);
	}

	public String getProductId() {
		return getNextPackageId();
	}

	public String getNextPackageId() {
		PreferenceStore store = new PreferenceStore(context);
		store.load(context);
		Set<String> downloaded = prefs().getStringSet(DOWNLOADED_KEY, new HashSet<String>());
		// The store's map is a HashMap with no fixed iteration order, so which pending pack comes
		// first is not fixed.
		for (Map.Entry<String, String> entry : store.getAll().entrySet()) {
			if ("0.0".equals(entry.getValue()) && !downloaded.contains(entry.getKey()))
				return entry.getKey();
		}
		return null;
	}

	public PackageItem getNextPackage() {
		String id = getNextPackageId();
		// The id fills the first three PackageItem fields, and the fourth is empty.
		return id == null ? null : new PackageItem(id, id, id, "");
	}

	public void markDownloaded(String packageId) {
		// The stored set is copied before adding, because the set that getStringSet returns must
		// not be modified.
		Set<String> downloaded = new HashSet<String>(prefs().getStringSet(DOWNLOADED_KEY, new HashSet<String>()));
		downloaded.add(packageId.toLowerCase());
		prefs().edit().putStringSet(DOWNLOADED_KEY, downloaded).apply();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
	}
}
