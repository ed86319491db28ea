package com.seltavik.cg.storage;

import android.os.Environment;

import java.io.File;

/**
 * The album folder under the shared Pictures folder.
 */
public class ExternalStorageResolver extends StorageHelper {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
