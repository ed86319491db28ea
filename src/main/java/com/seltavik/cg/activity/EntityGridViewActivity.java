/*
 * Shows a scrollable grid of Category2 entries for one data table and routes taps on them to
 * detail, contribution or premium screens, with access gated by premium preferences or a rewarded
 * video. onCreate wires the views and ad objects and then calls loadEntities, which reads the
 * intent extras, sizes the grid, works out whether the table is unlocked, and either lists
 * favorites or calls reloadEntities and installs the sort, search and scroll listeners. Every list
 * build goes through setupListAdapter or setupContributeAdapter, whose click listeners play an
 * animation and then call showDetailInterstitial or openDetailScreen. Two SharedPreferences
 * counters, "detailInterstitial" and "entityInterstitial", are bumped on detail opens and back
 * presses; once one reaches 5, an interstitial is shown and that counter is reset to 0.
 * Rewarded-video callbacks store an unlock time per table and rebuild the grid, and finish returns
 * newEntityCount to the caller.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.ClickableAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.utils.FastScroller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements RewardedVideoAdListener so that the rewarded-video instance registered in onCreate
 * reports load, start, reward and close events to the callbacks near the end of this class.
 */
public class EntityGridViewActivity extends NavigationDrawerActivity implements RewardedVideoAdListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ClickableAdapter adapter;
    private ClickableAdapter.OnItemClickListener itemClickListener;
    /**
     * The list the adapter currently shows; it is rebuilt on every reload or search change, and
     * may carry one extra appended Category2 at the end.
     */
    private ArrayList<Category2> entityItems;
    /**
     * A snapshot of the list that was tapped, together with selectedPosition. openDetailScreen
     * reads only these two, so it still works after entityItems has been replaced by a later
     * reload.
     */
    private ArrayList<Category2> pendingItems;
    private FastScroller fastScroller;
    private SearchView searchView;
    /**
     * Counts items whose new flag was cleared while this screen was open; finish returns it as
     * "new_entity_count".
     */
    public int newEntityCount = 0;
    private int screenWidth;
    private int screenHeight;
    private int screenWidthPx;
    /**
     * Number of grid columns: the spanCountEntity integer resource in landscape, and one less in
     * portrait.
     */
    private int spanCount;
    private String tableName;
    private String catName;
    private String countryName;
    /**
     * Pixel width given to each cell, handed to ClickableAdapter; it is recomputed in loadEntities
     * from the screen width and spanCount.
     */
    private int columnWidth;
    /**
     * The launching intent's extras. openDetailScreen writes term_id and other keys into this same
     * Bundle and forwards it, so values from earlier taps stay in it.
     */
    private Bundle intentExtras;
    private String detailViewType;
    private String selectedSubcat;
    private LinearLayout sortLayout;
    private LinearLayout searchLayout;
    private TextView sortByPopularityView;
    private TextView sortByAlphabetsView;
    private TextView sortFreeView;
    /**
     * Adapter position of the last accepted tap, used as the index into pendingItems.
     */
    private int selectedPosition;
    /**
     * True when the tap came from setupContributeAdapter. openDetailScreen then picks the target
     * screen from each item's own detail view type rather than from detailViewType.
     */
    private boolean fromAltAdapter = false;
    private boolean pendingSearchFlag = false;
    /**
     * Tells showInterstitialCloseDialog what to do once the interstitial closes: finish the screen
     * when true, or open the pending detail when false.
     */
    private boolean exitAfterAd = false;
    /**
     * Set by the non-clickability, non-city load paths and passed to ClickableAdapter.
     * openDetailScreen clears the new flag on an item only when this is true.
     */
    private boolean toggleFavorites = false;
    /**
     * Cached "is_premium_ad" preference; when true, the interstitial counters and loads are
     * skipped.
     */
    private boolean premiumAdUser = false;
    /**
     * Consecutive rewarded-video load failures. Up to 5 failures each trigger a retry;
     * onRewardedVideoStarted resets it to 0.
     */
    private int failedAdLoadCount = 0;
    private Boolean sortPanelOpen = false;
    /**
     * Sort order passed to GuideDataProvider. 0, 1 and 2 pair with sortByPopularityView,
     * sortByAlphabetsView and sortFreeView in highlightSortOption.
     */
    private int sortMode = 0;
    /**
     * Debounce flag. A tap is ignored while it is true; it is cleared on scroll state changes, in
     * onResume, and on the paths that do not leave the screen.
     */
    private boolean itemClickLocked = false;
    /**
     * Latest search text; a non-empty value makes the back key clear the search instead of
     * leaving.
     */
    private String searchQuery = "";
    private SharedPreferences prefs3;
    private TextView rewardedText;
    private Button rewardedButton;
    private ProgressDialog progressDialog;
    /**
     * Set when the user asked for a rewarded video before one had loaded, so that
     * onRewardedVideoAdLoaded shows it as soon as it arrives.
     */
    private boolean pendingRewardShow;
    /**
     * True when the table is unlocked by a rewarded video, either watched during the last hour
     * (loadEntities) or just earned (onRewardUnlocked). Nothing in this class sets it back to
     * false.
     */
    private boolean unlockedByVideo;
    private RelativeLayout rewardedLayout;
    private ImageButton sortingButton;
    private ImageButton sortingCloseButton;
    /**
     * Table name of the first real entity from the city place query, read before the trailing
     * extra item is appended; it is sent to ContributionActivity from the contribute adapter.
     */
    private String firstTableName;
    /**
     * In-memory copy of the "entityInterstitial" back-press counter, re-read from prefs before
     * each use.
     */
    private int entityInterstitialCount;
    private InterstitialAd interstitialAd;
    /**
     * In-memory copy of the "detailInterstitial" detail-open counter, re-read from prefs before
     * each check.
     */
    private int detailInterstitialCount;
    /**
     * Once true, the back key no longer tries to show an interstitial and just leaves.
     */
    private boolean finishOnBack = false;
    private Toolbar toolbar;

    /**
     * Binds views, computes the initial column count, prepares ad objects and then builds the grid
     * through loadEntities. loadEntities relies on every view and prefs field assigned here, so it
     * must stay the last call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_grid_view);
        // drawerToggleEnabled is a field of NavigationDrawerActivity; it is set before
        // setupToolbar and setupNavigationDrawer, which follow.
        drawerToggleEnabled=true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setupNavigationDrawer();
        setupAdBanner();

        // Starts unlocked so the first tap is accepted.
        itemClickLocked = false;

        prefs3 = getSharedPreferences("myPref", MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Starts collapsed without focus, so the keyboard does not open when the screen appears.
        searchView.setIconified(true);
        searchView.clearFocus();

        sortLayout = (LinearLayout) findViewById(R.id.llSort);
        sortByAlphabetsView = (TextView) findViewById(R.id.txtSortByAlphabets);
        sortByPopularityView = (TextView) findViewById(R.id.txtSortByPopularity);
        sortFreeView = (TextView) findViewById(R.id.txtSortFree);
        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);

        sortingButton = (ImageButton) findViewById(R.id.btnSorting);
        sortingCloseButton = (ImageButton) findViewById(R.id.btnSorting1);

        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);

        // Marks the rewarded text as selected after a 2000 ms delay, once it has been laid out.
        rewardedText.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedText.setSelected(true);
            }
        }, 2000);

        // Read once here; a later premium purchase is not seen by the interstitial checks until
        // the activity is created again.
        premiumAdUser = prefs3.getBoolean("is_premium_ad", false);

        recyclerView.setHasFixedSize(true);
        // The value set here is overwritten by the rotation check below.
        spanCount = this.getResources().getInteger(R.integer.spanCountEntity);

        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Rotation 90 or 270 means landscape and keeps the resource count; otherwise one column is
        // removed. For example, a resource value of 4 gives 4 columns in landscape and 3 in
        // portrait.
        if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
            spanCount = this.getResources().getInteger(R.integer.spanCountEntity);
        } else {
            spanCount = this.getResources().getInteger(R.integer.spanCountEntity);
            spanCount--;
        }

        // Tapping the collapsed search view clears every sort highlight and expands the field.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSortColors();
                searchView.setIconified(false);
            }
        });

        // Non-ad-premium users get an interstitial instance now. onResume also creates one if it
        // is still null.
        if (!prefs3.getBoolean("is_premium_ad", false)) {
            interstitialAd = createInterstitialAd();
        }

        // The rewarded video instance is set up only when rewardedVideoLoaded is false at creation time.
        if (!rewardedVideoLoaded) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }

        // Builds the grid with the views, prefs and spanCount set above.
        loadEntities();
    }

    private void hideSortButtons() {
        sortingButton.setVisibility(View.GONE);
        sortingCloseButton.setVisibility(View.GONE);
    }

    /**
     * Recomputes spanCount from the new orientation (portrait gets one fewer column) and rebuilds
     * the whole grid, so cell widths match the new screen width.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = this.getResources().getInteger(R.integer.spanCountEntity);
            spanCount--;
        } else {
            spanCount = this.getResources().getInteger(R.integer.spanCountEntity);
        }
        loadEntities();
    }

    /**
     * Reloads everything that depends on the intent and screen: grid geometry, title, unlock
     * state, rewarded-ad UI, list data and listeners. It runs from onCreate, on configuration
     * change, on resume in favorites mode, and after a reward, so every step here must be safe to
     * repeat.
     */
    private void loadEntities() {

        Point size = new Point();
        WindowManager w = getWindowManager();

        // API 13 and newer use Display.getSize; older versions fall back to the deprecated width
        // and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            //noinspection deprecation
            Display d = w.getDefaultDisplay();
            //noinspection deprecation
            screenWidth = d.getWidth();
            //noinspection deprecation
            screenHeight = d.getHeight();
        }

        // COMPLEX_UNIT_PX returns the value unchanged, so screenWidthPx equals screenWidth.
        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth, getResources().getDisplayMetrics());
        // Integer division gives the cell width; for example, 1080 px over 3 columns gives 360 px,
        // and any remainder is dropped.
        columnWidth = screenWidthPx / spanCount;

        // A fresh GridLayoutManager is installed on each call, so a changed spanCount takes
        // effect.
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        intentExtras = getIntent().getExtras();

        // Uses getExtras without a null check, so the screen needs a launching intent that carries
        // extras, including "table_name" and "detail_view_type".
        tableName = intentExtras.getString("table_name");
        catName = intentExtras.getString("catName");
        detailViewType = intentExtras.getString("detail_view_type");

        // When FLAG_TRUE is set, the animal and flora tables get a fixed subcategory ("fauna" or
        // "flora") and ignore the "selected_subcat" extra.
        if (DataFileConstants.FLAG_TRUE) {
            if (tableName.equalsIgnoreCase("animal")) {
                selectedSubcat = "fauna";
            } else if (tableName.equalsIgnoreCase("flora")) {
                selectedSubcat = "flora";
            } else {
                selectedSubcat = intentExtras.getString("selected_subcat");
            }
        } else {
            selectedSubcat = intentExtras.getString("selected_subcat");
        }

        countryName = intentExtras.getString("intentCountryName");

        // Titles the screen and search hint with the subcategory when one is present, and
        // otherwise with catName. For example, "flora" gives the hint "Search Flora's" if
        // toTitleCase capitalises it that way.
        if (selectedSubcat != null && selectedSubcat.length() > 0) {
            setToolbarTitle(AppHelper.toTitleCase(selectedSubcat));
            searchView.setQueryHint("Search " + AppHelper.toTitleCase(selectedSubcat) + "'s");
        } else {
            setToolbarTitle(AppHelper.toTitleCase(catName));
            searchView.setQueryHint("Search " + AppHelper.toTitleCase(catName) + "'s");
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The stored value is a millisecond timestamp as text, written by onRewardUnlocked for
        // this table.
        String rewardedVideoDate = new GuideDataProvider(true).getRewardedVideoDate(tableName);
        System.out.println("Current time video: " + currentTimeMillis + ":" + rewardedVideoDate);
        if (rewardedVideoDate != null) {
            try {
                // a watched rewarded video unlocks the table for one hour
                if (currentTimeMillis <= Long.parseLong(rewardedVideoDate) + 3600000L) {
                    unlockedByVideo = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Launches from a city screen always use the map detail view, whatever "detail_view_type"
        // said.
        if (intentExtras.getBoolean("fromCities")) {
            detailViewType = "map_view";
        }

        boolean isRewardedVideoLayoutVisible = false;

        // The rewarded-video banner shows only when nothing unlocks the table: no recent video, no
        // "is_premium_all", and no matching place or recipe premium for the map or food view type.
        if (!unlockedByVideo && !prefs3.getBoolean("is_premium_all", false)
                && !(detailViewType.equalsIgnoreCase("map_view") && prefs3.getBoolean("is_premium_place", false))
                && !(detailViewType.equalsIgnoreCase("food_view") && prefs3.getBoolean("is_premium_recipe", false))) {
            rewardedLayout.setVisibility(View.VISIBLE);
            rewardedButton.setVisibility(View.VISIBLE);
            rewardedText.setVisibility(View.VISIBLE);
            isRewardedVideoLayoutVisible = true;
        } else {
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        }

        // Set when an ad has already loaded, so that no second load is requested below.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoLoaded = true;
        }

        // A rewarded ad is preloaded only while the banner is visible and no ad is loaded.
        if (isRewardedVideoLayoutVisible && !rewardedVideoLoaded) {
            loadRewardedVideo();
        }

        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text behaves the same as tapping the button.
                rewardedButton.performClick();
            }
        });
        rewardedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the video only when checkNetworkOrToast reports a connection.
                if (AppHelper.checkNetworkOrToast(EntityGridViewActivity.this, true, null)) {
                    showRewardedVideo();
                }
            }
        });

        // Favorites mode lists the favorites for this table with no sorting, search or rewarded
        // banner. onResume reloads it and closes the screen once the list becomes empty.
        if (intentExtras.getBoolean("fromfavorites", false)) {
            hideSortButtons();
            searchLayout.setVisibility(View.GONE);
            entityItems = new GuideDataProvider(true).getFavoritesByTable(tableName);
            setupListAdapter(entityItems);
            // The search view is collapsed by giving it zero height, not by hiding it.
            searchView.getLayoutParams().height = 0;
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        } else {
            // Non-map tables start in mode 2 and map tables in mode 0. sortFreeView is hidden for
            // map tables, so mode 2 cannot be chosen there.
            if (!detailViewType.equalsIgnoreCase("map_view"))
                sortMode = 2;
            else
                sortMode = 0;

            reloadEntities();

            // Highlights the option that matches the starting sortMode, after the list has loaded
            // in that order.
            highlightSortOption(sortMode);

            // Toggles the sort panel. While it is open, the close button replaces the sort button;
            // the free option appears only for non-map tables.
            sortingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sortPanelOpen) {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.VISIBLE);
                        sortingButton.setVisibility(View.GONE);
                        sortPanelOpen = true;
                        if (!detailViewType.equalsIgnoreCase("map_view")) {
                            sortFreeView.setVisibility(View.VISIBLE);
                        } else {
                            sortFreeView.setVisibility(View.GONE);
                        }
                    } else if (sortPanelOpen) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortPanelOpen = false;
                    }
                }
            });

            // Each sort option reloads only when it differs from the current mode, so tapping the
            // active option does nothing.
            sortByPopularityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 0) {
                        sortMode = 0;
                        highlightSortOption(sortMode);
                        reloadEntities();
                    }
                }
            });

            sortByAlphabetsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 1) {
                        sortMode = 1;
                        highlightSortOption(sortMode);
                        reloadEntities();
                    }
                }
            });

            sortFreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != 2) {
                        sortMode = 2;
                        highlightSortOption(sortMode);
                        reloadEntities();
                    }
                }
            });

            // Re-queries on every keystroke with the same branching as reloadEntities, but passes
            // the query text. An empty or blank query falls back to reloadEntities.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Stored before the blank check, so onBackPressed sees even whitespace; its
                    // own trim then treats that as empty.
                    searchQuery = query;
                    if (query.trim().length() > 0) {
                        searchView.setIconified(false);
                        // Sort controls are hidden while a search is active and come back on
                        // submit, on reload or on scroll.
                        hideSortButtons();
                        if (intentExtras.getBoolean("fromCities", false)) {
                            detailViewType = "map_view";
                            if (intentExtras.getBoolean("intent_from_clickability")) {

                                String fromCategoryName = intentExtras.getString("intent_click_data");
                                ArrayList<String> catNamesList = new ArrayList<String>(Arrays.asList(fromCategoryName));

                                entityItems = GuideDataProvider.getInstance().getEntities(
                                        tableName,
                                        catNamesList,
                                        selectedSubcat,
                                        countryName,
                                        query,
                                        sortMode);
                            } else {
                                entityItems = GuideDataProvider.getInstance().getPlaceEntities(catName, countryName, tableName, query, "", detailViewType, sortMode);
                            }
                            // Unlike reloadEntities, this path does not update firstTableName,
                            // which keeps its value from the last full reload.
                            entityItems.add(new Category2(101, "Add", "contribute",1));
                            // City lists opened through clickability use the plain adapter; other
                            // city lists use the contribute adapter, whose taps route by each
                            // item's own view type.
                            if (intentExtras.getBoolean("intent_from_clickability"))
                                setupListAdapter(entityItems);
                            else
                                setupContributeAdapter(entityItems);
                        } else {
                            if (intentExtras.getBoolean("intent_from_clickability")) {

                                ArrayList<String> catNamesList = new ArrayList<String>(Arrays.asList(selectedSubcat));

                                entityItems = GuideDataProvider.getInstance().getEntities(
                                        tableName,
                                        catNamesList,
                                        intentExtras.getString("intent_click_data"),
                                        countryName,
                                        query,
                                        sortMode);

                            } else {
                                toggleFavorites = true;
                                if (DataFileConstants.FLAG_TRUE) {
                                    if (intentExtras.getString("table_name").equalsIgnoreCase("flora") || intentExtras.getString("table_name").equalsIgnoreCase("animal")) {
                                        entityItems = GuideDataProvider.getInstance().getEntities(
                                                tableName,
                                                null,
                                                "",
                                                "",
                                                query,
                                                sortMode);
                                    } else {
                                        entityItems = GuideDataProvider.getInstance().getEntities(
                                                tableName,
                                                new ArrayList<String>(Arrays.asList(selectedSubcat)),
                                                "",
                                                "",
                                                query,
                                                sortMode);
                                    }
                                } else {
                                    entityItems = GuideDataProvider.getInstance().getEntities(
                                            tableName,
                                            new ArrayList<String>(Arrays.asList(selectedSubcat)),
                                            "",
                                            "",
                                            query,
                                            sortMode);
                                }
                            }
                            // Route tables never get the extra trailing item.
                            if (!tableName.equalsIgnoreCase("route")) {
                                entityItems.add(new Category2(101, "Add", "contribute",1));
                            }
                            setupListAdapter(entityItems);
                        }
                    } else {
                        reloadEntities();
                    }
                    // The size check counts the appended extra item, so the toast appears only
                    // when nothing was appended, for example for route tables with no matches.
                    if (entityItems.size() == 0) {
                        AppHelper.showToastIfNotEmpty(EntityGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                    }
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                // Submitting a query brings back the sort button and closes the sort panel, but
                // keeps the filtered list.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    return false;
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any change in scroll state releases the tap lock, so a tap that did not
                    // leave the screen cannot block later taps.
                    itemClickLocked = false;
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scroll steps of 4 px or less in either direction are ignored; larger steps
                    // close the sort panel.
                    if (dy < -4) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortPanelOpen = false;
                    } else if (dy > 4) {
                        sortLayout.setVisibility(View.GONE);
                        sortingButton.setVisibility(View.VISIBLE);
                        sortingCloseButton.setVisibility(View.GONE);
                        sortPanelOpen = false;
                    }
                }
            });
        }
    }

    /**
     * Closes the sort panel and re-queries with an empty search string and the current sortMode.
     * The branches are the same as in the search listener: city lists (clickability or place
     * query) versus other tables (clickability, fixed flora/animal, or subcategory). The result
     * then goes to one of the two adapter builders.
     */
    private void reloadEntities() {
        sortLayout.setVisibility(View.GONE);
        sortingButton.setVisibility(View.VISIBLE);
        sortingCloseButton.setVisibility(View.GONE);
        sortPanelOpen = false;
        // City launches force the map view type here too, because this method can run before or
        // without loadEntities' own override.
        if (intentExtras.getBoolean("fromCities", false)) {
            detailViewType = "map_view";
            if (intentExtras.getBoolean("intent_from_clickability")) {

                String fromCategoryName = intentExtras.getString("intent_click_data");
                // For clickability launches from a city, the category list is the
                // "intent_click_data" extra, and selectedSubcat goes in the third argument.
                ArrayList<String> catNamesList = new ArrayList<String>(Arrays.asList(fromCategoryName));

                entityItems = GuideDataProvider.getInstance().getEntities(
                        tableName,
                        catNamesList,
                        selectedSubcat,
                        countryName,
                        "",
                        sortMode);

            } else {
                entityItems = GuideDataProvider.getInstance().getPlaceEntities(catName, countryName, tableName, "", "", detailViewType, sortMode);
            }
            // Read before the trailing extra item is appended, so index 0 is still a query result;
            // on an empty result the previous value is kept.
            if (entityItems.size() > 0) {
                firstTableName = entityItems.get(0).getTableName();
            }
            // Every city list gets the extra trailing item, even when the query returned nothing.
            entityItems.add(new Category2(101, "Add", "contribute",1));
            if (intentExtras.getBoolean("intent_from_clickability"))
                setupListAdapter(entityItems);
            else
                setupContributeAdapter(entityItems);
        } else {
            if (intentExtras.getBoolean("intent_from_clickability")) {

                // For non-city clickability launches, the roles are swapped: selectedSubcat is the
                // category list and "intent_click_data" goes in the third argument.
                ArrayList<String> catNamesList = new ArrayList<String>(Arrays.asList(selectedSubcat));

                entityItems = GuideDataProvider.getInstance().getEntities(
                        tableName,
                        catNamesList,
                        intentExtras.getString("intent_click_data"),
                        countryName,
                        "",
                        sortMode);

            } else {
                toggleFavorites = true;
                if (DataFileConstants.FLAG_TRUE) {
                    // Flora and animal tables query without a category list, so every row of the
                    // table is eligible.
                    if (intentExtras.getString("table_name").equalsIgnoreCase("flora") || intentExtras.getString("table_name").equalsIgnoreCase("animal")) {
                        entityItems = GuideDataProvider.getInstance().getEntities(
                                tableName,
                                null,
                                "",
                                "",
                                "",
                                sortMode);
                    } else {
                        entityItems = GuideDataProvider.getInstance().getEntities(
                                tableName,
                                new ArrayList<String>(Arrays.asList(selectedSubcat)),
                                "",
                                "",
                                "",
                                sortMode);
                    }
                } else {
                    entityItems = GuideDataProvider.getInstance().getEntities(
                            tableName,
                            new ArrayList<String>(Arrays.asList(selectedSubcat)),
                            "",
                            "",
                            "",
                            sortMode);
                }
            }

            if (!tableName.equalsIgnoreCase("route")) {
                entityItems.add(new Category2(101, "Add", "contribute",1));
            }
            // Non-city lists always use the plain adapter, so taps route by the screen-wide
            // detailViewType.
            setupListAdapter(entityItems);
        }
    }

    /**
     * Installs a new ClickableAdapter for the given list, with a listener that runs on each tap.
     * The listener records which item was tapped, plays an animation, and when the animation ends
     * either shows a detail interstitial or calls openDetailScreen.
     */
    private void setupListAdapter(final ArrayList<Category2> items) {
        itemClickListener = new ClickableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only the first tap is accepted until the lock is released by scrolling, by
                // resuming, or by a path that stays on this screen.
                if (!itemClickLocked) {
                    itemClickLocked = true;
                    sortLayout.setVisibility(View.GONE);
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortPanelOpen = false;
                    selectedPosition = position;
                    // The list captured by this listener, not the current entityItems, becomes the
                    // source for openDetailScreen.
                    pendingItems = items;
                    fromAltAdapter = false;
                    // Re-read so the end-of-animation check sees the count saved by the last
                    // openDetailScreen.
                    detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
                    // Same unlock test as the rewarded banner, plus the item's own free flag.
                    // Unlocked items get a zoom animation and locked ones a wiggle; both end in
                    // the same routing.
                    if (prefs3.getBoolean("is_premium_all", false) || (detailViewType.equalsIgnoreCase("map_view") && prefs3.getBoolean("is_premium_place", false))
                            || (detailViewType.equalsIgnoreCase("food_view") && prefs3.getBoolean("is_premium_recipe", false))
                            || pendingItems.get(selectedPosition).isFree() || unlockedByVideo) {
                        // Scales the entity image from 1 to 1.3 and back in 400 ms, on both axes
                        // together.
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_X, 1f, 1.3f, 1f);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_Y, 1f, 1.3f, 1f);
                        final AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(scaleXAnimator, scaleYAnimator);
                        animSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // From the fifth counted detail open onward, a connected
                                // non-ad-premium user goes through showDetailInterstitial. The
                                // lock is released here because that path may stay on this screen
                                // while the ad shows.
                                if (AppHelper.isNetworkConnected(EntityGridViewActivity.this)
                                        && !premiumAdUser
                                        && detailInterstitialCount >= 5) {
                                    showDetailInterstitial();
                                    itemClickLocked = false;
                                } else {
                                    openDetailScreen();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });

                        animSet.setDuration(400);
                        animSet.setInterpolator(new AccelerateInterpolator(1f));
                        animSet.start();
                    } else {
                        // Rotates the whole cell from 0 to 5 to 0 to -5 to 0 degrees as a "locked"
                        // cue; the lock dialog opens after it ends.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", 0.0f, 5.0f, 0.0f, -5.0f, 0.0f);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (AppHelper.isNetworkConnected(EntityGridViewActivity.this)
                                        && !premiumAdUser
                                        && detailInterstitialCount >= 5) {
                                    showDetailInterstitial();
                                    itemClickLocked = false;
                                } else {
                                    openDetailScreen();
                                }
                            }
                        });
                        // A repeat count of 1 plays the 150 ms wiggle twice, so the routing starts
                        // about 300 ms after the tap.
                        anim.setRepeatCount(1);
                        anim.setDuration(150);
                        anim.start();
                    }
                }
            }
        };

        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        // The fast scroller is re-attached to each new list, so it indexes the same items the
        // adapter shows.
        fastScroller.setUp(recyclerView, items);
        adapter = new ClickableAdapter(items, EntityGridViewActivity.this, itemClickListener, columnWidth, spanCount, detailViewType, toggleFavorites, unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same tap handling as setupListAdapter, except that it sets fromAltAdapter. openDetailScreen
     * then uses firstTableName and each item's own table and view type, because a city place list
     * can mix tables.
     */
    private void setupContributeAdapter(final ArrayList<Category2> items) {
        itemClickListener = new ClickableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (!itemClickLocked) {
                    itemClickLocked = true;
                    sortLayout.setVisibility(View.GONE);
                    sortingButton.setVisibility(View.VISIBLE);
                    sortingCloseButton.setVisibility(View.GONE);
                    sortPanelOpen = false;
                    selectedPosition = position;
                    pendingItems = items;
                    // The only difference from the plain adapter's listener; it changes which
                    // branch openDetailScreen takes.
                    fromAltAdapter = true;
                    detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
                    if (prefs3.getBoolean("is_premium_all", false) || (detailViewType.equalsIgnoreCase("map_view") && prefs3.getBoolean("is_premium_place", false))
                            || (detailViewType.equalsIgnoreCase("food_view") && prefs3.getBoolean("is_premium_recipe", false))
                            || pendingItems.get(selectedPosition).isFree() || unlockedByVideo) {
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_X, 1f, 1.3f, 1f);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), View.SCALE_Y, 1f, 1.3f, 1f);
                        final AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(scaleXAnimator, scaleYAnimator);
                        animSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (AppHelper.isNetworkConnected(EntityGridViewActivity.this)
                                        && !premiumAdUser
                                        && detailInterstitialCount >= 5) {
                                    showDetailInterstitial();
                                    itemClickLocked = false;
                                } else {
                                    openDetailScreen();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });

                        animSet.setDuration(400);
                        animSet.setInterpolator(new AccelerateInterpolator(1f));
                        animSet.start();
                    } else {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", 0.0f, 5.0f, 0.0f, -5.0f, 0.0f);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (AppHelper.isNetworkConnected(EntityGridViewActivity.this)
                                        && !premiumAdUser
                                        && detailInterstitialCount >= 5) {
                                    showDetailInterstitial();
                                    itemClickLocked = false;
                                } else {
                                    openDetailScreen();
                                }
                            }
                        });
                        anim.setRepeatCount(1);
                        anim.setDuration(150);
                        anim.start();
                    }
                }
            }
        };

        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setUp(recyclerView, items);
        adapter = new ClickableAdapter(items, EntityGridViewActivity.this, itemClickListener, columnWidth, spanCount, detailViewType, toggleFavorites, unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the screen for the tapped item. It first bumps the detail-open counter and clears the
     * item's new flag, then picks the target activity from the item or screen view type and the
     * unlock state. If none of those screens opens, it offers premium or a rewarded video. It does
     * nothing until a tap has set pendingItems.
     */
    private void openDetailScreen() {
        if (pendingItems != null) {
            // Counts every call, including locked items and the trailing extra item. For example,
            // a stored value of 4 becomes 5, which makes the next tap go through
            // showDetailInterstitial.
            detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
            SharedPreferences.Editor editor4 = prefs3.edit();
            editor4.putInt("detailInterstitial", ++detailInterstitialCount);
            editor4.apply();

            // New items are marked seen in the data store and in memory, and the single cell is
            // refreshed; each one adds 1 to the count returned by finish.
            if (toggleFavorites && pendingItems.get(selectedPosition).isNew()) {
                GuideDataProvider.getInstance().clearNewFlag(
                        tableName,
                        pendingItems.get(selectedPosition).getTermId());
                pendingItems.get(selectedPosition).setNew(false);
                newEntityCount++;
                adapter.notifyItemChanged(selectedPosition);
            }

            // Stays true only when a known view type was tapped without an unlock, which triggers
            // the premium-or-video dialog below.
            boolean showDialog = true;

            if (fromAltAdapter) {
                // Items whose image is "Contribute" (case ignored) open ContributionActivity for a
                // result, whatever their lock state.
                if ("Contribute".equalsIgnoreCase(pendingItems.get(selectedPosition).getImage())) {
                    Intent i = new Intent(this, ContributionActivity.class);
                    i.putExtra("table_name", firstTableName);
                    i.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(i, 7150);
                    showDialog = false;
                } else if ("map_view".equalsIgnoreCase(pendingItems.get(selectedPosition).getDetailViewType())) {
                    if (prefs3.getBoolean("is_premium_all", false) || prefs3.getBoolean("is_premium_place", false) || (pendingItems.get(selectedPosition).isFree())
                            || unlockedByVideo) {
                        Intent mapViewCollectionIntent = new Intent(this, MapViewDetailActivity.class);
                        // These keys are written into the shared intentExtras Bundle, so they stay
                        // there for later taps and reloads.
                        intentExtras.putInt("term_id", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putString("table_name", pendingItems.get(selectedPosition).getTableName());
                        intentExtras.putString("table_col", pendingItems.get(selectedPosition).getTableColumn());
                        intentExtras.putInt("catId", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putString("detail_view_type", pendingItems.get(selectedPosition).getDetailViewType());
                        intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        mapViewCollectionIntent.putExtras(intentExtras);
                        startActivity(mapViewCollectionIntent);
                        showDialog = false;
                    }
                } else if ("list_view".equalsIgnoreCase(pendingItems.get(selectedPosition).getDetailViewType())) {
                    if (prefs3.getBoolean("is_premium_all", false) || (pendingItems.get(selectedPosition).isFree()) || unlockedByVideo) {
                        Intent mapViewCollectionIntent = new Intent(this, ListViewDetailActivity.class);
                        intentExtras.putInt("term_id", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putString("table_name", pendingItems.get(selectedPosition).getTableName());
                        intentExtras.putString("table_col", pendingItems.get(selectedPosition).getTableColumn());
                        intentExtras.putInt("catId", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putString("detail_view_type", pendingItems.get(selectedPosition).getDetailViewType());
                        intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        mapViewCollectionIntent.putExtras(intentExtras);
                        startActivity(mapViewCollectionIntent);
                        showDialog = false;
                    }
                } else {
                    showDialog = false;
                }
            } else {
                // In the plain adapter, the target screen comes from the screen-wide
                // detailViewType.
                if ("Contribute".equalsIgnoreCase(pendingItems.get(selectedPosition).getImage())) {
                    Intent i = new Intent(this, ContributionActivity.class);
                    i.putExtra("table_name", tableName);
                    i.putExtra("detail_view_type", detailViewType);
                    startActivityForResult(i, 7150);
                    showDialog = false;
                } else if ("map_view".equalsIgnoreCase(detailViewType)) {
                    if (prefs3.getBoolean("is_premium_all", false) || prefs3.getBoolean("is_premium_place", false) || (pendingItems.get(selectedPosition).isFree())
                            || unlockedByVideo) {
                        Intent mapViewCollectionIntent = new Intent(this, MapViewDetailActivity.class);
                        intentExtras.putInt("term_id", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        mapViewCollectionIntent.putExtras(intentExtras);
                        startActivity(mapViewCollectionIntent);
                        showDialog = false;
                    }
                } else if ("list_view".equalsIgnoreCase(detailViewType)) {
                    if (prefs3.getBoolean("is_premium_all", false) || (pendingItems.get(selectedPosition).isFree()) || unlockedByVideo) {
                        Intent mapViewCollectionIntent = new Intent(this, ListViewDetailActivity.class);
                        intentExtras.putInt("term_id", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        mapViewCollectionIntent.putExtras(intentExtras);
                        startActivity(mapViewCollectionIntent);
                        showDialog = false;
                    }
                } else if ("food_view".equalsIgnoreCase(detailViewType)) {
                    if (prefs3.getBoolean("is_premium_all", false) || prefs3.getBoolean("is_premium_recipe", false)
                            || (pendingItems.get(selectedPosition).isFree()) || unlockedByVideo) {
                        Intent foodDetailViewIntent = new Intent(this, FoodDetailViewActivity.class);
                        intentExtras.putInt("term_id", pendingItems.get(selectedPosition).getTermId());
                        intentExtras.putString("term_name", pendingItems.get(selectedPosition).getName());
                        intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        foodDetailViewIntent.putExtras(intentExtras);
                        startActivity(foodDetailViewIntent);
                        showDialog = false;
                    }
                } else if ("route_view".equalsIgnoreCase(detailViewType)) {
                    // Route details need a network. Without one, checkNetworkOrToast is left to
                    // tell the user, the tap lock is released, and no dialog is shown.
                    if (prefs3.getBoolean("is_premium_all", false) || (pendingItems.get(selectedPosition).isFree()) || unlockedByVideo) {
                        if (AppHelper.checkNetworkOrToast(EntityGridViewActivity.this, true, null)) {
                            Intent routeDetailViewIntent = new Intent(this, RouteDetailViewActivity.class);
                            intentExtras.putInt("term_id", pendingItems.get(selectedPosition).getTermId());
                            intentExtras.putString("term_name", pendingItems.get(selectedPosition).getName());
                            intentExtras.putString("term_image", pendingItems.get(selectedPosition).getImage());
                            intentExtras.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                            routeDetailViewIntent.putExtras(intentExtras);
                            startActivity(routeDetailViewIntent);
                        } else {
                            itemClickLocked = false;
                        }
                        showDialog = false;
                    }
                } else {
                    showDialog = false;
                }
            }
            // A locked item offers two choices: the premium screen (request code 750, which
            // animates the reward button on return) or a rewarded video.
            if (showDialog) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(EntityGridViewActivity.this);
                alertDialog.setTitle(getString(R.string.gotoInappOrVideoDialogTitle))
                        .setMessage(getString(R.string.gotoInappOrVideoDialogMsg))
                        .setPositiveButton(getString(R.string.gotoInappOrVideoDialogYesButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent goInapp = new Intent(EntityGridViewActivity.this, PremiumActivity.class);
                                startActivityForResult(goInapp, 750);
                            }
                        })
                        .setNegativeButton(getString(R.string.gotoInappOrVideoDialogNoButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppHelper.checkNetworkOrToast(EntityGridViewActivity.this, true, null)) {
                                    showRewardedVideo();
                                }
                            }
                        });
                AlertDialog dialog = null;
                // An exception from show() only prints its stack trace before the button lookups
                // below.
                try {
                    dialog = alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((Button) dialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
                ((Button) dialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
                // Button captions keep their text as written, because the transformation method is
                // removed before the dialog is shown again.
                dialog.show();
                // The dialog leaves the user on this screen, so taps are accepted again.
                itemClickLocked = false;
            }
        }
    }

    /**
     * Clears every highlight and then highlights the one option for the given mode; any value
     * other than 0, 1 or 2 leaves all three plain.
     */
    private void highlightSortOption(Integer mode) {
        resetSortColors();
        switch (mode) {
            case 0:
                sortByPopularityView.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortByPopularityView.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                sortByAlphabetsView.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortByAlphabetsView.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                sortFreeView.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                sortFreeView.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Resets all three sort options to black text on white.
     */
    private void resetSortColors() {
        sortByPopularityView.setBackgroundColor(getResources().getColor(R.color.white));
        sortByAlphabetsView.setBackgroundColor(getResources().getColor(R.color.white));
        sortFreeView.setBackgroundColor(getResources().getColor(R.color.white));
        sortByPopularityView.setTextColor(getResources().getColor(R.color.black));
        sortByAlphabetsView.setTextColor(getResources().getColor(R.color.black));
        sortFreeView.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Resets the sort panel and the tap lock for a user returning from a detail screen, reloads
     * favorites, and makes sure an interstitial is prepared. Favorites are rebuilt here so that
     * removals made elsewhere show up, and the screen closes once none are left.
     */
    @Override
    protected void onResume() {
        sortLayout.setVisibility(View.GONE);
        sortingButton.setVisibility(View.VISIBLE);
        sortingCloseButton.setVisibility(View.GONE);
        sortPanelOpen = false;
        itemClickLocked = false;
        super.onResume();
        setupNavigationDrawer();
        if (intentExtras.getBoolean("fromfavorites", false)) {
            loadEntities();
            if (entityItems.size() == 0) finish();
        }

        // Interstitial setup runs only for non-ad-premium users with a connection; it creates the
        // instance if onCreate skipped it, then calls loadInterstitialAd when nothing is loaded.
        if (!premiumAdUser) {
            detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
            entityInterstitialCount = prefs3.getInt("entityInterstitial", 0);
            if (AppHelper.isNetworkConnected(EntityGridViewActivity.this)) {
                if (interstitialAd == null) {
                    interstitialAd = createInterstitialAd();
                    if (!interstitialAd.isLoaded()) {
                        loadInterstitialAd();
                    }
                } else if (!interstitialAd.isLoaded()) {
                    loadInterstitialAd();
                }
            }
            System.out.println("Ad call, interstitialDetailCount: " + detailInterstitialCount + " interstitialBackPressCount: " + entityInterstitialCount);
        }
    }

    /**
     * The helper is initialised here and then logs this page with the subcategory extra; any
     * exception only prints a stack trace.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppHelper.getInstance(EntityGridViewActivity.this).onInit(getApplicationContext());
            AppHelper.getInstance(EntityGridViewActivity.this).logItemSelection("Entities Grid List Page", intentExtras.getString("selected_subcat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the same page label that onStart logged and releases the helper before the superclass
     * stop.
     */
    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(EntityGridViewActivity.this).onClear("Entities Grid List Page");
            AppHelper.getInstance(EntityGridViewActivity.this).onRelease(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Attaches the interstitial listener. On close, it makes a fresh instance and runs the close
     * dialog that continues the pending action. On a load failure, it makes a fresh instance and
     * attaches this listener to it again.
     */
    private void loadInterstitialAd() {
        if (!premiumAdUser) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The shown ad instance is replaced on close, so later isLoaded checks look at
                    // a new object.
                    interstitialAd = createInterstitialAd();
                    showInterstitialCloseDialog();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitialAd = createInterstitialAd();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    System.out.println("Ad loaded");
                }
            });
        }
    }

    /**
     * After an interstitial closes, offers premium at most once per 24 hours and otherwise
     * continues straight away. Continuing means finishing when exitAfterAd is set (the back-press
     * ad) or opening the pending detail (the detail ad).
     */
    private void showInterstitialCloseDialog() {
        long aLong = prefs3.getLong("interstitialCloseDialogHitTime", -1);
        // Example: a stored time of 1,000 shows the dialog again only once the clock reaches
        // 86,401,000 ms; -1 means it was never dismissed.
        if (aLong == -1 || System.currentTimeMillis() >= (aLong + (24 * 60 * 60 * 1000))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EntityGridViewActivity.this);
            builder.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial))
                    .setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial),
                            new DialogInterface.OnClickListener() {
                                // Declining stores the current time, which starts a new 24-hour
                                // quiet period, and then continues the pending action.
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences.Editor editor4 = prefs3.edit();
                                    editor4.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    editor4.apply();

                                    if (exitAfterAd) {
                                        finishOnBack = true;
                                        finish();
                                    } else {
                                        openDetailScreen();
                                    }
                                }
                            })
                    .setPositiveButton(getResources().getString(R.string.inapp_dialog_positive_on_interstitial),
                            new DialogInterface.OnClickListener() {
                                // Accepting opens the premium screen without finishing or opening
                                // the detail.
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent().setClass(EntityGridViewActivity.this, PremiumActivity.class);
                                    intent.putExtra("intentPremiumCallOnInterstitial", true);
                                    EntityGridViewActivity.this.startActivity(intent);
                                }
                            });
            // The dialog cannot be dismissed without choosing one of its buttons.
            builder.setCancelable(false);
            builder.show();
        } else {
            if (exitAfterAd) {
                finishOnBack = true;
                finish();
            } else {
                openDetailScreen();
            }
        }
    }

    /**
     * Runs on a counted back press. From the fifth stored press onward, a connected non-ad-premium
     * user sees the interstitial if one is loaded, and the counter is reset; the screen then
     * closes after the ad, through the close dialog. In every other case the screen closes at once
     * through the superclass back handling, so finish still returns the result.
     */
    private void showInterstitialBeforeExit() {
        entityInterstitialCount = prefs3.getInt("entityInterstitial", 0);
        if (AppHelper.isNetworkConnected(EntityGridViewActivity.this) && !premiumAdUser && entityInterstitialCount >= 5) {
            exitAfterAd = true;
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    entityInterstitialCount = 0;
                    SharedPreferences.Editor editor4 = prefs3.edit();
                    editor4.putInt("entityInterstitial", 0);
                    editor4.apply();
                } else {
                    interstitialAd = createInterstitialAd();
                    itemClickLocked = false;
                    finishOnBack = true;
                    // The superclass is called directly because this class's onBackPressed would
                    // count the press again.
                    EntityGridViewActivity.super.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemClickLocked = false;
                finishOnBack = true;
                EntityGridViewActivity.super.onBackPressed();
            }
        } else {
            finishOnBack = true;
            EntityGridViewActivity.super.onBackPressed();
        }
    }

    /**
     * Shows the interstitial before a detail screen once five detail opens are stored, resetting
     * the counter. If no ad is loaded, it replaces the instance and opens the detail directly;
     * below the threshold, or for ad-premium users, it opens the detail at once.
     */
    private void showDetailInterstitial() {
        detailInterstitialCount = prefs3.getInt("detailInterstitial", 0);
        if (premiumAdUser || detailInterstitialCount < 5) {
            openDetailScreen();
        } else {
            // Tells the close dialog to open the pending detail instead of finishing.
            exitAfterAd = false;
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    detailInterstitialCount = 0;

                    SharedPreferences.Editor editor4 = prefs3.edit();
                    editor4.putInt("detailInterstitial", 0);
                    editor4.apply();
                } else {
                    interstitialAd = createInterstitialAd();
                    itemClickLocked = false;
                    openDetailScreen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every exit path, including super.onBackPressed, ends here, so the caller always gets
     * RESULT_OK with the count of items whose new flag was cleared.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("new_entity_count", newEntityCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The first back press with search text clears the search and reloads. In non-favorites mode,
     * a back press adds 1 to "entityInterstitial" and may show an interstitial before leaving;
     * favorites mode just leaves.
     */
    @Override
    public void onBackPressed() {
        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            hideSortButtons();
            searchView.setQuery("", false);
            searchView.clearFocus();
            reloadEntities();
        } else if (!intentExtras.getBoolean("fromfavorites", false)) {
            entityInterstitialCount = prefs3.getInt("entityInterstitial", 0);
            SharedPreferences.Editor editor4 = prefs3.edit();
            editor4.putInt("entityInterstitial", ++entityInterstitialCount);
            editor4.apply();

            // After one ad-gated exit attempt has set finishOnBack, later presses leave
            // immediately.
            if (AppHelper.isNetworkConnected(EntityGridViewActivity.this) && !finishOnBack) {
                showInterstitialBeforeExit();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requests a new rewarded ad only when none is loaded and a network is present. Passing false
     * to checkNetworkOrToast asks it not to toast, so background reloads stay silent.
     */
    public void loadRewardedVideo() {
        if (!rewardedVideoLoaded && AppHelper.checkNetworkOrToast(this, false, null)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedVideoAd.loadAd(getString(R.string.adMobVideoId), adRequest);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("adMob: onRewardedVideoAdLeftApplication");
        // Leaving the app consumes the loaded ad, so the flag is cleared.
        rewardedVideoLoaded = false;
    }

    @SuppressWarnings("unused")
    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewarded(RewardItem item) {
        // The reward arrives only after the video has been watched; it unlocks the table and
        // rebuilds the grid.
        onRewardUnlocked();
    }

    /**
     * Each failure retries immediately while failedAdLoadCount is at most 5. For example, failures
     * 1 to 5 each start a new load, and the sixth gives up: it restores showFlyer from
     * "stop_flyer", closes the progress dialog, and tells the user if they were waiting.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        System.out.println("adMob: onRewardedVideoAdFailedToLoad , failed code : " + errorCode);
        rewardedVideoLoaded = false;

        failedAdLoadCount++;
        if (failedAdLoadCount <= 5) {
            loadRewardedVideo();
        } else {
            if (prefs.getBoolean("stop_flyer", false)) showFlyer = false;
            else showFlyer = true;

            if (progressDialog != null) progressDialog.dismiss();

            if (pendingRewardShow) {
                // The counter is reset only when the user was waiting, so a later tap gets five
                // more retries.
                failedAdLoadCount = 0;
                AppHelper.showToastIfNotEmpty(EntityGridViewActivity.this, getResources().getString(R.string.rewardedVideoNoShowdMsg), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Called from the banner button or the lock dialog. The progress dialog stays up until the
     * video starts or closes, or until loading finally fails.
     */
    protected void showRewardedVideo() {
        progressDialog.setMessage(getResources().getString(R.string.rewardedVideoProgressDialogMsg));
        progressDialog.show();
        // rewardedVideoLoaded is true only between onRewardedVideoAdLoaded and the ad opening or closing, so
        // it decides whether show() can be called right away. Otherwise pendingRewardShow is set,
        // and onRewardedVideoAdLoaded shows the ad once the load finishes.
        if (rewardedVideoLoaded && rewardedVideoAd != null) {
            pendingRewardShow = false;
            if (rewardedVideoAd != null) {
                try {
                    rewardedVideoAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            pendingRewardShow = true;
            loadRewardedVideo();
            System.out.println("adMob: ad not loaded");
        }
    }

    /**
     * Shows the ad right away if the user requested it while it was loading, then clears the
     * request so a later load does not show an ad uninvited.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        System.out.println("adMob: onRewardedVideoAdLoaded - " + rewardedVideoAd.isLoaded());
        rewardedVideoLoaded = true;

        if (pendingRewardShow) {
            try {
                rewardedVideoAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingRewardShow = false;
        }
    }

    /**
     * An opened ad cannot be shown again, so later show requests must wait for a new load.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        rewardedVideoLoaded = false;
        System.out.println("adMob: onRewardedVideoAdOpened");
    }

    /**
     * A successful start resets the retry budget, hides the flyer and closes the progress dialog.
     */
    @Override
    public void onRewardedVideoStarted() {
        rewardedVideoLoaded = false;
        failedAdLoadCount = 0;
        showFlyer = false;
        System.out.println("adMob: onRewardedVideoStarted");
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * After an ad closes, the flyer setting is restored from prefs and the next ad is preloaded,
     * so a later tap can show it without waiting.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        rewardedVideoLoaded = false;
        if (prefs.getBoolean("stop_flyer", false)) showFlyer = false;
        else showFlyer = true;

        System.out.println("adMob: onRewardedVideoAdClosed");
        if (progressDialog != null)
            progressDialog.dismiss();

        //Load next reward video
        loadRewardedVideo();
    }

    /**
     * Records the current time in milliseconds as text for this table, which keeps it unlocked for
     * an hour across launches. It then calls loadEntities to rebuild the adapter with
     * unlockedByVideo set and to hide the rewarded banner.
     */
    private void onRewardUnlocked() {
        unlockedByVideo = true;

        GuideDataProvider dataProvider = new GuideDataProvider(true);
        dataProvider.setRewardedVideoDate(tableName, System.currentTimeMillis() + "");

        loadEntities();
    }

    /**
     * Only the premium screen's request code 750 is handled; results from ContributionActivity
     * (7150) are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 750) {
            animateRewardButton();
        }
    }

    /**
     * Pulses the rewarded button to draw attention after the premium screen closes. X shrinks to
     * 0.85 and Y to 0.90; with a repeat count of 1, each 1900 ms cycle runs twice, about 3.8 s in
     * all.
     */
    private void animateRewardButton() {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(rewardedButton, View.SCALE_X, 1f, 0.85f, 1f);
        objectAnimatorX.setDuration(1900);
        objectAnimatorX.setRepeatCount(1);
        objectAnimatorX.start();
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(rewardedButton, View.SCALE_Y, 1f, 0.90f, 1f);
        objectAnimatorY.setDuration(1900);
        objectAnimatorY.setRepeatCount(1);
        objectAnimatorY.start();
    }
}
