/*
 * Lists quiz items, each with its name and a marker icon read from the app's assets. getView picks
 * the icon path from markerFolder and whether the item's name matches selectedName, then hands
 * that path to loadBitmap, which opens the asset and decodes it.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Category2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuizListAdapter2 extends BaseAdapter
{

	private ArrayList<Category2> items;

	private LayoutInflater inflater;
	private Activity activity;

	private String selectedName;
	private String markerFolder;

	public QuizListAdapter2(Activity activity, ArrayList<Category2> items, String selectedName, String markerFolder){
		this.items = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.selectedName = selectedName;
		this.markerFolder = markerFolder;

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.quiz_list_item, parent, false);

		TextView textView = (TextView) convertView.findViewById(R.id.label);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.labelImage);

		try{
			// The name match ignores case; the matching item shows currentMarker.png and the
			// others use their marker type, e.g. folder markers and type food give
			// markers/foodMarker.png. Any failure is printed and the row is still returned with
			// its text.
			if(selectedName != null && selectedName.equalsIgnoreCase(items.get(position).getName())){
				imageView.setImageBitmap(loadBitmap(markerFolder + "/currentMarker.png"));
			}
			else{
				imageView.setImageBitmap(loadBitmap(markerFolder + "/" + items.get(position).getMarkerType() + "Marker.png"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}


		textView.setText(items.get(position).getName());
		textView.setTextColor(Color.BLACK);
		// The selected state lets the label scroll as a marquee when the layout asks for it.
		textView.setSelected(true);
		return convertView;
	}

	private Bitmap loadBitmap(String path){
		AssetManager assetManager = activity.getAssets();
		InputStream in = null;

		// If the asset cannot be opened, the error is printed and decodeStream receives a null
		// stream.
		try {
			in = assetManager.open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return BitmapFactory.decodeStream(in);
	}

}
