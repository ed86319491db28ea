package com.seltavik.cg.model;

import java.io.Serializable;

/**
 * An ingredient of a recipe: how much of it, in which unit, and its grams for the nutrition values.
 */
public class Ingredient implements Serializable {

	/**
	 * Every field is final and of a serializable type, so an instance serializes whole and never
	 * changes after construction.
	 */
	private final int id;
	private final String name;
	private final String description;
	private final String quantity;
	private final String unit;
	private final String imageUrl;
	/**
	 * Whole grams only; a fractional weight must already be a whole number when it gets here.
	 */
	private final int grams;
	/**
	 * position is stored but has no getter.
	 */
	private final int position;

	public Ingredient(int id, String name, String description, String quantity, String unit, String imageUrl, int grams,
			int position) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.quantity = quantity;
		this.unit = unit;
		this.imageUrl = imageUrl;
		this.grams = grams;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** The quantity in grams, which the nutrient values are scaled by. */
	public int getQuantityValue() {
		return grams;
	}
}
