package com.seltavik.cg.model;

/**
 * A user's contribution waiting to be sent (a row of the contribution table).
 */
public class AppDetail {

	private String title;
	private String imagePath;
	private String audioPath;
	private String postDetails;
	private String date;
	private String productLine;
	private String name;

	public AppDetail(String title, String imagePath, String audioPath, String postDetails, String date,
			String productLine, String name) {
		this.title = title;
		this.imagePath = imagePath;
		this.audioPath = audioPath;
		this.postDetails = postDetails;
		this.date = date;
		this.productLine = productLine;
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public String getPostDetails() {
		return postDetails;
	}

	public String getDate() {
		return date;
	}

	public String getProductLine() {
		return productLine;
	}

	public String getName() {
		return name;
	}

	public String getContributionName() {
		return name;
	}
}
