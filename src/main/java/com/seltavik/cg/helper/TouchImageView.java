/*
 * Scales its image with a pinch through a ScaleGestureDetector, keeping the zoom between 1x and
 * 4x. Each step builds a fresh matrix around the pinch focus. When the static viewPager is set, it
 * is told to page only at 1x.
 */
package com.seltavik.cg.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that zooms with two fingers; the pager it is in stops paging while it is zoomed.
 */
public class TouchImageView extends AppCompatImageView {

	/**
	 * One static field shared by every instance, so the last pager assigned is the one each image
	 * controls.
	 */
	public static CustomViewPager viewPager;

	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: 3.5 with a factor of 1.5 gives 5.25, capped to 4. 1.0 with a factor of
				// 0.8 gives 0.8, floored to 1.
				scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				if (viewPager != null)
					viewPager.setPagingEnabled(scale == 1f);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Every touch is consumed, so the detector sees the whole gesture.
		return true;
	}
}
