package com.seltavik.cg.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height between two values, and its top margin offset with it.
 */
public class HeightAnimation extends Animation {

	private final View view;
	private final float fromHeight;
	private final float toHeight;

	/**
	 * @param fromY unused start offset, kept for the callers' argument order
	 * @param expand whether the view grows (it is shown first) or shrinks
	 */
	public HeightAnimation(View view, float fromY, float fromHeight, float toY, float toHeight, boolean expand) {
		this.view = view;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
		setDuration(400);
		if (expand)
			view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
