/*
 * Builds one pager page per title, each a vertical RecyclerView of the events that
 * GuideDataProvider returns for that title and the adapter's type. The titles also serve as page
 * titles. Pages are removed from the ViewPager when the pager destroys them, and no page state is
 * saved.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.EventItem;
import com.seltavik.cg.database.GuideDataProvider;

import java.util.ArrayList;

public class EventsPagerAdapter extends PagerAdapter {

	Context context;
	private int type = 0;
	private ArrayList<String> titles = null;


	/**
	 * Overwritten on each instantiateItem, so it refers only to the most recently built page.
	 */
	private RecyclerView recyclerView;

	public EventsPagerAdapter(ArrayList<String> titles, int type) {
		this.titles = titles;
		this.type = type;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View frameLayout = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_recycler_view, null);
		context = container.getContext();
		recyclerView= (RecyclerView) frameLayout.findViewById(R.id.event_cardList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(frameLayout.getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		// The type given to the constructor is passed with every page's title, so all pages share
		// one event type.
		ArrayList<EventItem> eventItems= GuideDataProvider.getInstance().getEventsByType(titles.get(position).toString(),type);
		EventListAdapter2 eventlistAdapter = new EventListAdapter2(eventItems);
		recyclerView.setAdapter(eventlistAdapter);

		((ViewPager) container).addView(frameLayout, 0);
		return frameLayout;
	}

	@Override
	public int getCount() {
		return titles.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base PagerAdapter forwards this call to the View overload below, which removes the
		// page.
		super.destroyItem(container, position, object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	  return titles.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	  ((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	  // A page's key object is its own root view, so pages are matched by identity.
	  return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
	  return null;
	}

}
