/*
 * Keeps pack versions in an in-memory map. load fills the map from the package_versions
 * preferences file, and save writes the whole map back. put and putIfAbsent change only the map,
 * so nothing persists until save runs. The map starts empty, so load must run before any read.
 */
package com.seltavik.cg.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The installed version of each audio pack, by pack id, kept in the app's preferences.
 */
public class PreferenceStore {

	private static final String PREFS_NAME = "package_versions";

	private final Map<String, String> versions = new HashMap<String, String>();

	public PreferenceStore(Context context) {
	}

	public void load(Context context) {
		versions.clear();
		// Each stored value is turned into its String.valueOf text, whatever type it was saved as.
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet())
			versions.put(entry.getKey(), String.valueOf(entry.getValue()));
	}

	public String get(String packageId) {
		return versions.get(packageId);
	}

	public boolean contains(String packageId) {
		return versions.containsKey(packageId);
	}

	public void put(String packageId, String version) {
		versions.put(packageId, version);
	}

	public void putIfAbsent(String packageId, String version) {
		if (!versions.containsKey(packageId))
			versions.put(packageId, version);
	}

	public Map<String, String> getAll() {
		// Returns the live map, so a caller's edits change this store directly.
		return versions;
	}

	public void save(Context context) {
		// Clearing first makes the file mirror the map exactly: keys no longer in the map are
		// dropped from disk too.
		SharedPreferences.Editor editor = prefs(context).edit().clear();
		for (Map.Entry<String, String> entry : versions.entrySet())
			editor.putString(entry.getKey(), entry.getValue());
		editor.apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
