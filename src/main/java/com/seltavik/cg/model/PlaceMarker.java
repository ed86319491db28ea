/*
 * Stores a map place's contact details, coordinates and descriptive fields, with a favourite flag
 * that can be changed and a LatLng built from the coordinates on each request.
 */
package com.seltavik.cg.model;

import com.google.android.gms.maps.model.LatLng;

public class PlaceMarker {

	/**
	 * Place information for markers
	 */
	private String address;
	private String phone;
	private String website;
	private String imageUrl;

	/**
	 * latitude and longitude
	 */
	private Double latitude;
	private Double longitude;
	private Boolean selected = false;

	private String name;
	private String category;
	private String description;
	private String openingHours;
	private String rating;
	private String notes;
	/**
	 * Defaults to false, but the full constructor overwrites it with whatever is passed, including
	 * null.
	 */
	private Boolean favorite = false;

	private int id;

	public PlaceMarker(String name, int id, String address, String phone,String website, Double latitude, Double longitude,
			String category, String description, String imageUrl, String openingHours, String rating, String notes, Boolean favorite)
	{
		this.name = name;
		this.id = id;
		this.address = address;
		this.phone = phone;
		this.website = website;
		this.latitude = latitude;
		this.longitude = longitude;
		this.category = category;
		this.description = description;
		this.imageUrl = imageUrl;
		this.openingHours = openingHours;
		this.rating = rating;
		this.notes = notes;
		this.favorite = favorite;
	}


	/**
	 * This shorter form sets only the address, phone, coordinates and selected flag; name, id and
	 * the other details keep their defaults.
	 */
	public PlaceMarker(String address, String phone, Double latitude, Double longitude, Boolean selected) {
		super();
		this.address = address;
		this.phone = phone;
		this.latitude = latitude;
		this.longitude = longitude;
		this.selected = selected;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getWebsite() {
		return website;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public LatLng getLatLng()
	{
		// Both coordinates must be non-null, because unboxing a null Double here throws.
		return new LatLng(latitude, longitude);
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}
}
