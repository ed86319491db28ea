/*
 * Holds one promoted app's store listing as fields set once by the constructor and read through
 * getters, several of which return the same field under another name.
 */
package com.seltavik.cg.model;

/**
 * Another app of the maker's, shown on the "more apps" screen.
 */
public class CrossPromotion {

	private String appName;
	/**
	 * imageUrl is public, so callers can change it directly as well as read it through
	 * getImageUrl.
	 */
	public String imageUrl;
	private String storeUrl;
	private String description;
	private int featuredApp;
	private String downloads;
	private String ratings;
	private String productLine;
	private String appCategory;
	private int kidsFlag;

	public CrossPromotion(String appName, String imageUrl, String storeUrl, String description, int featuredApp,
			String downloads, String ratings, String productLine, String appCategory, int kidsFlag) {
		this.appName = appName;
		this.imageUrl = imageUrl;
		this.storeUrl = storeUrl;
		this.description = description;
		this.featuredApp = featuredApp;
		this.downloads = downloads;
		this.ratings = ratings;
		this.productLine = productLine;
		this.appCategory = appCategory;
		this.kidsFlag = kidsFlag;
	}

	public String getAppName() {
		return appName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getFeaturedApp() {
		return featuredApp;
	}

	public String getDownloads() {
		return downloads;
	}

	public String getRatings() {
		return ratings;
	}

	public String getProductLine() {
		return productLine;
	}

	public String getAppCategory() {
		return appCategory;
	}

	public int getKidsFlag() {
		return kidsFlag;
	}

	/**
	 * getAndroidId and getPackageName both return storeUrl, so whatever the store link field holds
	 * is what serves as the package identifier.
	 */
	public String getAndroidId() {
		return storeUrl;
	}

	public String getPackageName() {
		return storeUrl;
	}

	/**
	 * The primary and secondary extras are the downloads and ratings texts.
	 */
	public String getPrimaryExtra() {
		return downloads;
	}

	public String getSecondaryExtra() {
		return ratings;
	}
}
