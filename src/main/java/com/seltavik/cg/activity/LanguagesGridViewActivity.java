/*
 * Shows the categories of the base language as a tappable grid. Each tap opens either the
 * category's detail screen, the contribution screen for the appended "contribute" tile, or an
 * interstitial ad first. onCreate picks a font for some base languages, loads translated dialog
 * labels, may open the pack dialog, and sizes the columns before configureGrid and setupAdapter
 * build the list. After a short scale animation, a tap reads the "detailInterstitial" counter kept
 * in SharedPreferences; at five or more, with a network and no premium flag,
 * showDetailInterstitial shows a loaded ad and resets the counter to zero. When its listener is
 * attached, closing the ad leads to showCloseDialog, which offers premium unless "later" was
 * pressed in the last 24 hours, then opens the tile saved in selectedIndex.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.CategoryCardAdapter;
import com.seltavik.cg.adapters.ClickableAdapter.OnItemClickListener;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.contribute.PackDownloadDialog;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.listeners.DialogDismissListener;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.PackItem;
import com.seltavik.cg.utils.FastScroller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An Activity that displays the language categories in a grid
 */
public class LanguagesGridViewActivity extends NavigationDrawerActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced, together with the layout manager, each time configureGrid runs.
     */
    private RecyclerView.Adapter adapter;
    /**
     * {@link OnItemClickListener} that defines action to be taken on each click
     */
    private OnItemClickListener clickListener;
    /**
     * {@link ArrayList} of {@link Category2} where the categories will be set
     */
    private ArrayList<Category2> categories;
    /**
     * Boolean to keep track if click animation is on
     */
    private boolean clickInProgress = false;
    /**
     * {@link FastScroller} custom fast scroller for the grid view
     */
    private FastScroller fastScroller;
    /**
     * {@link Toolbar}
     */
    private Toolbar toolbar;
    /**
     * {@link Bundle}
     */
    private Bundle extras;
    /**
     * {@link SharedPreferences}
     */
    private SharedPreferences preferences;
    /**
     * Whether the premium (ad free) version is active
     */
    private boolean isPremium = false;
    /**
     * Number of details viewed
     */
    private int detailInterstitialCount;
    /**
     * Width of the screen in pixel
     */
    private int screenWidth;
    /**
     * Height of the screen in pixel
     */
    private int screenHeight;
    /**
     * Screen width with respect to the span count in pixel
     */
    private int gridWidthPx;
    /**
     * Number of column for the grid layout
     */
    private int spanCount;
    /**
     * Width for each items in pixel, calculated based on the screen width and span count
     */
    private int itemWidth;
    /**
     * Obtained only when premium is off. It is replaced after each close or failed load, and in
     * showDetailInterstitial when it is not ready.
     */
    private InterstitialAd interstitialAd;
    /**
     * Selected category index
     */
    private int selectedIndex = 0;

    /**
     * Ad label for display
     */
    private String laterLabel, yesLabel, adMessage;
    /**
     * Holds the translated dialog labels for the three keys in translationKeys; onCreate replaces
     * the whole map with the provider's result.
     */
    private HashMap<String, String> translations = new HashMap<String, String>();
    private ArrayList<String> translationKeys = new ArrayList<String>();
    /**
     * Font for the post-ad dialog's text. It stays null unless the base language is Punjabi,
     * Gujarati, Telugu, Malayalam or Tamil.
     */
    private Typeface typeface = null;
    /**
     * dismiss listener for flyer
     */
    DialogDismissListener dismissListener = new DialogDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Lets the flyer show again once the pack dialog closes; showInAppDialog turns
            // showFlyer off while that dialog is up.
            showFlyer = true;
        }
    };
    /**
     * {@link ArrayList} of localized category titles
     */
    private ArrayList<Category2> localizedCategories;

    @Override
    protected void onCreate(Bundle o) {
        super.onCreate(o);
        setContentView(R.layout.activity_languages_grid_view);
        showLanguageMenu = true;
        drawerToggleEnabled = true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        super.setupNavigationDrawer();
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // This one preferences file holds the base language, premium flag, ad counter and dialog
        // time used throughout the class.
        preferences = getSharedPreferences("myPref", MODE_PRIVATE);

        // The base language selects a bundled font for the dialog text; every other language
        // leaves typeface null.
        String baseLanguage = preferences.getString(
                "base_lang_selected", "english");
        if (baseLanguage.equalsIgnoreCase("punjabi")) {
            typeface = Typeface.createFromAsset(
                    currentActivity.getAssets(), "fonts/bulara_5.ttf");
        } else if (baseLanguage.equalsIgnoreCase("gujarati")
                || baseLanguage.equalsIgnoreCase("telugu")
                || baseLanguage.equalsIgnoreCase("malayalam")
                || baseLanguage.equalsIgnoreCase("tamil")) {
            typeface = Typeface.createFromAsset(
                    currentActivity.getAssets(), "fonts/shruti.ttf");

        }
        // Passed on as arguments to the pack dialog in showInAppDialog; when there are none, that
        // dialog is skipped.
        extras = getIntent().getExtras();
        // isPremium is assigned only here, so it keeps the value read at creation for the life of
        // the activity.
        isPremium = preferences
                .getBoolean("is_premium_ad", false);
        // Only non-premium users get an ad here; onResume obtains one later if it is still null.
        if (!preferences
                .getBoolean("is_premium_ad", false))
            interstitialAd = getInterstitialAd();
        recyclerView.setHasFixedSize(true);
        // Keys for the "later", "yes" and remove-ads texts of the dialog shown after an
        // interstitial.
        translationKeys.add("msg_later_lang");
        translationKeys.add("msg_yes_lang");
        translationKeys.add("msg_ridofads_lang");

        translations = new GuideDataProvider(true)
                .getTranslatedValues(translationKeys);

        // If a key is missing, get returns null, and containsValue(null) is true only when some
        // stored value is null. In every case the inner null check makes a missing or null
        // translation fall back to the string resource, so a non-null translation is used and
        // anything else uses the resource.
        if (translations.containsValue(translations.get("msg_later_lang"))) {
            if (translations.get("msg_later_lang") != null)
                laterLabel = translations.get("msg_later_lang");
            else
                laterLabel = getResources().getString(R.string.later);
        } else {
            laterLabel = getResources().getString(R.string.later);
        }

        if (translations.containsValue(translations.get("msg_yes_lang"))) {
            if (translations.get("msg_yes_lang") != null)
                yesLabel = translations.get("msg_yes_lang");
            else
                yesLabel = getResources().getString(R.string.yes);
        } else {
            yesLabel = getResources().getString(R.string.yes);
        }
        if (translations.containsValue(translations.get("msg_ridofads_lang"))) {
            if (translations.get("msg_ridofads_lang") != null)
                adMessage = translations.get("msg_ridofads_lang");
            else
                adMessage = getResources().getString(
                        R.string.inapp_dialog_msg_on_interstitial);
        } else {
            adMessage = getResources().getString(
                    R.string.inapp_dialog_msg_on_interstitial);
        }
        setupAdBanner();
        setToolbarTitle("Lingo Sense");

        // Trigger the in-app dialog when more than one pack is not yet purchased
        ArrayList<PackItem> inapppackagelist = GuideDataProvider.getInstance().getInappPackages();
        // Counts packs whose isDownloaded is false. For example, three packs with one downloaded
        // give 2, which opens the dialog below.
        int inapp_countalreadyDownloaded = 0;
        for (int ip = 0; ip < inapppackagelist.size(); ip++) {
            if (!inapppackagelist.get(ip).isDownloaded())
                inapp_countalreadyDownloaded++;
            System.out.println("subcat : inapppackagelist : " + inapp_countalreadyDownloaded);
        }

        // The dialog needs AppState.videoEnabled, and showInAppDialog clears that flag when it
        // shows, so onCreate does not open it again until the flag is set back.
        if (AppState.videoEnabled) {
            if (inapp_countalreadyDownloaded > 1) {
                showInAppDialog();
            }
        }

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotations of 90 or 270 degrees count as landscape and use the spanCount resource as is.
        // Any other rotation uses one column fewer, so a value of 4 gives 3 columns.
        if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount);
            spanCount--;
        }
        configureGrid();

    }

    /**
     * Recalculates the span count for the new orientation and rebuilds the grid
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same rule as onCreate, but it reads the orientation from the new configuration: portrait
        // drops one column.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCount);
            spanCount--;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCount);
        }
        // Rebuilds the layout manager and adapter so the item widths follow the new screen width.
        configureGrid();
    }

    /**
     * Shows the in-app purchase dialog
     */
    private void showInAppDialog() {

        // The dialog is built from extras, so it opens only when DataFileConstants.FLAG_FALSE is
        // false and extras exist.
        if (DataFileConstants.FLAG_FALSE || extras == null) {
        } else {
            if (extras != null) {
                // Keeps the flyer hidden while this dialog is up; dismissListener turns it back
                // on.
                showFlyer = false;
                extras.putBoolean("isCallFromSetting", false);
                PackDownloadDialog dialog = new PackDownloadDialog();
                dialog.setArguments(extras);
                dialog.show(getFragmentManager(), "showInappDialog");
                dialog.setDismissListener(dismissListener);
                // Clearing the static flag keeps onCreate from opening the dialog again.
                AppState.videoEnabled = false;

            }
        }
    }

    /**
     * Setup RecyclerView grid view
     */
    private void configureGrid() {

        Point outSize = new Point();
        WindowManager wm = getWindowManager();
        // API 13 and later report the display size through getSize; earlier releases use the width
        // and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            wm.getDefaultDisplay().getSize(outSize);
            screenWidth = outSize.x;
            screenHeight = outSize.y;
        } else {
            Display mDisplay = wm.getDefaultDisplay();
            screenWidth = mDisplay.getWidth();
            screenHeight = mDisplay.getHeight();
        }

        // Converting with COMPLEX_UNIT_PX returns the value unchanged, so gridWidthPx equals
        // screenWidth.
        gridWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth, getResources().getDisplayMetrics());
        // Each column gets an equal share, e.g. 1080 px over 3 columns gives 360 px. spanCount
        // must be above zero here, or the integer division throws.
        itemWidth = gridWidthPx / spanCount;

        //----------- begin GRID Based Layout and adapter RecyclerView Grid ------------//
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after the width and span count are set, so the new adapter is given the current
        // values.
        setupAdapter();
    }

    private void setupAdapter()
    {
        // Every rebuild fetches the category list again from the provider.
        categories = GuideDataProvider.getInstance().getLetterCategories();

        // Titles for the base language, matched to categories by position in putLocalizedCatName.
        localizedCategories = GuideDataProvider.getInstance().getWordCategoryImages(
                preferences.getString("base_lang_selected", "english"));

        clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Taps are ignored while an earlier tap's animation runs, so only one selection is
                // handled at a time.
                if (!clickInProgress) {
                    // Stored for showCloseDialog, which runs from an ad callback and has no
                    // position of its own.
                    selectedIndex = position;
                    clickInProgress = true;

                    // This tap-time snapshot decides, once the animation ends, whether the ad path
                    // is taken.
                    detailInterstitialCount = preferences.getInt(
                            "detailInterstitial", 0);

                    // Both axes shrink to 90% and return to full size, played together over the
                    // 400 ms set below.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.9f, 1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.9f, 1f);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            clickInProgress = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            clickInProgress = false;

                            // The ad path needs a network, no premium flag and a counter of at
                            // least 5; with the counter at 5 the tap goes to
                            // showDetailInterstitial and is not counted here.
                            if (AppHelper.isNetworkConnected(LanguagesGridViewActivity.this) && !isPremium &&
                                    detailInterstitialCount >= 5) {

                                showDetailInterstitial(position);
                                clickInProgress = false;
                            } else {
                                // The appended "contribute" tile opens the contribution screen;
                                // any other tile opens the detail screen with its category name.
                                if (categories.get(position).getName().equalsIgnoreCase("contribute")) {

                                    Intent i = new Intent(LanguagesGridViewActivity.this,
                                            ContributionActivity.class);
                                    i.putExtra("table_name", "ld_word");
                                    i.putExtra("detail_view_type", "ld_word");
                                    startActivityForResult(i,
                                            7150);
                                } else {
                                    //Start Detail Activity
                                    Intent detailIntent = new Intent(LanguagesGridViewActivity.this,
                                            LanguagesDetailViewActivity.class);
                                    detailIntent.putExtra("catName", categories.get(position).getName());

                                    putLocalizedCatName(detailIntent, position);
                                    detailIntent.putExtra("table_name", "ld_word");

                                    LanguagesGridViewActivity.this.startActivity(detailIntent);
                                }
                                // The counter is read again just before the increment, so the
                                // stored value rises by one from whatever it holds now; for
                                // example, 2 becomes 3.
                                detailInterstitialCount = preferences.getInt(
                                        "detailInterstitial", 0);
                                SharedPreferences.Editor editor = preferences
                                        .edit();
                                editor.putInt("detailInterstitial",
                                        ++detailInterstitialCount);
                                editor.apply();
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.setDuration(400);
                    set.setInterpolator(new AccelerateInterpolator(1.f));
                    set.start();
                }

            }
        };

        // The fast scroller is set up before the contribute tile is appended below.
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setUp(recyclerView, categories);
        // The contribute tile always comes last, after the provider's categories.
        categories.add(new Category2("contribute", "contribution.png"));
        String baseLanguage = preferences
                .getString("base_lang_selected",
                        "english");
        // The computed item width and span count are handed to the adapter along with the list.
        adapter = new CategoryCardAdapter(categories, baseLanguage,
                LanguagesGridViewActivity.this, clickListener, itemWidth, spanCount);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Failures from AppHelper are printed and not rethrown, so the activity still starts.
        try {
            AppHelper.getInstance(this).onInit(getApplicationContext());
            AppHelper.getInstance(this).logEvent(
                    "Language Categories Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Logs the page and then releases, mirroring onStart's init followed by the event.
            AppHelper.getInstance(this).onLog(
                    "Language Categories Page");
            AppHelper.getInstance(this)
                    .onRelease(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Resets the tap guard so the grid accepts taps again after returning from another screen.
        clickInProgress = false;
        setupNavigationDrawer();
        if (!isPremium) {
            detailInterstitialCount = preferences.getInt("detailInterstitial", 0);

            // With a network, this makes sure an ad exists and attaches the callbacks to one that
            // has not loaded yet. Offline, nothing is fetched.
            if (AppHelper.isNetworkConnected(this)) {
                if (interstitialAd == null) {
                    interstitialAd = getInterstitialAd();
                    if (!interstitialAd.isLoaded()) {
                        setAdCallbacks();
                    }
                } else {
                    if (!interstitialAd.isLoaded()) {
                        setAdCallbacks();
                    }
                }
            }
            System.out.println("Ad call, interstitialDetailCount: " + detailInterstitialCount);

        }

        // When the flag is set, it is cleared first and the grid is rebuilt, so the localized
        // titles are reloaded for the new base language.
        if (preferences.getBoolean("base_language_changed", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("base_language_changed", false);
            editor.apply();
            configureGrid();
        }
    }

    /**
     * Shows the interstitial ad when it is due, otherwise opens the selected category
     */
    private void showDetailInterstitial(final int position) {

        // Re-reads the counter rather than relying on the tap-time snapshot.
        detailInterstitialCount = preferences.getInt(
                "detailInterstitial", 0);

        if (!isPremium) {
            if (detailInterstitialCount >= 5) {

                try {
                    // A loaded ad is shown and the counter restarts at zero. Opening the tile is
                    // left to the ad's close callback, which uses selectedIndex.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        detailInterstitialCount = 0;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("detailInterstitial",
                                0);
                        editor.apply();
                    } else {
                        // With no ad ready, a new one is taken, the opening is counted, and the
                        // tile opens at once without an ad.
                        interstitialAd = getInterstitialAd();
                        clickInProgress = false;
                        detailInterstitialCount = preferences.getInt(
                                "detailInterstitial", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("detailInterstitial",
                                ++detailInterstitialCount);
                        editor.apply();
                        if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                            Intent i = new Intent(LanguagesGridViewActivity.this,
                                    ContributionActivity.class);
                            i.putExtra("table_name", "ld_word");
                            i.putExtra("detail_view_type", "ld_word");
                            startActivityForResult(i,
                                    7150);
                        } else {
                            Intent detailIntent = new Intent(LanguagesGridViewActivity.this,
                                    LanguagesDetailViewActivity.class);
                            detailIntent.putExtra("catName", categories.get(position).getName());
                            putLocalizedCatName(detailIntent, position);
                            detailIntent.putExtra("table_name", "ld_word");

                            LanguagesGridViewActivity.this.startActivity(detailIntent);
                        }
                    }


                } catch (Exception e) {
                    // Failures while showing the ad or starting a screen are printed and not
                    // rethrown.
                    e.printStackTrace();
                }

            } else {
                // Below five, the opening is counted and the tile opens without an ad.
                detailInterstitialCount = preferences.getInt(
                        "detailInterstitial", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("detailInterstitial",
                        ++detailInterstitialCount);
                editor.apply();
                if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                    Intent i = new Intent(LanguagesGridViewActivity.this,
                            ContributionActivity.class);
                    i.putExtra("table_name", "ld_word");
                    i.putExtra("detail_view_type", "ld_word");
                    startActivityForResult(i,
                            7150);
                } else {
                    Intent detailIntent = new Intent(LanguagesGridViewActivity.this,
                            LanguagesDetailViewActivity.class);
                    detailIntent.putExtra("catName", categories.get(position).getName());
                    putLocalizedCatName(detailIntent, position);
                    detailIntent.putExtra("table_name", "ld_word");

                    LanguagesGridViewActivity.this.startActivity(detailIntent);
                }
            }
        } else {
            // Premium users never reach the ad, but their openings are still counted.
            detailInterstitialCount = preferences.getInt(
                    "detailInterstitial", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("detailInterstitial",
                    ++detailInterstitialCount);
            editor.apply();
            if (categories.get(position).getName().equalsIgnoreCase("contribute")) {
                Intent i = new Intent(LanguagesGridViewActivity.this,
                        ContributionActivity.class);
                i.putExtra("table_name", "ld_word");
                i.putExtra("detail_view_type", "ld_word");
                startActivityForResult(i,
                        7150);
            } else {
                Intent detailIntent = new Intent(LanguagesGridViewActivity.this,
                        LanguagesDetailViewActivity.class);
                detailIntent.putExtra("catName", categories.get(position).getName());
                putLocalizedCatName(detailIntent, position);
                detailIntent.putExtra("table_name", "ld_word");

                LanguagesGridViewActivity.this.startActivity(detailIntent);
            }
        }

    }

    /** Gives the words' screen the category's title in the base language, when the language has one. */
    private void putLocalizedCatName(Intent detailIntent, int position) {
        // If localizedCategories is null or has no entry at this position, the exception is caught
        // and the extra is left out.
        try {
            detailIntent.putExtra("localizedCatName", localizedCategories.get(position).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdCallbacks() {
        // The listener is attached only for non-premium users; callers must already have set
        // interstitialAd.
        if (!isPremium) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // A closed ad is not reused; a new one replaces it before the follow-up
                    // dialog.
                    interstitialAd = getInterstitialAd();
                    showCloseDialog();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // After a failed load, a new ad is taken and this method attaches the listener
                    // to it, so its failures are handled the same way.
                    interstitialAd = getInterstitialAd();
                    setAdCallbacks();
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


    private void showCloseDialog()

    {
        // -1 means "later" has never been pressed.
        long mHitTime = preferences.getLong("interstitialCloseDialogHitTime", -1);

        // The offer shows when "later" was never pressed or at least 86,400,000 ms (24 h) have
        // passed. If "later" was pressed 23 hours ago, it falls through and opens the tile
        // directly.
        if (mHitTime == -1 || ((System.currentTimeMillis() >= (mHitTime + 24 * 60 * 60 * 1000)))) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(adMessage)
                    .setNegativeButton(laterLabel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Pressing "later" starts the 24-hour quiet period, then opens
                                    // the tile saved in selectedIndex.
                                    SharedPreferences.Editor editor = preferences
                                            .edit();
                                    editor.putLong(
                                            "interstitialCloseDialogHitTime",
                                            System.currentTimeMillis());
                                    editor.apply();
                                    if (categories.get(selectedIndex).getName().equalsIgnoreCase("contribute")) {

                                        Intent i = new Intent(LanguagesGridViewActivity.this,
                                                ContributionActivity.class);
                                        i.putExtra("table_name", "ld_word");
                                        i.putExtra("detail_view_type", "ld_word");
                                        startActivityForResult(i,
                                                7150);
                                    } else {
                                        Intent detailIntent = new Intent(LanguagesGridViewActivity.this,
                                                LanguagesDetailViewActivity.class);
                                        detailIntent.putExtra("catName", categories.get(selectedIndex).getName());
                                        putLocalizedCatName(detailIntent, selectedIndex);
                                        detailIntent.putExtra("table_name", "ld_word");

                                        LanguagesGridViewActivity.this.startActivity(detailIntent);
                                    }

                                }
                            })
                    .setPositiveButton(yesLabel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // "Yes" opens the premium screen flagged as reached from an
                                    // interstitial; the chosen tile is not opened.
                                    Intent intent = new Intent()
                                            .setClass(
                                                    LanguagesGridViewActivity.this,
                                                    PremiumActivity.class);
                                    intent.putExtra(
                                            "intentPremiumCallOnInterstitial",
                                            true);
                                    LanguagesGridViewActivity.this
                                            .startActivity(intent);
                                }
                            });

            // builder.show() creates and shows the dialog. Making it non-cancelable means only its
            // two buttons can close it.
            AlertDialog alert = builder.show();
            if (alert != null) {
                alert.setCancelable(false);
                alert.show();

                // The buttons and message take the base-language font chosen in onCreate.
                TextView positiveText = (TextView) alert
                        .findViewById(android.R.id.button1);
                positiveText.setTypeface(typeface);

                TextView negativeText = (TextView) alert
                        .findViewById(android.R.id.button2);
                negativeText.setTypeface(typeface);

                TextView messageText = (TextView) alert
                        .findViewById(android.R.id.message);
                messageText.setTypeface(typeface);
            }
            // The dialog's buttons open the screen that was chosen
            return;
        }
        // Inside the quiet period the opening is counted and the tile opens without the offer;
        // after the ad reset the counter to 0, this makes it 1.
        detailInterstitialCount = preferences.getInt(
                "detailInterstitial", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("detailInterstitial",
                ++detailInterstitialCount);
        editor.apply();
        if (categories.get(selectedIndex).getName().equalsIgnoreCase("contribute")) {
            Intent i = new Intent(LanguagesGridViewActivity.this,
                    ContributionActivity.class);
            i.putExtra("table_name", "ld_word");
            i.putExtra("detail_view_type", "ld_word");
            startActivityForResult(i,
                    7150);
        } else {
            Intent detailIntent = new Intent(LanguagesGridViewActivity.this,
                    LanguagesDetailViewActivity.class);
            detailIntent.putExtra("catName", categories.get(selectedIndex).getName());
            putLocalizedCatName(detailIntent, selectedIndex);
            detailIntent.putExtra("table_name", "ld_word");

            LanguagesGridViewActivity.this.startActivity(detailIntent);
        }
    }

}
