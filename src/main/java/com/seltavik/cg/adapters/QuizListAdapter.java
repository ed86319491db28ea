/*
 * Builds ListView rows that pair each name in items with the entry at the same position in the
 * translation list from GuideDataProvider. Because of this, the two lists must line up index by
 * index. A few languages get a dedicated font for their localized text. The row whose name matches
 * selectedName, ignoring case, is shaded light grey.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;

import java.util.ArrayList;

/**
 * Adapter class for quiz lists. Each row shows a name next to its localized
 * name, with the selected name highlighted.
 */
public class QuizListAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private LayoutInflater inflater;
	private Activity activity;
	private String selectedName;
	/**
	 * Read once in the constructor and indexed by the same position as items, so it must be at
	 * least as long as items.
	 */
	private ArrayList<String> localizedNames;

	/**
	 * 
	 * @param context
	 *            context of activity
	 * @param items
	 *            list of names or entity items to be shown in adaptor
	 * @param selectedName
	 *            currently selected item in list
	 */
	public QuizListAdapter(Activity context, ArrayList<String> items, String selectedName) {
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
		this.selectedName = selectedName;
		GuideDataProvider dataProvider = GuideDataProvider.getInstance();
		localizedNames = dataProvider.getLanguageTranslations();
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
		// A new row is inflated each time instead of reusing convertView, so a highlight or font
		// set on one row never shows up on another.
		View view = inflater.inflate(R.layout.quiz_list_item, parent, false);

		TextView textView = (TextView) view.findViewById(R.id.label);
		ImageView imageView = (ImageView)view.findViewById(R.id.labelImage);
		TextView separator = (TextView) view.findViewById(R.id.separator);
		TextView localized = (TextView) view.findViewById(R.id.lable_localized);
		// Punjabi uses one bundled font, and Gujarati, Telugu, Malayalam and Tamil share another;
		// other names keep the layout's default typeface. The font file is loaded from assets on
		// every call.
		if(items.get(position).equalsIgnoreCase("punjabi")){
			localized.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf"));
		}
		else if(items.get(position).equalsIgnoreCase("gujarati") || items.get(position).equalsIgnoreCase("telugu") || items.get(position).equalsIgnoreCase("malayalam")
				|| items.get(position).equalsIgnoreCase("tamil")){
			localized.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf"));	
		}
		separator.setVisibility(View.VISIBLE);
		localized.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		textView.setText(AppHelper.toTitleCaseLower(items.get(position)));
		textView.setTextColor(Color.BLACK);
		localized.setText(AppHelper.toTitleCaseLower(localizedNames.get(position)));
		localized.setTextColor(Color.BLACK);
		// The comparison ignores case, so "Hindi" matches a selected name of "hindi"; a null
		// selectedName matches no row.
		if (items.get(position).equalsIgnoreCase(selectedName)) {
			textView.setBackgroundColor(Color.LTGRAY);
			localized.setBackgroundColor(Color.LTGRAY);
			separator.setBackgroundColor(Color.LTGRAY);
		}

		textView.setSelected(true);
		return view;
	}

}
