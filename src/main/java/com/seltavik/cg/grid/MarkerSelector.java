/*
 * Builds a focusable popup that holds a LinearLayout. addItem inflates one row per GridCell and
 * remembers its position. A row click reports that position and the cell id to the listener, then
 * dismisses the popup if asked to. selectItem only records an index for getSelectedIndex and
 * changes no row view. Touches outside the popup close it.
 */
package com.seltavik.cg.grid;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;

import java.util.ArrayList;

/**
 * A popup list of entries, each with an icon, a title and a tick, shown below a view.
 */
public class MarkerSelector {

	public interface OnMarkerSelectListener {
		void onMarkerSelected(MarkerSelector selector, int position, int id);
	}

	protected final Context context;
	private final LinearLayout list;
	private final PopupWindow popup;
	/**
	 * Row views are kept in the order added, so an index here equals the position passed to the
	 * listener.
	 */
	private final ArrayList<View> itemViews = new ArrayList<View>();
	private OnMarkerSelectListener listener;
	private boolean dismissOnSelect;
	/**
	 * Stays -1 until selectItem is called.
	 */
	private int selectedIndex = -1;

	/** orientation 0 lays the entries out in a row, 1 in a column. */
	public MarkerSelector(Context context, int orientation) {
		this.context = context;
		list = new LinearLayout(context);
		list.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		list.setBackgroundColor(context.getResources().getColor(R.color.white));
		// The last argument, true, makes the popup focusable so it receives key presses.
		popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setOutsideTouchable(true);
	}

	public void addItem(final GridCell cell) {
		// The position is read before the row is added, so the first cell is 0 and the second is
		// 1.
		final int position = itemViews.size();
		View item = LayoutInflater.from(context).inflate(R.layout.selector_item, list, false);
		((ImageView) item.findViewById(R.id.item_icon)).setImageDrawable(cell.getIcon());
		TextView title = item.findViewById(R.id.item_title);
		title.setText(cell.getTitle());
		// A cell without a title shows only its icon.
		title.setVisibility(cell.getTitle() == null ? View.GONE : View.VISIBLE);
		item.setOnClickListener(v -> {
			// The listener is read at click time, so one set after the items were added still
			// receives clicks.
			if (listener != null)
				listener.onMarkerSelected(this, position, cell.getId());
			if (dismissOnSelect)
				popup.dismiss();
		});
		itemViews.add(item);
		list.addView(item);
	}

	public View getItemView(int position) {
		return itemViews.get(position);
	}

	public void selectItem(int position) {
		selectedIndex = position;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Until this is called, dismissOnSelect stays false and a row click does not close the popup.
	 */
	public void setOnMarkerSelectListener(OnMarkerSelectListener listener, boolean dismissOnSelect) {
		this.listener = listener;
		this.dismissOnSelect = dismissOnSelect;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}
}
