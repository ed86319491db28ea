package com.seltavik.cg.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Holds a ViewPager whose neighbouring pages show beside the current one.
 */
public class PagerContainer extends FrameLayout {

	private ViewPager pager;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewPager) {
				pager = (ViewPager) child;
				pager.setClipChildren(false);
			}
		}
	}

	public ViewPager getViewPager() {
		return pager;
	}
}
