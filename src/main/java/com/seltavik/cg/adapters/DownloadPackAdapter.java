/*
 * Shows a caller-owned list of PackItem as list rows. setChecked changes a pack's selected flag in
 * that same list and asks for a redraw. getView reads the name, size, downloaded state and
 * selection back out each time a row is drawn. The constructor keeps the list reference, so
 * changes the caller makes to it show on the next refresh.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.PackItem;

import java.util.ArrayList;

/**
 * The image packs on offer, each with its size, whether it is downloaded, and a tick when chosen.
 */
public class DownloadPackAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<PackItem> packs;

	public DownloadPackAdapter(Activity activity, ArrayList<PackItem> packs) {
		this.activity = activity;
		this.packs = packs;
	}

	/**
	 * position must be within 0 to size minus 1, otherwise ArrayList.get throws.
	 */
	public void setChecked(int position, boolean checked) {
		packs.get(position).setSelected(checked);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return packs.size();
	}

	@Override
	public Object getItem(int position) {
		return packs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the pack's own id, not its position in the list.
		return packs.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as given, so every field below is set on each call to overwrite
		// what the previous pack left.
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.download_pack_item, parent, false);
		PackItem pack = packs.get(position);
		((TextView) convertView.findViewById(R.id.pack_name)).setText(pack.getName());
		((TextView) convertView.findViewById(R.id.pack_detail)).setText(pack.isDownloaded()
				? activity.getString(R.string.pack_downloaded, pack.getSize()) : pack.getSize());
		((CheckBox) convertView.findViewById(R.id.pack_check)).setChecked(pack.isSelected());
		return convertView;
	}
}
