/*
 * Shows a dialog with no title bar that pages through image URLs passed in its arguments, opening
 * at a given index and closing when the base layout is tapped. onCreateView removes the title and
 * inflates the pager layout. onActivityCreated then reads the arguments, builds a
 * FullscreenImagePagerAdapter that is also given the pager itself, and attaches the listeners.
 */
package com.seltavik.cg.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.adapters.FullscreenImagePagerAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.helper.CustomViewPager;

import java.util.ArrayList;

public class FullscreenImageDialog extends androidx.fragment.app.DialogFragment {
    private CustomViewPager pager;
    private FullscreenImagePagerAdapter adapter;

    private int position;
    private ArrayList<String> imageUrls;
    private View baseLayout;
    private String fromTravelogue;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The title feature must be requested before the window's content is set, which is why
        // this happens before the inflated view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.activity_fullscreen_view,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pager = (CustomViewPager) getView().findViewById(R.id.pager);
        baseLayout = getView().findViewById(R.id.layoutImageBase);

        Bundle args = getArguments();
        // Expects "position", "imagesurls" and "fromTravelogue" in the arguments; the URL list is
        // what the adapter pages over.
        position = args.getInt("position");
        imageUrls = args.getStringArrayList("imagesurls");
        fromTravelogue = args.getString("fromTravelogue");
        imageUrls.size();
        adapter = new FullscreenImagePagerAdapter(getActivity(), imageUrls,fromTravelogue,pager);
        pager.setAdapter(adapter);

        // The start page is set after the adapter is attached, because the pager needs the
        // adapter's page count before it accepts an index.
        pager.setCurrentItem(position);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("onPageScrollStateChanged " +state);
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // As the user swipes, the page being scrolled is stored in the position field.
                position = page;

            }

            @Override
            public void onPageSelected(int page) {
                // page changed
                System.out.println("onPageSelected " + page);
            }
        });

        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }
}
