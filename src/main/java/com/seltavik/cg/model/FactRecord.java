/*
 * Records one app's id, name and store link, filled either by the full constructor or by setters
 * after the empty one.
 */
package com.seltavik.cg.model;

/**
 * A cross-app promotion that the user has already seen.
 */
public class FactRecord {

	private int appId;
	private String appName;
	private String appStoreUrl;

	public FactRecord() {
	}

	public FactRecord(int appId, String appName, String appStoreUrl) {
		this.appId = appId;
		this.appName = appName;
		this.appStoreUrl = appStoreUrl;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppStoreUrl() {
		return appStoreUrl;
	}

	public void setAppId(int value) {
		this.appId = value;
	}

	public void setAppName(String value) {
		this.appName = value;
	}

	/**
	 * Sets appStoreUrl, the field that getAppStoreUrl returns.
	 */
	public void setLinkUrl(String value) {
		this.appStoreUrl = value;
	}
}
