package com.seltavik.cg.storage;

import android.os.Environment;

import java.io.File;

/**
 * The album folder under the camera folder of old devices.
 */
public class LegacyStorageHelper extends StorageHelper {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
	}
}
