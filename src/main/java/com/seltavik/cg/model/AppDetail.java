package com.seltavik.cg.model;

/**
 * A user's contribution waiting to be sent (a row of the contribution table).
 */
public class AppDetail {

	private String title;
	private String imagePath;
	private String audioPath;
	private String postDetails;
	/**
	 * The date is kept as the given string. No parsing happens here.
	 */
	private String date;
	private String productLine;
	private String categoryName;

	/**
	 * All seven arguments are strings, so swapping two of them still compiles.
	 */
	public AppDetail(String title, String imagePath, String audioPath, String postDetails, String date,
			String productLine, String categoryName) {
		this.title = title;
		this.imagePath = imagePath;
		this.audioPath = audioPath;
		this.postDetails = postDetails;
		this.date = date;
		this.productLine = productLine;
		this.categoryName = categoryName;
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

	/** The name the pending list shows: the title of what is contributed. */
	public String getName() {
		return title;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/** The key the pending list deletes by: the date the contribution was made. */
	public String getContributionName() {
		return date;
	}
}
