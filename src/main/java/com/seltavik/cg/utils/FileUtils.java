package com.seltavik.cg.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of a screen, saved as images to share.
 */
public class FileUtils {

	public static Bitmap takeScreenshot(Activity activity) {
		View screen = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void saveImage(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
