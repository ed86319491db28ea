package com.seltavik.cg.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A cloud document of the user's: a favourite, a review of an entity, or the user's own details. It becomes the
 * map of its fields that are set.
 */
public class FavouriteEntry {

	/**
	 * Boxed so that a field left unset stays null and toMap leaves its key out.
	 */
	private Integer entityId;
	private String entityName;
	private String tableName;
	private String image;
	private Double rating;
	private String feedback;
	private String time;
	private String appId;
	private String appName;
	private String userId;
	private String userName;
	private String email;
	private String imageUrl;

	/** A favourite. */
	public FavouriteEntry(int entityId, String entityName, String tableName, String image, String appId, String appName) {
		this.entityId = entityId;
		this.entityName = entityName;
		this.tableName = tableName;
		this.image = image;
		this.appId = appId;
		this.appName = appName;
	}

	/** The signed-in user. */
	public FavouriteEntry(String userId, String userName, String email, String imageUrl) {
		this.userId = userId;
		this.userName = userName;
		this.email = email;
		this.imageUrl = imageUrl;
	}

	/** A review of an entity. */
	public FavouriteEntry(int entityId, String entityName, String tableName, String image, double rating, String feedback,
			String time, String appId, String appName, String imageUrl) {
		this(entityId, entityName, tableName, image, appId, appName);
		// The rating comes in as a primitive, so a review always carries entity_rating, 0.0
		// included.
		this.rating = rating;
		this.feedback = feedback;
		this.time = time;
		this.imageUrl = imageUrl;
	}

	/** A review as one of an entity's reviews, with its author. */
	public FavouriteEntry(double rating, String feedback, String time, String appId, String appName, String userId,
			String userName, String imageUrl) {
		// Email is passed as null, so this document never carries a user_email key.
		this(userId, userName, null, imageUrl);
		this.rating = rating;
		this.feedback = feedback;
		this.time = time;
		this.appId = appId;
		this.appName = appName;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The id goes in as a Long. For example, entity id 42 is written as 42L.
		put(map, "entity_id", entityId == null ? null : Long.valueOf(entityId));
		put(map, "entity_name", entityName);
		put(map, "entity_tableName", tableName);
		put(map, "entity_image", image);
		put(map, "entity_rating", rating);
		put(map, "entity_feedback", feedback);
		put(map, "entity_rate_timeStamp", time);
		put(map, "app_id", appId);
		put(map, "app_name", appName);
		put(map, "user_id", userId);
		put(map, "user_name", userName);
		put(map, "user_email", email);
		put(map, "user_image_url", imageUrl);
		return map;
	}

	/**
	 * Skips null values, so a key is either absent or holds a value, never null.
	 */
	private static void put(Map<String, Object> map, String key, Object value) {
		if (value != null)
			map.put(key, value);
	}
}
