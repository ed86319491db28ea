/*
 * Shows a list of strings as rows, each with a radio-style image. Only the row at the selected
 * position shows the selected drawable. Callers change the choice with setSelectedPosition, which
 * redraws the list.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts at 0, so the first row shows as selected until a caller picks another; a value no row
	 * has, such as one past the end, marks no row.
	 */
	private int selectedPosition = 0;
	private ArrayList<String> items;
	private LayoutInflater inflater;

	public AccountAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates a new row only when the list has no recycled one to reuse; both branches then
		// get their text and image reset below.
		if (convertView == null) {
			view = inflater.inflate(R.layout.email_selection_item, null);
		}

		TextView tvEmail = (TextView) view.findViewById(R.id.tv_name);
		ImageView imageView = (ImageView) view.findViewById(R.id.radioBtn);

		tvEmail.setText(items.get(position));
		if (position == selectedPosition)
			imageView.setImageResource(R.drawable.radio_btn_selected);
		else
			imageView.setImageResource(R.drawable.radio_btn_unselected);
		return view;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}
}
