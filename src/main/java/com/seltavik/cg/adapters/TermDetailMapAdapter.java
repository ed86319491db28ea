/*
 * Shows the field and value pairs of an entry in an ExpandableListView. Each group is a label with
 * its colour, and each group's single child holds the value at the same index; labels containing
 * "type" are dropped at construction. The args bundle decides whether "city" and "category" values
 * become links. A click writes the value and table name into args and starts
 * SubCatGridViewActivity with them. Other values are shown as text and linked by label words, and
 * a "Description" with "<<>>" markers is rebuilt with bold headings.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.SubCatGridViewActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category2;

import java.util.ArrayList;

public class TermDetailMapAdapter extends BaseExpandableListAdapter {
	private final ArrayList<String> labels;
	/**
	 * Not copied: the constructor's removals also shorten the list the caller passed, and the same
	 * holds for values.
	 */
	private ArrayList<Integer> colors;
	private final ArrayList<String> values;
	/**
	 * Shared with the click listeners, which write into this same bundle before sending it on as
	 * intent extras.
	 */
	private Bundle args;
	private String tableName;
	public LayoutInflater inflater;
	private boolean allowClickable = false;
	/**
	 * Holds the view bound by the latest getChildView call.
	 */
	private TextView labelView;
	private SharedPreferences prefs;

	public TermDetailMapAdapter(Activity activity, ArrayList<String> labels,ArrayList<Integer> colors,
			ArrayList<String> values ,String tableName, Bundle args) {
		super();

		this.labels = new ArrayList<String>();
		for (String s : labels) {
		this.labels.add(s);
		}
		
		this.colors = colors;
		this.values = values;
		this.args = args;
		this.tableName = tableName;
		// Bundle.getBoolean returns false for a missing key, so only a bundle with none of these
		// six flags makes city and category values clickable.
		if (args.getBoolean("intent_from_clickability")||
				args.getBoolean("fromfavorites")||args.getBoolean("intentFromGcm")||
				args.getBoolean("intent_from_termofday")||args.getBoolean("intentFromNearby")||
				args.getBoolean("intent_from_search")) {
			allowClickable = false;
		} else {
			allowClickable = true;
		}
		// layout inflater
		inflater = activity.getLayoutInflater();
		
		// Drops every pair whose label contains "type" (any case) and removes the value at the
		// same index, and the colour too, so the three lists stay aligned.
		for (int i = 0; i < this.labels.size(); i ++) {
			String label = this.labels.get(i);
			if (label.toLowerCase().contains("type")) {
				this.labels.remove(i);
				this.values.remove(i);
				this.colors.remove(i);
			}
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		return values.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Loaded once, on first use, from the inflater's context under the name "myPref".
		if(prefs==null)
			prefs  = inflater.getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		// The group's one child value comes from the same index as its label.
		final String value = values.get(groupPosition);
		GuideDataProvider.getInstance().getCitiesByCategories(null, 2);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.term_detail_child_map_view, null);
		}
		labelView = (TextView) convertView
				.findViewById(R.id.text_label);
		// A recycled view may still carry another row's link listener and colour
		labelView.setOnClickListener(null);
		labelView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.black));
		// Only rows labelled exactly "city" or "category", ignoring case, can become links, and
		// only when allowClickable is set.
		if (allowClickable
				&& (labels.get(groupPosition)
						.equalsIgnoreCase("city") || labels.get(groupPosition)
						.equalsIgnoreCase("category"))) {
			// With fromCities in args, the category is the link and the city stays plain;
			// otherwise the number of word sets for the value decides.
			if (args.getBoolean("fromCities")) {
				if (labels.get(groupPosition)
						.equalsIgnoreCase("category")) {
					SpannableString ss = new SpannableString(value);
					ss.setSpan(new UnderlineSpan(), 0, value.length(), 0);
					labelView.setText(ss);
					labelView.setMovementMethod(LinkMovementMethod.getInstance());
					labelView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.blue));
					labelView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(
									inflater.getContext(),
									SubCatGridViewActivity.class);
							// These extras now carry the flag, so an adapter built from them gets
							// allowClickable false and shows plain values.
							args.putBoolean("intent_from_clickability",
									true);
							args.putString("intent_click_data", value);
							args.putString("table_name", tableName);
							intent.putExtras(args);
							inflater.getContext().startActivity(
									intent);
						}
					});
				} else
					labelView.setText(value);
			} else {
				// Looked up for both city and category labels, though only the city label uses the
				// result.
				ArrayList<Category2> categories = GuideDataProvider
						.getInstance().getWordSets(tableName,
								value);
		// A city becomes a link only when more than one category comes back: two entries give a
		// link, one or none gives plain text.
		if (labels.get(groupPosition).equalsIgnoreCase("city") && categories.size() > 1) {
		        SpannableString ss = new SpannableString(value);
		        ss.setSpan(new UnderlineSpan(), 0, value.length(), 0);
				labelView.setText(ss);
				labelView.setMovementMethod(LinkMovementMethod.getInstance());
				labelView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.blue));
				labelView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(inflater
								.getContext(),
								SubCatGridViewActivity.class);
						args.putBoolean("intent_from_clickability",
								true);
						args.putString("intent_click_data", value);
						args.putString("table_name", tableName);
						intent.putExtras(args);
						inflater.getContext().startActivity(
								intent);
					}
				});
			}else{
			labelView.setText(value);
			}
			}
		} else {
			// Description values carrying "<<>>" are rebuilt line by line. In each line the part
			// before the first marker is bold, the rest is plain, and the markers themselves are
			// dropped.
			if(labels.get(groupPosition).equalsIgnoreCase("Description")
					&& value.contains("<<>>")){
				SpannableString wordtoSpan = new SpannableString(value);
				SpannableStringBuilder ssb = null;
				String[] strings = value.split("\n");
				// Each line's first character is upper-cased; an empty line, e.g. from "\n\n", is kept
				// empty.
				for (int i = 0; i < strings.length; i++) {
					if (!strings[i].isEmpty()) {
						strings[i] = String.valueOf(strings[i].charAt(0)).toUpperCase()
								+ strings[i].substring(1);
					}
				}
				// Example: "rooms<<>>two floors\nview<<>>sea" becomes bold "Rooms", then "two
				// floors", then ".\n\n", then bold "View", then "sea".
				for (int i = 0; i < strings.length; i++) {
					System.out.println("Parsing "+strings[i]);
					String[] paras = strings[i].split("<<>>");
					for (int j = 0; j < paras.length; j++) {
						// ssb starts as null and is created from the first part; every later part
						// is appended to it.
						if(ssb==null){
							if(j==0){
								ssb = new SpannableStringBuilder(paras[j]);
								ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else{
								ssb =new SpannableStringBuilder(paras[j]);
								}
						}else{
							if(j==0){
								SpannableStringBuilder sq = new SpannableStringBuilder(paras[j]);
								sq.setSpan(new StyleSpan(Typeface.BOLD), 0, sq.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ssb=ssb.append(sq);
							}else
								ssb.append(new SpannableStringBuilder(paras[j]));
							System.out.println("Parsing"+paras[j]);
						}
					}
					// The full stop and blank line go only between lines, never after the last
					// one.
					if(i!=strings.length-1){
					ssb.append(".");
					ssb.append("\n\n");
					}
				}
				labelView.setText(ssb);
			}else
			labelView.setText(value);
			// Links are added after the text is set, because Linkify scans the text already in the
			// view; the first matching label word picks the link type.
			if (labels.get(groupPosition).toLowerCase().contains("facebook")
					|| labels.get(groupPosition).toLowerCase().contains("twitter")
					|| labels.get(groupPosition).toLowerCase().contains("website")) {
				Linkify.addLinks(labelView, Linkify.WEB_URLS);
				labelView.setLinkTextColor(Color.BLUE);
			} else if (labels.get(groupPosition).toLowerCase().contains("phone number")) {
				Linkify.addLinks(labelView, Linkify.PHONE_NUMBERS);
				labelView.setLinkTextColor(Color.BLUE);
			} else if (labels.get(groupPosition).toLowerCase()
					.contains("email address")) {
				Linkify.addLinks(labelView, Linkify.EMAIL_ADDRESSES);
				labelView.setLinkTextColor(Color.BLUE);
			}
		}
		labelView.setSelected(true);
		// The background is cleared on every bind because convertView may come from another row.
		convertView.setBackgroundResource(0);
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
			convertView = inflater.inflate(R.layout.term_detail_group_map_view,
					null);
		}
		TextView labelView = (TextView) convertView.findViewById(R.id.text_label);
		RelativeLayout mainParentLayout = (RelativeLayout) convertView.findViewById(R.id.main_parent_layout);
		labelView.setText(labels.get(groupPosition));
		// Group background color is read by position from colors, trimmed with the labels.
		mainParentLayout.setBackgroundColor(colors.get(groupPosition));
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	public int getChildrenCount(int arg0) {
		// Every group has exactly one child, the value at the same index, which is why getChild
		// ignores childPosition.
		return 1;
	}

}
