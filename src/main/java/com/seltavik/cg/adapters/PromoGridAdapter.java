/*
 * Builds one pager page per title, each a grid RecyclerView with spanCount columns that
 * AppCardAdapter fills with the cross promotions for that title. Each page gets its data from a
 * new GuideDataProvider, and itemHeight is passed down to size each card. Pages are removed from
 * the ViewPager when destroyed, and no state is saved.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.CrossPromotion;
import com.seltavik.cg.database.GuideDataProvider;

import java.util.ArrayList;

public class PromoGridAdapter extends PagerAdapter{	
	
	/**
	 * Set to the container's context on each page build; the grid and its cards use the activity
	 * instead.
	 */
	Context context ;
	private int spanCount;
	private Activity activity;
	private int itemHeight;
	private ArrayList<String> titles = null;

	private RecyclerView recyclerView;
	
	public PromoGridAdapter(Activity activity, ArrayList<String> titles, int spanCount, int itemHeight) {
		this.titles = titles;
		this.spanCount = spanCount;
		this.activity = activity;
		this.itemHeight = itemHeight;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View frameLayout = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.crousal_recycler_view, null);
		context = container.getContext();
		recyclerView= (RecyclerView) frameLayout.findViewById(R.id.event_cardList);
		recyclerView.setHasFixedSize(true);
		ArrayList<CrossPromotion> crouselItems = new GuideDataProvider(true).getCrossPromotions(0,titles.get(position));
		// AppCardAdapter sizes each card from itemHeight, 1.5 times for height and 0.95 times for
		// width, so 200 gives a 300-by-190 card.
		AppCardAdapter crouselAdapter = new AppCardAdapter(crouselItems,activity, itemHeight);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,spanCount);
		recyclerView.setLayoutManager(gridLayoutManager);
		
		recyclerView.setAdapter(crouselAdapter);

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
		// page from the ViewPager.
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
	  // Pages are keyed by their own root view.
	  return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
	  return null;
	}


}
