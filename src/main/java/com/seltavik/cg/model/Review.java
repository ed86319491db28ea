package com.seltavik.cg.model;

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

	public Review() {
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
}
