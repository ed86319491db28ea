/*
 * Feeds an ExpandableListView in which each group is a label and its single child is the value at
 * the same index. Child rows turn text into web, phone or email links depending on words in the
 * label. Labels are copied at construction but values is used as given, so values needs an entry
 * for every label index.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;

import java.util.ArrayList;

public class TermDetailAdapter extends BaseExpandableListAdapter {
	private final ArrayList<String> labels;
	private final ArrayList<String> values;
	public LayoutInflater inflater;

	public TermDetailAdapter(Activity activity, ArrayList<String> labels,
			ArrayList<String> values) {
		super();

		this.labels = new ArrayList<String>();
		for (String s : labels) {
			this.labels.add(s);
		}

		this.values = values;
		// layout inflater
		inflater = activity.getLayoutInflater();
	}

	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because every group has exactly one child, as getChildrenCount
		// returns.
		return values.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final String value = values.get(groupPosition);
		// Rows are recycled, so the background and text colour below are reset on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.term_detail_child_view,
					null);
		}
		TextView labelView = (TextView) convertView
				.findViewById(R.id.text_label);
		labelView.setText(value);
		labelView.setSelected(true);
		convertView.setBackgroundResource(0);
		labelView.setTextColor(Color.BLACK);
		// Labels are matched lower-cased by substring, and the first match wins. "Website URL"
		// gets web links, "Office Phone Number" gets phone links, and a label with none of these
		// words stays plain text.
		if (labels.get(groupPosition).toLowerCase().contains("facebook")
				|| labels.get(groupPosition).toLowerCase().contains("twitter")
				|| labels.get(groupPosition).toLowerCase().contains("website")) {
			Linkify.addLinks(labelView, Linkify.WEB_URLS);
			labelView.setLinkTextColor(Color.BLUE);
		} else if (labels.get(groupPosition).toLowerCase()
				.contains("phone number")) {
			Linkify.addLinks(labelView, Linkify.PHONE_NUMBERS);
			labelView.setLinkTextColor(Color.BLUE);
		} else if (labels.get(groupPosition).toLowerCase()
				.contains("email address")) {
			Linkify.addLinks(labelView, Linkify.EMAIL_ADDRESSES);
			labelView.setLinkTextColor(Color.BLUE);
		}

		return convertView;
	}

	public Object getGroup(int groupPosition) {
		return labels.get(groupPosition);
	}

	public int getGroupCount() {
		return labels.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.term_detail_group_view,
					null);
		}
		TextView labelView = (TextView) convertView
				.findViewById(R.id.text_label);
		labelView.setText(labels.get(groupPosition));
		// Bold is applied on top of the view's current typeface, so the layout's font family is
		// kept.
		labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
		return convertView;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the lists change.
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public int getChildrenCount(int arg0) {
		// Every group shows exactly one child row, holding its value.
		return 1;
	}
}
