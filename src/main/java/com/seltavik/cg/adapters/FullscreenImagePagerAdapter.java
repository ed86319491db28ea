/*
 * Shows a set of images full screen in a swipeable pager, one TouchImageView page per path. When
 * type is "fromTravelogue" (any case), each path is a local file decoded at reduced size.
 * Otherwise the image is handed to NavigationDrawerActivity.loadImage with the path's file name
 * and a file of the same name under the category cache folder. The inflated page root is returned
 * as the key, and destroyItem removes it again.
 */
package com.seltavik.cg.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.helper.CustomViewPager;
import com.seltavik.cg.helper.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class FullscreenImagePagerAdapter extends PagerAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	ArrayList<String> paths;
	CustomViewPager viewPager;
	String type;
	URL url = null;

	public FullscreenImagePagerAdapter(Context activity,
			ArrayList<String> paths, String type, CustomViewPager viewPager) {
		// The context must be an Activity, and a NavigationDrawerActivity for any type other than
		// "fromTravelogue", because of the casts here and in instantiateItem.
		this.activity = (Activity) activity;
		this.viewPager=viewPager;
		this.paths = paths;
		this.type = type;
	}

	public int getCount() {
		return paths.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		// The key object is cast to RelativeLayout, so the page layout's root is expected to be
		// one.
		return view == ((RelativeLayout) object);
	}

	@SuppressLint("InflateParams")
	public Object instantiateItem(ViewGroup container, int position) {
		// This static field is shared by all TouchImageView instances, so it points at the pager
		// of whichever adapter created a page last.
		TouchImageView.viewPager=viewPager;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imgDisplay = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);
		TouchImageView imageView = (TouchImageView) imgDisplay
				.findViewById(R.id.imgDisplay);
		if (type.equalsIgnoreCase("fromTravelogue")) {
			// An OutOfMemoryError while decoding is caught and printed, leaving that page without
			// an image; a null result from decodeSampledBitmap also leaves it empty.
			try {
				imageView
						.setImageBitmap(decodeSampledBitmap(new File(paths
								.get(position))));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			((NavigationDrawerActivity) activity).loadImage(activity,
					imageView, getFileName(paths.get(position)),
					AppState.cachePath + "category/"
							+ getFileName(paths.get(position)), false);
		}
		((ViewPager) container).addView(imgDisplay);
		return imgDisplay;
	}

	private String getFileName(String path) {
		// Keeps the text after the last slash: "photos/2/view.jpg" gives "view.jpg". With no
		// slash, lastIndexOf returns -1 and the whole path is returned.
		String result = path.substring(path.lastIndexOf("/") + 1);
		return result;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	private Bitmap decodeSampledBitmap(File file) {
		try {
			// Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			try (FileInputStream boundsStream = new FileInputStream(file)) {
				BitmapFactory.decodeStream(boundsStream, null, options);
			}

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 550;
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			// Doubles scale while halving once more still leaves both sides at 550 or more. For
			// 2400x1800, scale 1 gives 1200 and 900, so scale becomes 2; that gives 600 and 450,
			// 450 is below 550, and scale stays 2, decoding about 1200x900. If the bounds pass
			// failed, outWidth is -1 and scale stays 1.
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// Decode with inSampleSize
			options.inSampleSize = scale;
			// The second pass opens a new stream because the first one has been read and closed.
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			try (FileInputStream imageStream = new FileInputStream(file)) {
				return BitmapFactory.decodeStream(imageStream, null, options);
			}
		} catch (IOException e) {
		}
		// Reached only after an IOException, so callers get a null bitmap then.
		return null;
	}
}
