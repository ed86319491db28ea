package com.seltavik.cg.model;

/**
 * A fact about a country, with the card colour it is shown on.
 */
public class Fact {

	private int id;
	private String fact;
	private String country;
	private int color;

	public Fact(int id, String fact, String country, int color) {
		this.id = id;
		this.fact = fact;
		this.country = country;
		this.color = color;
	}

	public int getId() {
		return id;
	}

	/**
	 * The fact's own text; the country it belongs to is kept apart in getCountry.
	 */
	public String getText() {
		return fact;
	}

	public String getCountry() {
		return country;
	}

	public int getColor() {
		return color;
	}
}
