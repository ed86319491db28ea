package com.seltavik.cg.database;

/**
 * Process-wide state: where the data lives, and the flags the screens hand to each other.
 */
public class AppState {

	/** 0 until the storage check has run in this process. */
	public static int currentIndex = 0;
	/** Folder of user.db and the downloaded media, ending in "/". */
	public static String cachePath;
	/** Folder of the bundled content, ending in "/". */
	public static String dataPath;
	/** Folder that saved screenshots go to. */
	public static String storagePath;
	/**
	 * These flags, like every static here, start over as false when the process restarts.
	 */
	public static boolean audioEnabled = false;
	public static boolean videoEnabled = false;
	public static boolean offlineMode = false;
	public static boolean downloadInProgress = false;
}
