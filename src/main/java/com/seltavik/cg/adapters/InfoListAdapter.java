/*
 * Shows each item's name as one text row, used as the list inside a map info window. Rows reuse a
 * recycled view when one is passed in, and each row's id is its position.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Category2;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter{

	private Activity activity;
	private ArrayList<Category2> items;

	public InfoListAdapter(Activity activity, ArrayList<Category2> items){
		this.activity = activity;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.map_info_list_item, null);
		}
		TextView header = (TextView)convertView.findViewById(R.id.textInfo);

		// The row text is the item name at that position, so positions must lie between 0 and
		// getCount minus one.
		header.setText(items.get(position).getName());


		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.print("");
			}
		});

		return convertView;

	}
}
