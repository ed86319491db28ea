/*
 * Immutable record of an app's id, name, package name and platform, which toMap turns into a
 * string-keyed map.
 */
package com.seltavik.cg.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The app a user contributes from, as recorded in the user's cloud profile.
 */
public class AppEntry {

	private final String appId;
	private final String appName;
	private final String packageName;
	private final String platform;

	public AppEntry(String appId, String appName, String packageName, String platform) {
		this.appId = appId;
		this.appName = appName;
		this.packageName = packageName;
		this.platform = platform;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app_id", appId);
		map.put("app_name", appName);
		map.put("package_name", packageName);
		// The platform key is left out when platform is null. The other three keys are always put,
		// even when their values are null.
		if (platform != null)
			map.put("platform", platform);
		return map;
	}
}
