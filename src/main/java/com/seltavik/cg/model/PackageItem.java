/*
 * Holds an app package's details and derives a key from its name; afterwards only the icon URL can
 * be read and the enabled flag set.
 */
package com.seltavik.cg.model;

public class PackageItem {

	/**
	 *  App Details
	 */
	private String packageName;
	private String title;
	private String iconUrl;
	private String description;

	/**
	 * Key derived from the package name
	 */
	private String key;

	private boolean enabled;

	public PackageItem(){

	}

	public PackageItem(String packageName,String title,String iconUrl,String description){
		this.packageName = packageName;
		this.title = title;
		this.iconUrl = iconUrl;
		this.description = description;
		// The key is a fixed prefix plus the package name, with every occurrence of one fixed
		// package prefix removed; a null name throws here.
		this.key = "pkg_iLP_" + packageName.replace("com.mediaagility.valleyoflanguages.", ""); 
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
