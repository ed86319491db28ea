package com.seltavik.cg.model;

/**
 * An image pack that can be downloaded (a row of inapp_pkg).
 */
public class PackItem {

	private int id;
	private String name;
	private String description;
	private String zipName;
	private String type;
	private String dataset;
	/**
	 * The size is text as stored; nothing here converts it to a number.
	 */
	private String size;
	private int isDownloaded;
	/**
	 * Not part of the row; it starts false and changes only through setSelected.
	 */
	private boolean selected;

	public PackItem(int id, String name, String description, String zipName, String type, String dataset, String size,
			int isDownloaded) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.zipName = zipName;
		this.type = type;
		this.dataset = dataset;
		this.size = size;
		this.isDownloaded = isDownloaded;
	}

	public int getId() {
		return id;
	}

	/** The pack's name, which names its download and extraction to the user. */
	public String getKey() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The name of the pack's zip on the image server, which is also its key in inapp_pkg. */
	public String getDbName() {
		return zipName;
	}

	public String getPackType() {
		return type;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Only 1 means downloaded; any other value reads as not downloaded.
	 */
	public boolean isDownloaded() {
		return isDownloaded == 1;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
