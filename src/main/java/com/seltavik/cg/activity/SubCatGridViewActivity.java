/*
 * Shows a grid of sub-category cards for one category, chosen by the intent extras, and opens the
 * entity grid for a tapped card. onCreate reads the extras, sets up the toolbar, drawer and
 * banner, and may show the pack download dialog. It then picks a column count from the display
 * rotation and calls setupGrid, which measures the screen, installs a GridLayoutManager and calls
 * loadSubCategories to query GuideDataProvider and attach an EntityCardAdapter. The one extras
 * bundle is reused as the dialog's arguments and as every outgoing intent's extras, so keys
 * written into it stay there for later clicks. onActivityResult updates the tapped card's count
 * when the entity grid returns.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.ClickableAdapter;
import com.seltavik.cg.adapters.EntityCardAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.contribute.PackDownloadDialog;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.listeners.DialogDismissListener;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.PackItem;

import java.util.ArrayList;

public class SubCatGridViewActivity extends com.seltavik.cg.activity.NavigationDrawerActivity {

    private RecyclerView.LayoutManager layoutManager;
    private EntityCardAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * True only when the list comes from getWordSets with an empty filter, which is the case with
     * neither the clickability nor the cities flag set; onActivityResult updates counts only in
     * that case.
     */
    private boolean isDefaultList = false;
    private SharedPreferences prefs;
    private ClickableAdapter.OnItemClickListener itemClickListener;

    private ArrayList<Category2> subCategories;

    private Bundle extras;
    /**
     * Position of the last tapped card, which onActivityResult later reads to know which card's
     * count to update.
     */
    private int clickedPosition;
    /**
     * Set by the first tap and cleared only in onResume, so all later taps are ignored until the
     * activity comes back to the front.
     */
    private boolean isNavigating = false;
    /**
     * True from animation start to animation end, while the launch of the entity grid is pending.
     */
    private boolean isAnimating = false;
    private Toolbar toolbar;
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel width of one grid column, handed to the adapter; it is recomputed on every setupGrid
     * call.
     */
    private int columnWidth;
    /**
     * Number of grid columns: the spanCount resource in landscape and one fewer in portrait.
     */
    private int spanCount;
    private String tableName;
    private int screenWidthPx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the view now
        setContentView(R.layout.activity_subcat_view);

        // prefs is null on a new instance, so the file is opened once, and the inherited
        // prefsEditor is filled from it.
        if (prefs == null) { // load shared preference if not loaded
            prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }

        // The activity expects to be started with extras; every later step reads this bundle
        // without a null check.
        extras = getIntent().getExtras();
        tableName = extras.getString("table_name");
        drawerToggleEnabled = true;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        super.setupNavigationDrawer();
        setupAdBanner();
        // The title shows the clicked data when the screen was opened from a clickable item,
        // otherwise the category name; onStart logs the page under the same choice.
        if (extras.getBoolean("intent_from_clickability", false)) {
            setToolbarTitle(extras.getString("intent_click_data"));
        } else {
            setToolbarTitle(extras.getString("catName"));
        }
        ArrayList<PackItem> inappPackageList = GuideDataProvider.getInstance().getInappPackages();
        // Counts only the packs not yet downloaded; the print inside the loop shows the running
        // count after each pack.
        int allInappSize = 0;
        for (int i = 0; i < inappPackageList.size(); i++) {
            if (!inappPackageList.get(i).isDownloaded()) {
                allInappSize++;
            }
            System.out.println("subcat : inapppackagelist : " + allInappSize);
        }

        // The dialog needs the video flag and at least two undownloaded packs; for example, 2
        // undownloaded packs show it and 1 does not. showInappDialog clears the flag, so one
        // setting of the flag shows it at most once.
        if (AppState.videoEnabled && allInappSize > 1) {
            showInappDialog();
        }
        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Rotation 90 or 270 is taken as landscape. With a resource value of 4, that gives 4
        // columns in landscape and 3 otherwise.
        int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount);
            spanCount--;
        }

        setupGrid();
    }

    /**
     * Runs from onCreate and after every configuration change, so each call measures the screen
     * again, replaces the layout manager and rebuilds the list and adapter.
     */
    private void setupGrid() {
        Point size = new Point();
        WindowManager wm = getWindowManager();
        // getSize is used from API 13 on; older devices fall back to the Display getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        // applyDimension with COMPLEX_UNIT_PX returns the pixel value unchanged, so screenWidthPx
        // and columnWidth are in pixels. For example, 1080 px over 3 columns gives 360 px per
        // column.
        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth, getResources().getDisplayMetrics());
        // Integer division drops the remainder. spanCount must be at least 1 here, so the portrait
        // rule needs a resource value of at least 2.
        columnWidth = screenWidthPx / spanCount;

        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // Runs last so that the adapter built there receives the columnWidth computed above.
        loadSubCategories();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same column rule as onCreate, but uses the configuration's orientation
        // instead of the display rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCount);
            spanCount--;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount);
        }
        setupGrid();
    }

    /**
     * Sets the inherited showFlyer back to true when the pack dialog closes, which undoes the
     * false set in showInappDialog.
     */
    DialogDismissListener inappDismissListener = new DialogDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            showFlyer = true;
        }
    };

    private void showInappDialog() {

        // The dialog appears only when DataFileConstants.FLAG_FALSE is false and extras exist. The
        // dialog gets the activity's own extras bundle, with isCallFromSetting written into it as
        // false.
        if (!DataFileConstants.FLAG_FALSE && extras != null) {
            showFlyer = false;
            extras.putBoolean("isCallFromSetting", false);
            PackDownloadDialog packDownloadActivity = new PackDownloadDialog();
            packDownloadActivity.setArguments(extras);
            packDownloadActivity.show(getFragmentManager(), "showInappDialog");
            packDownloadActivity.setDismissListener(inappDismissListener);
            // Clearing the shared flag keeps later screens that check it from showing the dialog
            // again.
            AppState.videoEnabled = false;
        }
    }

    /**
     * Chooses the query from two extras. With clickability and cities, it lists cities for the
     * table and click data. With clickability alone, it lists word sets filtered by the click
     * data. With cities alone, it lists place category images for the category and country. With
     * neither, it lists unfiltered word sets and marks the list as the default one.
     */
    private void loadSubCategories() {
        // fill sub categories from Database
        isDefaultList = false;
        if (extras.getBoolean("intent_from_clickability", false)) {
            if (extras.getBoolean("fromCities", false)) {
                subCategories = GuideDataProvider.getInstance().getCitiesForCategory(extras.getString("table_name"), extras.getString("intent_click_data"));
            } else {
                subCategories = GuideDataProvider.getInstance().getWordSets(extras.getString("table_name"), extras.getString("intent_click_data"));
            }
        } else {

            if (extras.getBoolean("fromCities", false)) {
                subCategories = GuideDataProvider.getInstance().getPlaceCategoryImages(extras.getString("catName"), extras.getString("intentCountryName"));
            } else {
                isDefaultList = true;
                subCategories = GuideDataProvider.getInstance().getWordSets(extras.getString("table_name"), "");
            }

        }

        itemClickListener = new ClickableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View v, int position) {
                if (!isNavigating) {
                    // isNavigating is set before the isAnimating check, so a tap during an
                    // animation launches nothing and still blocks further taps until onResume.
                    isNavigating = true;

                    if (!isAnimating) {
                        clickedPosition = position;
                        final Intent intent = new Intent(SubCatGridViewActivity.this, EntityGridViewActivity.class);
                        // pass the selection on to the entity grid
                        extras.putString("selected_subcat", subCategories.get(position).getName());
                        // Resets table_name from the field on each click, because the cities
                        // branch below replaces it with the card's own table.
                        extras.putString("table_name", tableName);
                        if (extras.getBoolean("fromCities", false)) {
                            extras.putString("table_name", subCategories.get(position).getTableName());
                        }
                        // The map detail view type is set only for clickability launches. Once
                        // set, it stays in the shared bundle.
                        if (extras.getBoolean("intent_from_clickability", false)) {
                            extras.putString("detail_view_type", "map_view");
                        }
                        intent.putExtras(extras);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The card image fades from 0.3 to full alpha over 300 ms with an
                        // accelerating curve, and the entity grid starts only in onAnimationEnd,
                        // after the fade.
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator btnslideUpAnimation = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), "alpha", 0.3f, 1f);
                        set.play(btnslideUpAnimation);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Request code 620 is the one that onActivityResult matches to
                                // update the card's count.
                                startActivityForResult(intent, 620);
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        set.setDuration(300);
                        set.setInterpolator(new AccelerateInterpolator(1.5f));

                        set.start();
                    }
                }
            }
        };

        // The adapter is rebuilt on every load with the current list, the column width and the
        // default-list flag.
        adapter = new EntityCardAdapter(subCategories, this, itemClickListener, columnWidth, isDefaultList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * A count update needs the default list, request 620, RESULT_OK, data and a positive
     * new_entity_count. For example, a returned count of 5 calls updateCount(clickedPosition, 5),
     * and a count of 0 or a missing extra changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isDefaultList && requestCode == 620) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int newEntityCount = data.getIntExtra("new_entity_count", 0);
                    if (newEntityCount > 0) {
                        adapter.updateCount(clickedPosition, newEntityCount);
                    }
                }
            }
        }
    }

    /**
     * Clears the tap lock set by the click listener, so the grid responds again after returning
     * from the entity grid.
     */
    protected void onResume() {
        super.onResume();
        isNavigating = false;
        setupNavigationDrawer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String pageData = "";
        if (extras.getBoolean("intent_from_clickability", false)) {
            pageData = extras.getString("intent_click_data");
        } else {
            pageData = extras.getString("catName");
        }
        // An analytics failure is printed and swallowed, so it never stops the screen from
        // starting.
        try {
            AppHelper.getInstance(this).onInit(this.getApplicationContext());
            AppHelper.getInstance(this).logItemSelection("Sub-Category Page", pageData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Clears and releases the helper before super.onStop; any exception is only printed.
        try {
            AppHelper.getInstance(this).onClear("Sub-Category Page");
            AppHelper.getInstance(this).onRelease(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
