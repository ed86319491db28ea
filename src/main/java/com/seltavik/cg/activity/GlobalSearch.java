/*
 * Searches guide entries by free text, main category and sub-category, and lists the hits in a
 * RecyclerView. A new SearchTask starts on each text change, category or sub-category pick,
 * toolbar back-arrow press or back press. When the `loading` flag shows a task is already running,
 * a "Loading data!" toast appears instead. The task reads the shared fields searchQuery,
 * selectedCategory and selectedSubCategory on a background thread and fills searchResults and
 * relatedResults. Its onPostExecute then rebuilds the adapter, fast scroller and click listener.
 * Tapping a row calls openResult, which checks the premium flags in shared preferences and opens
 * either the detail screen for the row's view type or PremiumActivity.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.ClickableAdapter;
import com.seltavik.cg.adapters.SearchAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.utils.FastScroller;

import java.util.ArrayList;

public class GlobalSearch extends NavigationDrawerActivity {
    private RecyclerView.Adapter resultAdapter;
    private RecyclerView recyclerView;
    private SearchView searchView;

    private TextView emptyText;
    private ProgressBar progressBar;
    private ArrayList<Category2> searchResults;
    private ArrayList<Category2> relatedResults;
    /**
     * Starts empty, so the first search in onCreate runs with no text; onQueryTextChange
     * overwrites it on every keystroke.
     */
    private String searchQuery = "";
    private Spinner categorySpinner;
    private Spinner subCategorySpinner;
    private LinearLayout subCategoryLayout;
    /**
     * Both filters start as "All" and hold spinner labels, which are handed unchanged to
     * searchEntities.
     */
    private String selectedCategory;
    private String selectedSubCategory;
    /**
     * False until the category spinner's first onItemSelected callback has passed, so that
     * callback does not start a second search on top of the one already started in onCreate.
     */
    private boolean categorySelectionReady;
    /**
     * True from onPreExecute until the end of onPostExecute; every trigger checks it so only one
     * task at a time writes the shared result lists.
     */
    private boolean loading = false;
    private FastScroller fastScroller;
    private Toolbar toolbar;
    /**
     * One Bundle is reused for every opened result, so keys put by an earlier tap (for example
     * intent_from_search or term_image) stay in it and go with later intents too.
     */
    private Bundle extras;
    private SharedPreferences prefs3;
    private ArrayList<Category> categories = new ArrayList<Category>();
    /**
     * Spinner labels: "All" at index 0, then one title-cased name per main category, so label i+1
     * belongs to categories.get(i).
     */
    private ArrayList<String> categoryNames = new ArrayList<String>();

    private ClickableAdapter.OnItemClickListener itemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        drawerToggleEnabled = false; //For Hide Drawer

        //To enabled toolbar
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);

        // With text in the query, the back arrow clears it and searches again instead of leaving,
        // the same as onBackPressed; with no text it leaves the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //To close SearchView
                if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                    searchView.setQuery("", false);
                    searchView.setIconified(false);
                    searchView.clearFocus();
                    if(!loading) {
                        new SearchTask().execute();
                    }else{
                        AppHelper.showToastIfNotEmpty(GlobalSearch.this,"Loading data!",0);
                    }
                } else {
                    onBackPressed();
                }
            }
        });

        setToolbarTitle("Search");

        isHomeScreen = false;

        extras = new Bundle();

        setupAdBanner();

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setQueryHint("Search");
        subCategorySpinner = (Spinner) findViewById(R.id.selectSubCat);
        subCategoryLayout = (LinearLayout) findViewById(R.id.llSubcat);
        subCategoryLayout.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.txtEmptyData);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        prefs3 = getSharedPreferences("myPref", 0);
        selectedSubCategory = "All";
        // Main categories are read synchronously on the main thread before the spinner is built.
        categories = (new GuideDataProvider()).getMainCategories(null);
        categoryNames.add("All");
        for (int i = 0; i < categories.size(); i++) {
            categoryNames.add(AppHelper.toTitleCase(categories.get(i).getName()));
        }
        categorySpinner = (Spinner) findViewById(R.id.selectCat);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(GlobalSearch.this, android.R.layout.simple_spinner_item, categoryNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySelectionReady = false;
        selectedCategory = "All";
        // No task has run yet at this point, so loading is false and the first search always
        // starts here, with empty text and both filters "All".
        if(!loading) {
            new SearchTask().execute();  //Call List View Adapter
            subCategoryLayout.setVisibility(View.INVISIBLE);
        }else{
            AppHelper.showToastIfNotEmpty(this,"Loading data!",0);
        }
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The label is stored before the readiness check, so even the skipped first
                // callback sets selectedCategory (to "All", index 0, on start-up).
                selectedCategory = categoryNames.get(arg2);
                if (categorySelectionReady) {
                    // For a specific category the search is not started here; loadSubCategories
                    // installs a sub-category listener, and that listener starts it.
                    if (!selectedCategory.equalsIgnoreCase("All")) {
                        subCategoryLayout.setVisibility(View.VISIBLE);
                        String cat = "";
                        for (int i = 0; i < categories.size(); i++) {
                            // Labels were title-cased, so the lookup ignores case to find the
                            // category again; if nothing matches, cat stays "" and
                            // loadSubCategories receives "".
                            if (selectedCategory.equalsIgnoreCase(categories.get(i).getName())) {
                                cat = categories.get(i).getCategoryId();
                                break;
                            }
                        }
                        loadSubCategories(cat);
                    } else {
                        if (!loading) {
                            new SearchTask().execute();  //Call List View Adapter
                            subCategoryLayout.setVisibility(View.INVISIBLE);
                        } else {
                            AppHelper.showToastIfNotEmpty(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Set after the first callback so that only later user selections act on the
                // spinner.
                categorySelectionReady = true;
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Both branches do the same thing, so any change, including clearing to empty text,
            // reruns the search with the new text.
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                    searchView.setIconified(false);
                    if (!loading) {
                        new SearchTask().execute();  //Call List View Adapter
                    } else {
                        AppHelper.showToastIfNotEmpty(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                    }
                } else {
                    searchView.setIconified(false);
                    if (!loading) {
                        new SearchTask().execute();  //Call List View Adapter
                    } else {
                        AppHelper.showToastIfNotEmpty(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search has already run on each change, so submit only re-applies the text
                // without submitting; returning false leaves the default SearchView handling in
                // place.
                searchView.setQuery(query, false);
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
    }

    /**
     * The first back press with text in the query clears it and shows the unfiltered list again; a
     * back press with an empty query leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
            searchView.setQuery("", false);
            searchView.setIconified(false);
            searchView.clearFocus();
            if(!loading) {
                new SearchTask().execute();
            }else{
                AppHelper.showToastIfNotEmpty(this,"Loading data!",0);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * sub categories gets loaded
     *
     * @param parentCategory
     */
    private void loadSubCategories(String parentCategory) {
        // The list is final so the listener below reads labels from the same list the spinner
        // shows; each category change installs a new adapter and listener.
        final ArrayList<String> subCategories = (new GuideDataProvider()).getCategoryValues(parentCategory);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(GlobalSearch.this,
                android.R.layout.simple_spinner_item, subCategories);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subCategorySpinner.setAdapter(spinnerAdapter);
        subCategorySpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if (!loading) {
                            // A selection made while a task is running is not stored and starts no
                            // search.
                            selectedSubCategory = subCategories.get(position);
                            new SearchTask().execute();
                        } else {
                            AppHelper.showToastIfNotEmpty(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                        }
                    }

                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }
                });
    }

    /**
     * One instance per search, since an AsyncTask runs only once. hasRelated is false for the
     * direct search and true for the related pass.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        boolean hasRelated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Runs on the main thread inside execute(), before the background work, so any trigger
            // checking loading right afterwards already sees true.
            loading = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<Category2> list = new ArrayList<>();
            ArrayList<Category> subCats = (new GuideDataProvider(true)).getRewardedVideos();
            // The direct search uses the shared provider instance; the related search below uses a
            // new provider. Both receive the same rewarded-video list.
            searchResults = GuideDataProvider.getInstance().searchEntities(searchQuery, selectedCategory, selectedSubCategory, hasRelated, subCats);
            // With 15 or fewer direct hits, related entries are appended; with 16 or more, only
            // direct hits are shown. For example, 3 hits give those 3 rows, a suggestion header
            // row, then the related rows.
            if (searchResults.size() <= 15) {
                hasRelated = true;
                relatedResults = new GuideDataProvider().searchEntities(searchQuery, selectedCategory, selectedSubCategory, hasRelated,subCats);
                Category2 suggest = new Category2();
                suggest.setTermName(getString(R.string.suggestionString));
                // Removes related rows whose term name equals a direct hit, so an entry is not
                // listed twice.
                for (int j = 0; j < searchResults.size(); j++) {
                    for (int i = 0; i < relatedResults.size(); i++) {
                        if (relatedResults.get(i).getTermName().equals(searchResults.get(j).getTermName())) {
                            relatedResults.remove(i);
                        }
                    }
                }
                if (relatedResults != null || relatedResults.size() != 0){
                    searchResults.add(suggest);
                }
                // When no related rows remain, the header is taken out again. If there are also no
                // direct hits, the same object is relabelled as a single "no data" row. For
                // example, 0 direct and 0 related hits give one row showing no_data_found.
                if (relatedResults == null || relatedResults.size() == 0) {
                    searchResults.remove(suggest);
                    if (searchResults == null || searchResults.size() == 0) {
                        suggest.setTermName(getString(R.string.no_data_found));
                        searchResults.add(suggest);
                    }
                }
                // Final order: direct hits, suggestion header, then related rows.
                searchResults.addAll(relatedResults);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // Runs on the main thread and rebuilds the adapter, fast scroller and layout manager
            // from scratch after every search.
            if (searchResults != null || searchResults.size() > 0) {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // The rows shown, which a search started later does not replace under the listener
                final ArrayList<Category2> shownResults = searchResults;
                itemClickListener = new ClickableAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        if (shownResults.get(pos).getTermName() != getString(R.string.suggestionString)) {
                            openResult(shownResults, pos);
                        }
                    }
                };
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter and the fast scroller are both given the list object filled in
                // doInBackground.
                resultAdapter = new SearchAdapter(GlobalSearch.this, searchResults, itemClickListener);
                fastScroller = (FastScroller) findViewById(R.id.fastscroller);
                fastScroller.setUp(recyclerView, searchResults);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(GlobalSearch.this);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(resultAdapter);
            }
            // Cleared only after the list is rebuilt, which lets the next trigger start a search.
            loading = false;
        }

    }

    /**
     * Picks the detail screen from the row's view type. A row that is not free and lacks the flag
     * its type needs sets isPremium false and leads to PremiumActivity instead. isPremium starts
     * true, so free rows and rows of any other view type never open the premium screen, and rows
     * of other types open nothing.
     */
    private void openResult(ArrayList<Category2> searchResults, int position) {
        boolean isPremium = true;

        // Map rows need is_premium_all or is_premium_place. For example, a paid map row with only
        // is_premium_place set opens; a paid list row with the same flag does not.
        if ("map_view".equalsIgnoreCase(
                searchResults.get(position).getViewType())) {
            if (!prefs3.getBoolean("is_premium_all", false)
                    && !prefs3.getBoolean("is_premium_place", false)
                    && !searchResults.get(position).isFree()) {
                isPremium = false;
            }
            if (isPremium) {
                Intent detailActivity = new Intent(GlobalSearch.this, MapViewDetailActivity.class);
                extras.putInt("term_id", searchResults.get(position).getTermId());
                extras.putString("term_name", searchResults.get(position).getTermName());
                extras.putString("table_name", searchResults.get(position).getTableName());
                extras.putString("catName", searchResults.get(position).getCategoryName());
                // For maintaining the category
                extras.putString("selected_subcat", searchResults.get(position).getCategoryName());
                // Only the map branch sets intent_from_search.
                extras.putBoolean("intent_from_search", true);
                detailActivity.putExtras(extras);
                startActivity(detailActivity);
            }
        } else if ("list_view".equalsIgnoreCase(
                searchResults.get(position).getViewType())) {
            // List rows unlock only with is_premium_all.
            if (!prefs3.getBoolean("is_premium_all", false)
                    && !searchResults.get(position).isFree()) {
                isPremium = false;
            }
            if (isPremium) {
                Intent detailActivity = new Intent(GlobalSearch.this, ListViewDetailActivity.class);
                extras.putInt("term_id", searchResults.get(position).getTermId());
                extras.putString("term_name", searchResults.get(position).getTermName());
                extras.putString("table_name", searchResults.get(position).getTableName());
                extras.putString("catName", searchResults.get(position).getCategoryName());
                // For maintaining the category
                extras.putString("selected_subcat", searchResults.get(position).getCategoryName());
                detailActivity.putExtras(extras);
                startActivity(detailActivity);
            }
        } else if ("food_view".equalsIgnoreCase(
                searchResults.get(position).getViewType())) {
            // Food rows need is_premium_all or is_premium_recipe.
            if (!prefs3.getBoolean("is_premium_all", false)
                    && !prefs3.getBoolean("is_premium_recipe", false)
                    && !searchResults.get(position).isFree()) {
                isPremium = false;
            }
            if (isPremium) {
                Intent detailActivity = new Intent(GlobalSearch.this, FoodDetailViewActivity.class);
                extras.putInt("term_id", searchResults.get(position).getTermId());
                extras.putString("term_name", searchResults.get(position).getTermName());
                extras.putString("table_name", searchResults.get(position).getTableName());
                extras.putString("catName", searchResults.get(position).getCategoryName());
                // For maintaining the category
                extras.putString("selected_subcat", searchResults.get(position).getCategoryName());
                detailActivity.putExtras(extras);
                startActivity(detailActivity);
            }
        } else if ("route_view".equalsIgnoreCase(searchResults.get(position).getViewType())) {
            // Route rows unlock only with is_premium_all.
            if (!prefs3.getBoolean("is_premium_all", false)
                    && !searchResults.get(position).isFree()) {
                isPremium = false;
            }
            if (isPremium) {
                // Route detail also needs the network. If this check returns false, nothing is
                // started, and since isPremium stays true the premium screen is not shown either.
                if (AppHelper.checkNetworkOrToast(
                        GlobalSearch.this, true, null)) {
                    Intent detailActivity = new Intent(
                            GlobalSearch.this,
                            RouteDetailViewActivity.class);
                    extras.putInt("term_id",
                            searchResults.get(position).getTermId());
                    extras.putString("term_name", searchResults.get(position).getTermName());
                    extras.putString("table_name", searchResults.get(position).getTableName());
                    extras.putString("catName", searchResults.get(position).getCategoryName());
                    // Only the route branch passes the term image.
                    extras.putString("term_image", searchResults.get(position).getTermImage());
                    // For maintaining the category
                    extras.putString("selected_subcat", searchResults.get(position).getCategoryName());
                    detailActivity.putExtras(extras);
                    startActivity(detailActivity);
                }
            }
        }
        // Reached only for a known view type whose row is locked for this user.
        if (!isPremium) {
            startActivity(new Intent(GlobalSearch.this, PremiumActivity.class));
        }
    }

}
