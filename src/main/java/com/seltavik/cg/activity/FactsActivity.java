/*
 * Shows a swipeable detail page of fact or country entries in a ViewPager. The "table_name" intent
 * extra picks the adapter, and the pager jumps to the page whose term matches "term_name". For
 * non-premium users it counts visits in shared preferences. When the counter reaches factInterval,
 * it loads a list of FactItem entries off the main thread, shows a random one's image with Glide,
 * and opens its link on tap. A tap also records that item in the local database on a background
 * executor. onStart and onStop initialise and release AppHelper around each visible period and log
 * the page view.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seltavik.cg.adapters.FactsPagerAdapter;
import com.seltavik.cg.adapters.OutlookPagerAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.FactItem;
import com.seltavik.cg.model.FactRecord;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class FactsActivity extends NavigationDrawerActivity {

    // Declaring Your View and Variables
    private ArrayList<String> factTerms;
    private ViewPager pager;
    private String termName;
    private SharedPreferences prefs4;
    private SharedPreferences.Editor prefsEditor2;
    private boolean isPremium = false;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private Toolbar toolbar;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facts_detail);
        // Turns off the inherited drawer toggle; the toolbar's navigation button set up below
        // calls onBackPressed instead.
        drawerToggleEnabled = false;

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // FlyerActivity reads this same "myPref" file, so the counter and flags here are shared
        // across both screens.
        prefs4 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor2 = prefs4.edit();

        // A missing key counts as not premium, so the visit counter below runs on a fresh install.
        isPremium = prefs4.getBoolean("is_premium_ad", false);
        String title = getIntent().getStringExtra("catName");
        setToolbarTitle(title);
        termName = getIntent().getStringExtra("term_name");
        showFlyer = false;
        setupAdBanner();

        factTerms = GuideDataProvider.getInstance().getFactCountries();

        // Instantiating ViewPager View and setting the adapter
        pager = null;
        // The comparison ignores case, and a missing extra compares as false, so FactsPagerAdapter
        // is the default. The page search further down always looks up positions in factTerms,
        // whichever adapter is chosen.
        pagerAdapter = "country_detail".equalsIgnoreCase(getIntent().getStringExtra("table_name"))
                ? new OutlookPagerAdapter(GuideDataProvider.getInstance().getCountryNames()) : new FactsPagerAdapter(factTerms);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        PagerTabStrip pagertabstrip = (PagerTabStrip) findViewById(R.id.title);

        //---fact---
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);
        if (!isPremium) {
            // Example with factInterval 3: visits one to three raise the counter 0→1→2→3, and the
            // fourth visit sees 3, loads a fact and resets to 0. A fact is then shown on every
            // fourth visit.
            int factCount = prefs4.getInt("sp_app_fact_counter", 0);
            if (factCount < factInterval) {
                System.out.println("Fact interval below");
                factCount++;
                prefsEditor2.putInt("sp_app_fact_counter", factCount).apply();
            } else {
                // If the layout is missing, the counter is not reset, so the next visit tries
                // again.
                if (factLayout != null) {
                    loadFact();
                    factCount = 0;
                    prefsEditor2.putInt("sp_app_fact_counter", factCount).apply();
                }
            }
        }

        // Needs more than one term and a non-blank name. The match ignores case and the first hit
        // wins; with no match the pager stays on page 0.
        if (factTerms != null && factTerms.size() > 1 && termName != null && !termName.equalsIgnoreCase("")) {
            for (int i = 0; i < factTerms.size(); i++) {
                if (termName.equalsIgnoreCase(factTerms.get(i))) {
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }

        // The tab strip is hidden when the list is null or holds at most one term.
        if (factTerms != null && factTerms.size() > 1) {
            pagertabstrip.setVisibility(View.VISIBLE);
        } else {
            pagertabstrip.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Failures in the helper are caught and printed, so the activity still starts.
            AppHelper.getInstance(FactsActivity.this).onInit(getApplicationContext());
            AppHelper.getInstance(FactsActivity.this).logEvent("Facts Detail Page");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // The page event is logged before the helper is released, mirroring the init-then-log
            // order in onStart.
            AppHelper.getInstance(FactsActivity.this).onLog("Facts Detail Page");
            AppHelper.getInstance(FactsActivity.this).onRelease(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    //--fact---
    private void loadFact() {
        // doInBackground runs the database read on a worker thread. onPostExecute runs on the main
        // thread and passes the list to showFacts, so every view change happens on the UI thread.
        new AsyncTask<Void, Void, ArrayList<FactItem>>() {
            @Override
            protected ArrayList<FactItem> doInBackground(Void... params) {
                return fetchFacts();
            }

            @Override
            protected void onPostExecute(ArrayList<FactItem> factItems) {
                showFacts(factItems);
            }

            //---fetch fact from db---
            protected ArrayList<FactItem> fetchFacts(Void... params) {
                // Uses a fresh provider built with true rather than the shared getInstance() used
                // in onCreate.
                return new GuideDataProvider(true).getFactfileCrossApps();
            }

            protected void showFacts(final ArrayList<FactItem> factItems) {
                super.onPostExecute(factItems);
                // A null or empty result leaves the layout GONE, as set in onCreate.
                if (factItems != null && factItems.size() > 0) {
                    if (FactsActivity.this != null && factItems != null && factItems.size() > 0) {
                        //---update ui---
                        if (factLayout != null && FactsActivity.this != null)
                            factLayout.setVisibility(View.VISIBLE);
                        // Picks one item at random, passing the last valid index as the upper
                        // bound.
                        final FactItem item = factItems.get(AppHelper.randomInt(0, factItems.size() - 1));
                        String factImageUrl = item.getImageUrl();
                        // A blank URL skips both the image load and the click listener, though the
                        // layout was already made visible above.
                        if (factImageUrl != null && !factImageUrl.trim().equalsIgnoreCase("")) {
                            // Several URLs may be packed into one field, separated by pipes. The
                            // pipe is escaped because split takes a regex, where "|" means
                            // alternation. For example, "a.gif|b.gif" splits into two entries and
                            // one is chosen at random.
                            if (factImageUrl.contains("|")) {
                                String[] gifUrls = factImageUrl.split("\\|");
                                factImageUrl = gifUrls[AppHelper.randomInt(0, gifUrls.length - 1)];
                            }
                            System.out.println("Fact gif size:" + factItems.size() + " :app name: " + item.getAppName() + " :url:" + factImageUrl);
                            //--show img--
                            if (factLayout != null && FactsActivity.this != null) {
                                // Both callbacks return false, so Glide still sets the drawable or
                                // error state on factImage itself. The listener only toggles the
                                // layout: shown on success, hidden on failure.
                                // DiskCacheStrategy.NONE keeps the image off the disk cache, so it
                                // is fetched again on each showing.
                                Glide.with(FactsActivity.this).load(factImageUrl).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        System.out.println("Fact gif loaded");
                                        if (factLayout != null && FactsActivity.this != null)
                                            factLayout.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        System.out.println("Fact gif load failed");
                                        if (factLayout != null && FactsActivity.this != null)
                                            factLayout.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(factImage);
                            }
                            factLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //---open link on clicking fact gif---
                                    if (AppHelper.checkNetworkOrToast(FactsActivity.this, true, null) && item != null) {
                                        // ACTION_VIEW with the link's URI lets the system choose
                                        // the app that opens it.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(item.getLinkUrl()));
                                        startActivity(intent);
                                        // The layout is hidden once its link is opened, so it is
                                        // gone when the user returns.
                                        if (factLayout != null && FactsActivity.this != null)
                                            factLayout.setVisibility(View.GONE);
                                        //--tracking--
                                        AppHelper.getInstance(FactsActivity.this).logContentSelection("Fact clicked", item.getAppName());

                                        // The database write goes to a new single-thread executor
                                        // to keep it off the main thread.
                                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveFactUsage(item);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } else {
                        if (factLayout != null && FactsActivity.this != null)
                            factLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }

    /**
     * Copies the item's id, name and link into a FactRecord and stores it locally. Any exception
     * is caught and printed, so the background thread ends quietly.
     */
    private void saveFactUsage(FactItem item) {
        //---local db save---
        if (item != null) {
            try {
                FactRecord r = new FactRecord();
                r.setAppId(item.getAppId());
                r.setAppName(item.getAppName());
                r.setLinkUrl(item.getLinkUrl());
                // The delete for this app id runs before the insert, so the new record is written
                // after what is stored under that id is removed.
                new GuideDataProvider(true).deleteCrossAppUsed(r.getAppId());
                new GuideDataProvider(true).insertCrossAppUsed(r);
                System.out.println("Fact gif used & updated db for:" + r.getAppName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
