/*
 * Holds one catalogue row as plain fields. Whichever constructor fits the query that built the row
 * fills them, and any field that constructor skips stays at its default of 0, false or null.
 * Several getters are aliases that read one field under another name. Only five strings cross a
 * Parcel, written and read back in one fixed order. An unparcelled copy keeps its name, table,
 * columns, detail view and data line, and every other field returns to its default.
 */
package com.seltavik.cg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the catalogue: a section (one content table), a city or a country, as the tiles and menus show it.
 */
public class Category implements Parcelable {

	private int id;
	private String nameToShow;
	private String image;
	private String country;
	private String flagImage;
	private String detailView;
	private String tableName;
	private String columns;
	private int isFree;
	private String dataLine;
	private int color;
	private String addedDate;
	private boolean available;
	private String catName;
	private String productLine;
	private String datasetCode;

	public Category() {
	}

	public Category(int id, String nameToShow, String image, String country, String flagImage) {
		this.id = id;
		this.nameToShow = nameToShow;
		this.image = image;
		this.country = country;
		this.flagImage = flagImage;
	}

	/**
	 * Chains through the four-string and two-string constructors for the name, table, columns and
	 * detail view, then sets the rest. Country, flag image, added date and the product fields stay
	 * null.
	 */
	public Category(int id, String nameToShow, String image, String detailView, String tableName, String columns,
			int isFree, String dataLine, int color) {
		this(nameToShow, tableName, columns, detailView);
		this.id = id;
		this.image = image;
		this.isFree = isFree;
		this.dataLine = dataLine;
		this.color = color;
	}

	public Category(String nameToShow, String tableName, String columns, String detailView) {
		this(nameToShow, tableName);
		this.columns = columns;
		this.detailView = detailView;
	}

	public Category(String nameToShow, String tableName) {
		this.nameToShow = nameToShow;
		this.tableName = tableName;
	}

	/**
	 * Sets available and the added date on top of the name and table; columns stays null and id
	 * stays 0.
	 */
	public Category(String nameToShow, String detailView, String dataLine, String tableName, String addedDate,
			boolean available) {
		this(nameToShow, tableName);
		this.detailView = detailView;
		this.dataLine = dataLine;
		this.addedDate = addedDate;
		this.available = available;
	}

	/**
	 * Fills only the id and the product fields, so nameToShow stays null and getName and
	 * getNameToShow return null for a row built this way.
	 */
	public Category(int id, String catName, String productLine, String datasetCode) {
		this.id = id;
		this.catName = catName;
		this.productLine = productLine;
		this.datasetCode = datasetCode;
	}

	public int getId() {
		return id;
	}

	public String getNameToShow() {
		return nameToShow;
	}

	public String getImage() {
		return image;
	}

	public String getCountry() {
		return country;
	}

	public String getFlagImage() {
		return flagImage;
	}

	public String getDetailView() {
		return detailView;
	}

	/**
	 * Returns the same detailView field as getDetailView and getDetailViewType, so setDetailView
	 * changes what all three return.
	 */
	public String getFlagDetailView() {
		return detailView;
	}

	public void setDetailView(String value) {
		this.detailView = value;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumns() {
		return columns;
	}

	public int getIsFree() {
		return isFree;
	}

	public String getDataLine() {
		return dataLine;
	}

	public int getColor() {
		return color;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getCatName() {
		return catName;
	}

	public String getProductLine() {
		return productLine;
	}

	public String getDatasetCode() {
		return datasetCode;
	}

	public String getName() {
		return nameToShow;
	}

	public String getCountryFlag() {
		return flagImage;
	}

	public String getOtherName() {
		return country;
	}

	public int getBackgroundColor() {
		return color;
	}

	/**
	 * Returns tableName, so a row's category id is its table name.
	 */
	public String getCategoryId() {
		return tableName;
	}

	public String getDetailViewType() {
		return detailView;
	}

	public String getProductCode() {
		return productLine;
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these four reads take the strings in the
			// order writeToParcel wrote them: name, table, columns, detail view. The fifth string
			// is the data line. Fields that were never written, such as id and color, come back as
			// 0 or null.
			Category category = new Category(in.readString(), in.readString(), in.readString(), in.readString());
			category.dataLine = in.readString();
			return category;
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/** Keeps what names a section: its name, table, columns, detail view and data line. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the reads in CREATOR exactly, so adding or moving a field
		// here needs the same change there.
		out.writeString(nameToShow);
		out.writeString(tableName);
		out.writeString(columns);
		out.writeString(detailView);
		out.writeString(dataLine);
	}
}
