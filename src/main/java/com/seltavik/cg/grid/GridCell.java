package com.seltavik.cg.grid;

import android.graphics.drawable.Drawable;

/**
 * An entry of a popup selector: an id, an icon and an optional title.
 */
public class GridCell {

	private final int id;
	private final String title;
	private final Drawable icon;

	public GridCell(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	/**
	 * This makes a cell with no title. The selector hides the title view for it.
	 */
	public GridCell(int id, Drawable icon) {
		this(id, null, icon);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
