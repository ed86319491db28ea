/*
 * Holds a recipe or recipe media entry, filled by one of three constructors, and can be passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order: description, videoUrl, thumbnail, imageUrl, sortOrder, position,
 * type, identifier, then the ingredient list.
 */
package com.seltavik.cg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecipeItem implements Parcelable{

	private String id;
	private String subtitle;
	private String videoUrl;
	private String description;
	private String thumbnail;
	private String imageUrl;
	private int sortOrder;
	private int position;
	private String type;
	private String category;
	/**
	 * Starts as an empty list so the Parcel constructor can fill it in place with readList.
	 */
	private List<Ingredient> items = new ArrayList<Ingredient>();
	private String language;

	private Token identifier;
	private String name;
	private int servings;
	private String taste;
	private String cookingType;
	private String cookingTime;

	public RecipeItem() {
		// constructor
	}

	/**
	 * Fields outside the parcelled set, such as id, name, category and servings, keep their
	 * defaults after unparcelling.
	 */
	public RecipeItem(Parcel in) {
		description = in.readString();
		videoUrl = in.readString();
		thumbnail = in.readString();
		imageUrl = in.readString();
		sortOrder = in.readInt();
		position = in.readInt();
		type = in.readString();
		// The identifier always comes back as a Token, holding "0" when none was written.
		identifier = new Token(in.readString());
		in.readList(items, Ingredient.class.getClassLoader());
	}

	/** A recipe's detail: its image, servings, taste, cooking type and time, and method. */
	public RecipeItem(String id, String name, String imageName, int servings, String taste, String cookingType,
			String cookingTime, String method) {
		// imageName is stored as imageUrl and method as description; getImageName and getMethod
		// read them back.
		this.id = id;
		this.name = name;
		this.imageUrl = imageName;
		this.servings = servings;
		this.taste = taste;
		this.cookingType = cookingType;
		this.cookingTime = cookingTime;
		this.description = method;
	}

	public RecipeItem(String id, String type, int position, String videoUrl, String category, String imageUrl, String subtitle,String language) {
		this.id = id;
		this.type = type;
		this.position = position;
		this.videoUrl = videoUrl;
		this.category = category;
		this.imageUrl = imageUrl;
		this.language = language;
		setSubtitle(subtitle);
	}

	public String getId() {
		return id;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getPosition() {
		return position;
	}

	public String getType() {
		return type;
	}

	public List<Ingredient> getItems() {
		return items;
	}

	public void setItems(List<Ingredient> items) {
		this.items = items;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// A null string field is written as the text "null", so it comes back as that text rather
		// than as null.
		if (description != null)
			out.writeString(description);
		else
			out.writeString("null");

		if (videoUrl != null)
			out.writeString(videoUrl);
		else 
			out.writeString("null");

		if (thumbnail != null)
			out.writeString(thumbnail);
		else
			out.writeString("null");

		if (imageUrl != null)
			out.writeString(imageUrl);
		else 
			out.writeString("null");

		out.writeInt(sortOrder);
		out.writeInt(position);
		// type is written as it is, without the null replacement used above.
		out.writeString(type);

		// A missing identifier, or one without a value, is written as "0", so the list read that
		// follows stays in place.
		try {
			if (identifier != null && identifier.getValue() != null)
				out.writeString(identifier.getValue());
			else
				out.writeString("0");
		} catch(Exception e) {
			e.printStackTrace();
		}

		out.writeList(items);
	}

	/**
	 * CREATOR rebuilds instances through the Parcel constructor, as the Parcelable contract
	 * requires.
	 */
	public static final Parcelable.Creator CREATOR =
			new Parcelable.Creator() {
		public RecipeItem createFromParcel(Parcel in) {
			return new RecipeItem(in);
		}

		public RecipeItem[] newArray(int size) {
			return new RecipeItem[size];
		}
	};

	public String getCategory() {
		return category;
	}

	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}

	public String getImageName() {
		return imageUrl;
	}

	public int getServings() {
		return servings;
	}

	public String getTaste() {
		return taste;
	}

	public String getCookingType() {
		return cookingType;
	}

	public String getCookingTime() {
		return cookingTime;
	}

	public String getMethod() {
		return description;
	}
}
