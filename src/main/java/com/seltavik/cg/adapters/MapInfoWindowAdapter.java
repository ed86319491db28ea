/*
 * Supplies the content of Google Maps marker info windows: a title, a snippet and, when items are
 * set, a list of item names. Because getInfoWindow returns null, the map keeps its default window
 * frame and asks getInfoContents for the inner view. A single view inflated in the constructor is
 * reused for every marker, so each call overwrites the previous title, snippet and list.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Category2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
	private final View infoView;
	private ClickableAdapter.OnItemClickListener itemClickListener;
	private ArrayList<Category2> items;
	private Activity activity;

	public MapInfoWindowAdapter(Activity activity)
	{
		infoView = activity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		this.activity = activity;
	}

	@Override
	public View getInfoContents(Marker marker)
	{
		ListView titleList = (ListView)infoView.findViewById(R.id.titleListView);

		// A null or empty item list hides the list; otherwise selecting a row forwards its view
		// and position to itemClickListener.
		if(items != null && items.size() > 0){
			titleList.setAdapter(new InfoListAdapter(activity, items));
			titleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id){
					itemClickListener.onItemClick(view,position);
				}
			});
		}else{
			titleList.setVisibility(View.GONE);
		}

		TextView title = ((TextView) infoView.findViewById(R.id.title));
		title.setText(marker.getTitle());


		title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				System.out.print("");
			}

		});
		((TextView) infoView.findViewById(R.id.snippet)).setText(marker.getSnippet());
		return infoView;
	}

	@Override
	public View getInfoWindow(Marker marker){
		return null;
	}

}
