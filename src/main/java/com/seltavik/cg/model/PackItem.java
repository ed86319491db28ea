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
	private String size;
	private int isDownloaded;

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
}
