/*
 * Holds one promoted app's three kinds of promotion, each as a URL, an on-or-off flag and an
 * interval, along with the app's logo and store link. Values come either from the full constructor
 * or from the empty one followed by setters. Some setter names differ from their fields:
 * setFactfile, setFeatured and setFlyer set the URLs, and the setIn...List methods set the flags.
 */
package com.seltavik.cg.model;

/**
 * Another app of the maker's whose fact file, featured image or flyer this app shows, with how often.
 */
public class FactItem {

	private int appId;
	private String appName;
	private String appLogoUrl;
	private String factfileUrl;
	private String featuredUrl;
	private String flyerUrl;
	private String appStoreUrl;
	private boolean factfile;
	private boolean featured;
	private boolean flyer;
	private int factfileInterval;
	private int featuredInterval;
	private int flyerInterval;

	public FactItem() {
	}

	public FactItem(int appId, String appName, String appLogoUrl, String factfileUrl, String featuredUrl,
			String flyerUrl, String appStoreUrl, boolean factfile, boolean featured, boolean flyer,
			int factfileInterval, int featuredInterval, int flyerInterval) {
		this.appId = appId;
		this.appName = appName;
		this.appLogoUrl = appLogoUrl;
		this.factfileUrl = factfileUrl;
		this.featuredUrl = featuredUrl;
		this.flyerUrl = flyerUrl;
		this.appStoreUrl = appStoreUrl;
		this.factfile = factfile;
		this.featured = featured;
		this.flyer = flyer;
		this.factfileInterval = factfileInterval;
		this.featuredInterval = featuredInterval;
		this.flyerInterval = flyerInterval;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int value) {
		this.appId = value;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String value) {
		this.appName = value;
	}

	public String getAppLogoUrl() {
		return appLogoUrl;
	}

	public void setAppLogoUrl(String value) {
		this.appLogoUrl = value;
	}

	public String getFactfileUrl() {
		return factfileUrl;
	}

	/**
	 * Sets factfileUrl, not the factfile flag; setInFactfileList sets the flag.
	 */
	public void setFactfile(String value) {
		this.factfileUrl = value;
	}

	public String getFeaturedUrl() {
		return featuredUrl;
	}

	public void setFeatured(String value) {
		this.featuredUrl = value;
	}

	public String getFlyerUrl() {
		return flyerUrl;
	}

	public void setFlyer(String value) {
		this.flyerUrl = value;
	}

	public String getAppStoreUrl() {
		return appStoreUrl;
	}

	/**
	 * Sets appStoreUrl, which getAppStoreUrl and getLinkUrl both return.
	 */
	public void setPlayStoreUrl(String value) {
		this.appStoreUrl = value;
	}

	public boolean isFactfile() {
		return factfile;
	}

	public void setInFactfileList(boolean value) {
		this.factfile = value;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setInFeaturedList(boolean value) {
		this.featured = value;
	}

	public boolean isFlyer() {
		return flyer;
	}

	public void setInFlyerList(boolean value) {
		this.flyer = value;
	}

	public int getFactfileInterval() {
		return factfileInterval;
	}

	/**
	 * Takes a boxed Integer that is unboxed into an int field, so passing null throws
	 * NullPointerException; the featured and flyer interval setters behave the same way.
	 */
	public void setFactfileInterval(Integer value) {
		this.factfileInterval = value;
	}

	public int getFeaturedInterval() {
		return featuredInterval;
	}

	public void setFeaturedInterval(Integer value) {
		this.featuredInterval = value;
	}

	public int getFlyerInterval() {
		return flyerInterval;
	}

	public void setFlyerInterval(Integer value) {
		this.flyerInterval = value;
	}

	/**
	 * Returns factfileUrl, so the image link of this item is its fact file.
	 */
	public String getImageUrl() {
		return factfileUrl;
	}

	public String getLinkUrl() {
		return appStoreUrl;
	}
}
