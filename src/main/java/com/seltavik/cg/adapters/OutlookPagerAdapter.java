/*
 * Pages through outlook topics in a ViewPager, one page per title, each page holding a vertical
 * RecyclerView of OutlookCardAdapter cards. instantiateItem looks up the FilterLists for the
 * page's title through GuideDataProvider. It maps the list's names, tags and ids onto card titles,
 * descriptions and colors. The inflated page view is itself the key object, which isViewFromObject
 * compares by identity and destroyItem removes.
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
import com.seltavik.cg.model.FilterLists;

import java.util.ArrayList;

public class OutlookPagerAdapter extends PagerAdapter {

    private ArrayList<String> titles = null;
    private FilterLists currentOutlook;
    /**
     * Overwritten on every instantiateItem, so it refers only to the most recently built page, and
     * ViewPager also builds neighbouring pages, so that need not be the visible one.
     */
    private RecyclerView recyclerView;

    public OutlookPagerAdapter(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    /**
     * PagerAdapter's ViewGroup destroyItem forwards to this View overload, whose default throws,
     * so this override is what removes a page from the pager.
     */
    @Override
    public void destroyItem(View view, int i, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Defers to PagerAdapter, which calls the View overload above.
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the page is attached by addView below.
        View v = inflater.inflate(R.layout.outlook_recycler_view, null);

        recyclerView=(RecyclerView)v.findViewById(R.id.outlook_cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm=new LinearLayoutManager(v.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // The page title is the lookup key for its card data.
        currentOutlook=GuideDataProvider.getInstance().getCountryDetail(titles.get(position));
        recyclerView.setAdapter(new OutlookCardAdapter(currentOutlook.getNames(),currentOutlook.getTags(),currentOutlook.getIds()));

        ((ViewPager) container).addView(v, 0);
        // The container must be a ViewPager for the cast above. The view added at index 0 is
        // returned as this page's key.
        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so pages are rebuilt from titles after a restore.
        return null;
    }
}
