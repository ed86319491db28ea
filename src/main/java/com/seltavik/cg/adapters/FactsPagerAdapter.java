/*
 * Builds one ViewPager page per title. Each page is a vertical RecyclerView of facts, loaded from
 * GuideDataProvider for that title and shown through FactsAdapter. The page count and the page
 * titles come straight from the titles list. Each page view is its own key object, and removal
 * goes through the View overload of destroyItem.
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
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Fact;

import java.util.ArrayList;

public class FactsPagerAdapter extends PagerAdapter {
	private ArrayList<String> titles = null;
	/**
	 * Overwritten by every instantiateItem call, so this field and recyclerView refer to the most
	 * recently created page, not the one on screen.
	 */
	private ArrayList<Fact> facts;
	private RecyclerView recyclerView;

	public FactsPagerAdapter(ArrayList<String> titles) {
		this.titles = titles;
	}

	public Object instantiateItem(ViewGroup vg, int position) {
		LayoutInflater inflater = (LayoutInflater) vg.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.facts_recycler_view, null);
		recyclerView = (RecyclerView) view.findViewById(R.id.fact_cardList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		// The title at this position is the lookup key; the second argument is true for every
		// page.
		facts = GuideDataProvider.getInstance().getFactsByCountry(
				titles.get(position),true);
		recyclerView.setAdapter(new FactsAdapter(facts));
		((ViewPager) vg).addView(view, 0);
		// The view itself is the key object, which isViewFromObject matches by identity.
		return view;
	}

	public int getCount() {
		return titles.size();
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base PagerAdapter passes this call on to the View overload below, which removes the
		// page from the pager.
		super.destroyItem(container, position, object);
	}

	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}

	public Parcelable saveState() {
		// Returning null means no adapter state is kept when the pager is recreated.
		return null;
	}
}
