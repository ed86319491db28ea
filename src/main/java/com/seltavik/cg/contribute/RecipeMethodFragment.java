/*
 * Shows a recipe's method text, passed in the fragment arguments, in a scroll view that returns to
 * the top on each resume. For non-premium users a counter in the "myPref" preferences advances on
 * each creation. When it reaches NavigationDrawerActivity.factInterval it resets, and showFact
 * loads facts off the main thread and displays one at random as a gif through Glide. Tapping the
 * fact opens its link. markFactUsed then records the fact's app on a separate thread.
 */
package com.seltavik.cg.contribute;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.FactItem;
import com.seltavik.cg.model.FactRecord;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class RecipeMethodFragment extends Fragment
{
    int recipeId;
    private String recipeMethod;
    private TextView methodText;
    private ScrollView scrollView;
    protected SharedPreferences.Editor prefsEditor;
    /**
     * A user who has never stored the "is_premium_ad" flag is treated as non-premium and can be
     * shown facts.
     */
    private boolean premiumUser = false;
    private SharedPreferences prefs;
    private ImageView factImage;
    private RelativeLayout factLayout;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recipe_preparation_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same "myPref" file holds the premium flag and the fact
        // counter.
        this.prefs = this.getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.premiumUser = this.prefs.getBoolean("is_premium_ad", false);
        // Missing arguments fall back to id 0 and an empty method text.
        this.recipeId = this.getArguments().getInt("recipeId", 0);
        this.recipeMethod = this.getArguments().getString("recipeMethod", "");
        this.methodText = (TextView)this.getView().findViewById(R.id.tv_method);
        this.scrollView = (ScrollView)this.getView().findViewById(R.id.scrollView1);
        this.methodText.setText(this.recipeMethod + "");
        this.factLayout = (RelativeLayout)this.getView().findViewById(R.id.fact_layout);
        // The fact area stays hidden unless a fact is actually fetched, and it is hidden again if
        // its image fails to load.
        this.factLayout.setVisibility(View.GONE);
        this.factImage = (ImageView)this.getView().findViewById(R.id.fact_image);
        // Non-premium users see a fact once the counter reaches the configured interval
        if(!premiumUser) {
            // With an interval of 3, the counter goes 0 to 1, 1 to 2 and 2 to 3 on the first three
            // views. The fourth view finds 3, which is not below 3, shows a fact and resets to 0,
            // so a fact appears on every fourth view.
            if(prefs.getInt("sp_app_fact_counter", 0) < NavigationDrawerActivity.factInterval){
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0)+1).apply();
            } else {
                // If the fact layout is missing, the counter is not reset and stays at the
                // interval, so the next view tries again.
                if(factLayout!=null){
                    showFact();
                    // The reset happens at once, whether or not a fact is later found or its image
                    // loads.
                    prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the scroll until after the pending layout pass, so it lands at the top of
        // the filled content each time the fragment resumes.
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                RecipeMethodFragment.this.scrollView.smoothScrollTo(0, 0);
            }
        });
    }


    private void showFact(){
        // doInBackground runs the database query off the main thread, and onPostExecute hands the
        // result to displayFacts on the main thread, where views may be changed.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return fetchFacts((Void[])objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                displayFacts((ArrayList<FactItem>)o);
            }

            protected ArrayList<FactItem> fetchFacts(Void... voids) {
                return (new GuideDataProvider(true)).getFactfileCrossApps();
            }

            protected void displayFacts(ArrayList<FactItem> gifList) {
                super.onPostExecute(gifList);
                // A null or empty list changes nothing, so the fact area keeps the hidden state
                // set in onActivityCreated.
                if (gifList == null || gifList.size() <= 0) {
                }
                else {

                    if (RecipeMethodFragment.this == null || gifList == null || gifList.size() <= 0) {
                        if (factLayout != null) {
                            if(RecipeMethodFragment.this != null) {
                                factLayout.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        if (factLayout != null) {
                            if(RecipeMethodFragment.this != null) {
                                factLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // One fact is picked from indexes 0 through size - 1 with
                        // AppHelper.randomInt.
                        final FactItem fact = gifList.get(AppHelper.randomInt(0, gifList.size() - 1));
                        String url = fact.getImageUrl();
                        // A fact with no image url shows the fact area with nothing loaded into it
                        // and sets no click listener.
                        if (url == null || url.trim().equalsIgnoreCase("")) {

                        } else {
                            // Several gif urls may be stored separated by "|"; pick one at random
                            if (url.contains("|")) {
                                // The bar is escaped because split takes a regular expression,
                                // where a bare "|" means alternation. "a.gif|b.gif" yields two
                                // urls, and one is chosen at random.
                                String urls[] = url.split("\\|");
                                url = urls[AppHelper.randomInt(0, urls.length - 1)];
                            }
                            System.out.println("Fact gif size:" + gifList.size() + " :app name: " + fact.getAppName() + " :url:" + url);
                            if (factLayout != null) {
                                // A fragment already left has no context to load into
                                if(isAdded()) {
                                    // Disk caching is turned off for this request, so the gif is
                                    // fetched again each time a fact is shown.
                                    Glide.with(RecipeMethodFragment.this).load(url).listener(new RequestListener() {

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            // The loaded resource is cast to Drawable before being
                                            // passed on.
                                            return onGifLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                            System.out.println("Fact gif load failed");
                                            if (factLayout != null) {
                                                if(RecipeMethodFragment.this != null) {
                                                    factLayout.setVisibility(View.GONE);
                                                }
                                            }
                                            // Returning false lets Glide go on with its own
                                            // failure handling after the fact area is hidden.
                                            return false;
                                        }

                                        public boolean onGifLoaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            System.out.println("Fact gif loaded");
                                            if (factLayout != null) {
                                                if(RecipeMethodFragment.this != null) {
                                                    factLayout.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            // Returning false leaves Glide to put the drawable
                                            // into factImage itself; this callback only makes the
                                            // area visible.
                                            return false;
                                        }
                                    }).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(factImage);
                                }
                            }
                            // The listener is set even when the fragment was no longer added and
                            // no image was requested.
                            factLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a network connection the tap does nothing beyond the
                                    // toast from checkNetworkOrToast.
                                    if (AppHelper.checkNetworkOrToast(RecipeMethodFragment.this.getContext(), true, null)) {
                                        if (fact == null) {
                                        } else {
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                            webIntent.setData(Uri.parse(fact.getLinkUrl()));
                                            startActivity(webIntent);
                                            // The fact is hidden once its link is opened, so the
                                            // same fact is not tapped twice from this screen.
                                            if (factLayout != null) {
                                                if(RecipeMethodFragment.this != null) {
                                                    factLayout.setVisibility(View.GONE);
                                                }
                                            }
                                            AppHelper.getInstance(getContext()).logContentSelection("Fact clicked", fact.getAppName());
                                            // The database update runs on a new single-thread
                                            // executor so it does not block the main thread during
                                            // the click.
                                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    markFactUsed(fact);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Stores the clicked fact's app id, name and link as a FactRecord through a new
     * GuideDataProvider. A null fact writes nothing.
     */
    private void markFactUsed(FactItem fact){
        if(fact != null) {

            // Any exception is printed and swallowed, so a database error ends this background
            // task without further effect.
            try {
                FactRecord record = new FactRecord();
                record.setAppId(fact.getAppId());
                record.setAppName(fact.getAppName());
                record.setLinkUrl(fact.getLinkUrl());
                // deleteCrossAppUsed is given the same app id before insertCrossAppUsed writes the
                // new record.
                new GuideDataProvider(true).deleteCrossAppUsed(record.getAppId());
                new GuideDataProvider(true).insertCrossAppUsed(record);
                System.out.println("Fact gif used & updated db for:" + record.getAppName());
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
