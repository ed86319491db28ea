package com.seltavik.cg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file down-sampled to about a given size, keeping its proportions.
 */
public class BitmapDecoder {

	public enum ScaleMode {
		/** The whole image fits inside the size. */
		FIT,
		/** The image covers the size. */
		CROP
	}

	public static Bitmap decodeScaled(String path, int width, int height, ScaleMode mode) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		float ratio = mode == ScaleMode.FIT
				? Math.max((float) bounds.outWidth / width, (float) bounds.outHeight / height)
				: Math.min((float) bounds.outWidth / width, (float) bounds.outHeight / height);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, (int) ratio);
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		float scale = Math.min(1f, mode == ScaleMode.FIT
				? Math.min((float) width / sampled.getWidth(), (float) height / sampled.getHeight())
				: Math.max((float) width / sampled.getWidth(), (float) height / sampled.getHeight()));
		return Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
				Math.max(1, Math.round(sampled.getHeight() * scale)), true);
	}
}
