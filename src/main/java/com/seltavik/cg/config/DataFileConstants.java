package com.seltavik.cg.config;

/**
 * Names of the bundled data archives and the build's fixed switches.
 */
public class DataFileConstants {

	/** The content database archive(s), unzipped to dataPath/country_guide/. */
	public static final String[] COUNTRY_GUIDE_ARCHIVE = { "country_guide.zip" };
	/** The media archives, each unzipped to a folder named after it. */
	public static final String[] CATEGORY_ARCHIVE = { "category.zip" };
	/**
	 * Autoboxing uses Boolean.valueOf, so these are Boolean.TRUE and Boolean.FALSE themselves.
	 */
	public static final Boolean FLAG_TRUE = true;
	public static final Boolean FLAG_FALSE = false;
	/** Set for a guide whose place tables have no city column. */
	public static boolean skipCityColumn = false;
}
