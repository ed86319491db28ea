/*
 * Wraps MarkerSelector with speed-named listener types. Picking a speed passes this dialog, the
 * position and the cell id to the speed listener and then closes the popup. Closing the popup
 * calls onSpeedDismissed.
 */
package com.seltavik.cg.k;

import android.content.Context;

import com.seltavik.cg.grid.GridCell;
import com.seltavik.cg.grid.MarkerSelector;

/**
 * The popup that picks the speed of a route walk, with the current speed marked.
 */
public class SpeedSelectorDialog extends MarkerSelector {

	public interface SpeedSelectListener {
		void onSpeedSelected(SpeedSelectorDialog dialog, int position, int id);
	}

	public interface SpeedDismissListener {
		void onSpeedDismissed();
	}

	public SpeedSelectorDialog(Context context, int orientation) {
		super(context, orientation);
	}

	public void setSelectedIndex(int index) {
		selectItem(index);
	}

	public void addCell(GridCell cell) {
		addItem(cell);
	}

	public void setSpeedSelectListener(final SpeedSelectListener listener) {
		// Passing true makes a speed pick close the popup. The wrapper forwards this dialog, not
		// the base selector argument.
		setOnMarkerSelectListener((selector, position, id) -> listener.onSpeedSelected(this, position, id), true);
	}

	public void setDismissListener(final SpeedDismissListener listener) {
		setOnDismissListener(listener::onSpeedDismissed);
	}
}
