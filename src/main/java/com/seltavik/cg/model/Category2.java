/*
 * Carries one entity or tile as plain fields. A chain of overloaded constructors sets them: each
 * narrower form delegates to a wider one and then fills its own extras, and any field a form skips
 * stays 0, false or null. Coordinates are kept as text and parsed only when asked for, so
 * getLatLng depends on both strings holding numbers. Many getters are aliases of one field;
 * getTermId, getEntityId and getId all read id, so a setter changes every alias of its field.
 */
package com.seltavik.cg.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * An entity (place, dish, person, word set...) or a tile for one, as the grids, details, maps and favourites show it.
 */
public class Category2 {

	private int id;
	private String idText;
	private String name;
	private String image;
	private String category;
	private String tableName;
	private String tableColumns;
	private String detailView;
	private String title;
	private String description;
	private String latitude;
	private String longitude;
	private String city;
	private int isFree;
	private int rank;
	private int count;
	private int syncStatus;
	private int totalCount;
	private int newCount;
	private boolean isNew;
	/**
	 * The three field lists are stored as the setters pass them, not copied, so later changes the
	 * caller makes to those lists show through here.
	 */
	private ArrayList<String> fieldNames;
	private ArrayList<String> fieldValues;
	private ArrayList<Integer> fieldColors;

	public Category2() {
	}

	public Category2(String name, String image) {
		this.name = name;
		this.image = image;
	}

	public Category2(int id, String tableName) {
		this.id = id;
		this.tableName = tableName;
	}

	/**
	 * Passes null for latitude and longitude into the private six-argument constructor, so
	 * coordinates stay null in this form and getLatitude and getLatLng need them set another way.
	 */
	public Category2(int id, String name, String image, int isFree) {
		this(id, name, image, null, null, isFree);
	}

	public Category2(int id, String tableName, String detailView) {
		this.id = id;
		this.tableName = tableName;
		this.detailView = detailView;
	}

	/**
	 * Stores a text id instead of the int id, which stays 0; getIdText is the only getter that
	 * reads it.
	 */
	public Category2(String idText, String tableName, String detailView) {
		this.idText = idText;
		this.tableName = tableName;
		this.detailView = detailView;
	}

	public Category2(int id, String name, String tableName, String detailView, int syncStatus) {
		this(id, tableName, detailView);
		this.name = name;
		this.syncStatus = syncStatus;
	}

	/**
	 * Builds on the four-argument form with isFree 0, so a tile made this way is not free.
	 */
	public Category2(int id, String name, String image, String category, String detailView) {
		this(id, name, image, 0);
		this.category = category;
		this.detailView = detailView;
	}

	/**
	 * Category comes before name and image here, unlike the five-argument form this delegates to,
	 * which takes name, image, then category.
	 */
	public Category2(int id, String category, String name, String image, int isFree, String tableName,
			String title, String detailView, String description) {
		this(id, name, image, category, detailView);
		this.isFree = isFree;
		this.tableName = tableName;
		this.title = title;
		this.description = description;
	}

	public Category2(int id, String name, String image, String tableName, String tableColumns, String detailView,
			int isFree) {
		this(id, name, image, null, detailView);
		this.tableName = tableName;
		this.tableColumns = tableColumns;
		this.isFree = isFree;
	}

	/**
	 * Delegates with null coordinates, then overwrites them with the given strings, so the values
	 * passed here are the ones kept.
	 */
	public Category2(int id, String name, String image, String latitude, String longitude, int isFree, String city) {
		this(id, name, image, isFree);
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	/**
	 * Goes through the seven-argument form, which passes a null image and city on to the map-place
	 * constructor; description and rank are added last.
	 */
	public Category2(int id, String name, int isFree, String latitude, String longitude, String description,
			String tableName, int rank, int count) {
		this(id, name, isFree, latitude, longitude, tableName, count);
		this.description = description;
		this.rank = rank;
	}

	public Category2(int id, String name, int isFree, String latitude, String longitude, String tableName, int count) {
		this(id, name, null, latitude, longitude, isFree, null);
		this.tableName = tableName;
		this.count = count;
	}

	private Category2(int id, String name, String image, String latitude, String longitude, int isFree) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isFree = isFree;
	}

	public String getIdText() {
		return idText;
	}

	/**
	 * Parses the stored text on every call, for example "48.85" gives 48.85. A null string throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public double getLatitude() {
		return Double.parseDouble(latitude);
	}

	/**
	 * Returns a boxed Double from the same parse, so it fails in the same cases as getLatitude.
	 */
	public Double getLongitude() {
		return Double.parseDouble(longitude);
	}

	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int value) {
		this.newCount = value;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int value) {
		this.totalCount = value;
	}

	/** The entity is new, or every entity of the sub-category is: the one flag that the badges read. */
	public void setAllNew(boolean value) {
		this.isNew = value;
	}

	public void setDetailView(String value) {
		this.detailView = value;
	}

	public void setTableName(String value) {
		this.tableName = value;
	}

	public String getTableName() {
		return tableName;
	}

	public void setFieldNames(ArrayList<String> value) {
		this.fieldNames = value;
	}

	public ArrayList<String> getFieldNames() {
		return fieldNames;
	}

	public void setFieldValues(ArrayList<String> value) {
		this.fieldValues = value;
	}

	public ArrayList<String> getFieldValues() {
		return fieldValues;
	}

	public void setFieldColors(ArrayList<Integer> value) {
		this.fieldColors = value;
	}

	public ArrayList<Integer> getFieldColors() {
		return fieldColors;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getCategory() {
		return category;
	}

	public int getIsFree() {
		return isFree;
	}

	public String getDetailView() {
		return detailView;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getTermId() {
		return id;
	}

	public String getTermName() {
		return name;
	}

	public String getImageName() {
		return image;
	}

	public String getCategoryName() {
		return category;
	}

	public String getDetailViewType() {
		return detailView;
	}

	/**
	 * True only when isFree is exactly 1; any other value, including the 0 left by constructors
	 * that set none, counts as not free.
	 */
	public boolean isFree() {
		return isFree == 1;
	}

	/**
	 * Reads the one flag that both setNew and setAllNew write.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getCity() {
		return city;
	}

	public int getEntityId() {
		return id;
	}

	public String getEntityName() {
		return name;
	}

	public ArrayList<String> getFieldTitles() {
		return fieldNames;
	}

	public ArrayList<Integer> getFieldTypes() {
		return fieldColors;
	}

	public ArrayList<String> getGroupTitles() {
		return fieldNames;
	}

	public ArrayList<String> getGroupDetails() {
		return fieldValues;
	}

	public int getPlaceCount() {
		return count;
	}

	public String getTableColumn() {
		return tableColumns;
	}

	public String getTermImage() {
		return image;
	}

	public String getViewType() {
		return detailView;
	}

	public void setTermName(String value) {
		this.name = value;
	}

	/**
	 * Returns tableName, so a map marker's type is the entity's table.
	 */
	public String getMarkerType() {
		return tableName;
	}
}
