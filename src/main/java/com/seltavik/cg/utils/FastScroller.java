package com.seltavik.cg.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.model.Category2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A column of first letters beside a list: touching a letter scrolls the list to the first item with it.
 */
public class FastScroller extends LinearLayout {

	private final LinkedHashMap<String, Integer> firstPositions = new LinkedHashMap<String, Integer>();
	private RecyclerView recyclerView;

	public FastScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setUp(RecyclerView recyclerView, ArrayList<Category2> items) {
		this.recyclerView = recyclerView;
		firstPositions.clear();
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).getName();
			if (name != null && name.length() > 0)
				firstPositions.putIfAbsent(name.substring(0, 1).toUpperCase(Locale.US), i);
		}
		for (String letter : firstPositions.keySet()) {
			TextView label = new TextView(getContext());
			label.setText(letter);
			label.setTextColor(Color.DKGRAY);
			label.setGravity(Gravity.CENTER);
			addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (firstPositions.isEmpty() || getHeight() == 0)
			return false;
		int index = (int) Math.max(0, Math.min(firstPositions.size() - 1, event.getY() * firstPositions.size() / getHeight()));
		int i = 0;
		for (Map.Entry<String, Integer> entry : firstPositions.entrySet()) {
			if (i++ == index)
				recyclerView.scrollToPosition(entry.getValue());
		}
		return true;
	}
}
