/*
 * Holds one review as fields, some fixed by the constructors and others set later. Many getters
 * and setters are aliases of one field: entityId also answers to getId and getTermId, time to
 * getDate and getTimestamp, and image to getImageName and getImageFileName. The two short
 * constructors delegate to the full one with fixed defaults.
 */
package com.seltavik.cg.model;

import android.net.Uri;

/**
 * A user's rating and review of an entity.
 */
public class Review {

	private int entityId;
	private String entityName;
	private String userId;
	private String userName;
	private String rating;
	private String feedback;
	private String time;
	private long timeMillis;
	private int status;
	private int isFree;
	private String image;
	private String tableName;
	private String nameShow;
	private String detailView;
	private String imageUrl;

	public Review() {
	}

	/** A review read back from the cloud. */
	public Review(int entityId, String rating, String feedback, String time, String userId, String userName, int status) {
		// Passes an empty entity name and a timeMillis of 0, and marks the entity free with isFree
		// 1.
		this(entityId, "", userId, userName, rating, feedback, time, 0, status, 1);
	}

	/** Another user's review of an entity. */
	public Review(String userName, Uri imageUrl, String rating, String feedback, String time) {
		// String.valueOf turns the Uri into its text, and turns a null Uri into the text "null"
		// rather than null.
		this(0, "", null, userName, rating, feedback, time, 0, 1, 1);
		this.imageUrl = String.valueOf(imageUrl);
	}

	public Review(int entityId, String entityName, String userId, String userName, String rating, String feedback,
			String time, long timeMillis, int status, int isFree) {
		this.entityId = entityId;
		this.entityName = entityName;
		this.userId = userId;
		this.userName = userName;
		this.rating = rating;
		this.feedback = feedback;
		this.time = time;
		this.timeMillis = timeMillis;
		this.status = status;
		this.isFree = isFree;
	}

	public int getEntityId() {
		return entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getRating() {
		return rating;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getTime() {
		return time;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public int getStatus() {
		return status;
	}

	public int getIsFree() {
		return isFree;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String value) {
		this.image = value;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String value) {
		this.tableName = value;
	}

	public String getNameShow() {
		return nameShow;
	}

	public void setNameShow(String value) {
		this.nameShow = value;
	}

	public String getDetailView() {
		return detailView;
	}

	public void setDetailView(String value) {
		this.detailView = value;
	}

	public int getId() {
		return entityId;
	}

	public int getTermId() {
		return entityId;
	}

	public void setTermId(int value) {
		this.entityId = value;
	}

	public String getTermName() {
		return entityName;
	}

	public void setTermName(String value) {
		this.entityName = value;
	}

	public void setUserId(String value) {
		this.userId = value;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public void setRating(String value) {
		this.rating = value;
	}

	public void setFeedback(String value) {
		this.feedback = value;
	}

	public String getDescription() {
		return feedback;
	}

	public String getDate() {
		return time;
	}

	public String getTimestamp() {
		return time;
	}

	public void setTimestamp(String value) {
		this.time = value;
	}

	/**
	 * The sort order is timeMillis, which both short constructors leave at 0, so only reviews
	 * built with the full constructor or given another source carry a nonzero order.
	 */
	public long getSortOrder() {
		return timeMillis;
	}

	public void setStatus(int value) {
		this.status = value;
	}

	public String getImageName() {
		return image;
	}

	public String getImageFileName() {
		return image;
	}

	public void setImageName(String value) {
		this.image = value;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getViewType() {
		return detailView;
	}

	/**
	 * True only when isFree is exactly 1, which both short constructors always set.
	 */
	public boolean isFree() {
		return isFree == 1;
	}

	/** Whether the reviewed entity is open to the user (free), so that no lock shows on it. */
	public boolean isLocked() {
		return isFree == 1;
	}
}
