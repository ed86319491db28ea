package com.seltavik.cg.storage;

import java.io.File;

/**
 * Where the photos that the user takes for a contribution are kept.
 */
public abstract class StorageHelper {

	public abstract File getAlbumStorageDir(String albumName);
}
