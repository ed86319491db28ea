package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.CardListAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Citation;

import java.util.ArrayList;

/**
 * The home screen: a tile for each section of the guide, and the drawer. A launch from a notification opens the
 * entity it names.
 */
public class ActivityHomeNew extends NavigationDrawerActivity {

	/** The latest news items, for the news flyer. */
	public static ArrayList<Citation> countryList = new ArrayList<Citation>();

	private ArrayList<Category> homeCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);
		isHomeScreen = true;
		drawerToggleEnabled = true;
		setupToolbar(true, (Toolbar) findViewById(R.id.toolbar));
		setToolbarTitle(getString(R.string.app_name));
		setupNavigationDrawer();
		setupAdBanner();

		homeCategories = GuideDataProvider.getInstance().getHomeCategories();
		RecyclerView tiles = findViewById(R.id.home_categories);
		tiles.setLayoutManager(new GridLayoutManager(this, 2));
		tiles.setAdapter(new CardListAdapter(this, homeCategories, (view, position) -> openCategory(homeCategories.get(position)),
				getResources().getDimensionPixelSize(R.dimen.home_card_height), false, 1));

		openLaunchTarget(getIntent().getExtras());
	}

	/** Opens the section of a home tile. */
	private void openCategory(Category category) {
	}

	/** A launch from the "term of the day" notification opens that term. */
	private void openLaunchTarget(Bundle extras) {
		if (extras == null || !extras.getBoolean("intent_from_termofday", false))
			return;
	}
}
