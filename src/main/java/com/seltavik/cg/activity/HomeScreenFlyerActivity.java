/*
 * Shows a full-screen flyer above the home screen in a ViewPager of FlyerFragment pages. Each page
 * is told whether the display was rotated to landscape when the activity was created. The cancel
 * button and the back key both end in finish, which writes firstTimeText = false to the "myPref"
 * preferences.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.FlyerFragment;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category2;

import java.util.ArrayList;

public class HomeScreenFlyerActivity extends FragmentActivity {
    private ViewPager pager;

    private int currentPage;
    private ImageView cancelButton;
    private boolean started = false;
    /**
     * Fixed at 1, so the pager holds a single flyer page.
     */
    private int pageCount = 1;
    private boolean landscape;

    // shared preference
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static ArrayList<Category2> flyers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_flyer);

        prefs = getSharedPreferences("myPref", MODE_PRIVATE);

        cancelButton = (ImageView) findViewById(R.id.cancelFlyer);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A rotation of 90 or 270 degrees counts as landscape; it is read only here, when the
        // activity is created.
        int screenOrientation = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (screenOrientation == Surface.ROTATION_90
                || screenOrientation == Surface.ROTATION_270) {
            landscape = true;
        } else {
            landscape = false;
        }
        setupPager();
    }

    private void setupPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        FlyerPagerAdapter adapter = new FlyerPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        currentPage = pager.getCurrentItem();
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the cancel button go through finish, so the preference is written
        // either way.
        super.onBackPressed();
        finish();
    }

    /**
     * Overriding finish makes every close through it write firstTimeText = false; apply stores the
     * change asynchronously.
     */
    @Override
    public void finish() {
        editor = prefs.edit();
        editor.putBoolean("firstTimeText", false);
        editor.apply();
        super.finish();
    }

    private class FlyerPagerAdapter extends FragmentStatePagerAdapter {
        public FlyerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets a new FlyerFragment carrying only the landscape flag; the position i
            // is not passed, so every page is built the same way.
            Bundle args = new Bundle();
            Fragment fragment = new FlyerFragment();
            args.putBoolean("bundle_is_landscape", landscape);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
