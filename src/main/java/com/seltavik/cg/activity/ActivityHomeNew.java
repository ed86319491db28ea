package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.CardListAdapter;
import com.seltavik.cg.callback.CrossAppCallback;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Citation;
import com.seltavik.cg.model.MenuItem2;

import java.util.ArrayList;

/**
 * The home screen: a tile for each section of the guide, and the drawer. A launch from a notification opens the
 * entity it names. The promotions of the maker's other apps are synced from the cloud at each start.
 */
public class ActivityHomeNew extends NavigationDrawerActivity implements CrossAppCallback {

	/** This app's id among the maker's apps, in the cloud's app details. */
	private static final int APP_ID = 622;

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

		if (AppHelper.isNetworkConnected(this)) {
			AppHelper.syncAppDetails(APP_ID, prefs.getString("base_lang_selected", "english"),
					new GuideDataProvider(true).getCrossAppUsed(), this);
			AppHelper.sendPendingContributions(this);
		}
		openLaunchTarget(getIntent().getExtras());
		if (prefs.getBoolean("firstTimeText", true))
			startActivity(new Intent(this, HomeScreenFlyerActivity.class));
	}

	@Override
	public void onSyncStarted() {
	}

	/** The other apps' promotions are in: the drawer lists them. */
	@Override
	public void onSyncFinished() {
		runOnUiThread(this::setupNavigationDrawer);
	}

	@Override
	public void onSyncFailed() {
	}

	/** Opens the section of a home tile: the drawer entry of the same section. */
	private void openCategory(Category category) {
		String table = category.getTableName() == null ? "" : category.getTableName();
		switch (table) {
			case "event":
				openMenuItem(new MenuItem2(category.getName(), "Events"));
				break;
			case "country_detail":
				openMenuItem(new MenuItem2(category.getName(), "Outlook"));
				break;
			case "fact":
				openMenuItem(new MenuItem2(category.getName(), "Facts"));
				break;
			default:
				openSection(table, category.getName());
				break;
		}
	}

	/** A launch from the "term of the day" notification opens that term. */
	private void openLaunchTarget(Bundle extras) {
		if (extras == null || !extras.getBoolean("intent_from_termofday", false))
			return;
		Class<?> detail;
		switch (String.valueOf(extras.getString("detail_view_type"))) {
			case "map_view":
				detail = MapViewDetailActivity.class;
				break;
			case "food_view":
				detail = FoodDetailViewActivity.class;
				break;
			case "route_view":
				detail = RouteDetailViewActivity.class;
				break;
			default:
				detail = ListViewDetailActivity.class;
				break;
		}
		startActivity(new Intent(this, detail).putExtras(extras));
	}
}
