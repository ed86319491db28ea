package com.seltavik.cg.model;

/**
 * A step of a recipe being contributed: its text and an optional image.
 */
public class EntityItem {

	private String text;
	private final String image;

	public EntityItem(String text, String image) {
		this.text = text;
		this.image = image;
	}

	public String getText() {
		return text;
	}

	/**
	 * Same text as getText. The text has no setter, so neither field changes after construction.
	 */
	public String getDescription() {
		return text;
	}

	public String getImage() {
		return image;
	}
}
