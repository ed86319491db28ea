/*
 * Shows one place as a split screen: a small map with markers for places within about 10 km, above
 * the place's image, name, description and expanded field list. showPlace is the hub: it reloads
 * placeList for a term id and table, applies the lock check, fills the views and redraws markers
 * through setupMap and addPlaceMarkers, and marker taps call it again to switch places.
 * showMapPanel grows the map and showDetailPanel shrinks it, with the enabled flags of
 * mapContainer and detailLayout recording the current state for the click listeners. Favourites
 * live in the local database and, when signed in, in Firestore; feedback, login sync, directions
 * and a periodic fact banner run through AsyncTasks.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seltavik.cg.adapters.ClickableAdapter;
import com.seltavik.cg.adapters.MapInfoWindowAdapter;
import com.seltavik.cg.adapters.QuizListAdapter2;
import com.seltavik.cg.adapters.TermDetailMapAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.grid.GridCell;
import com.seltavik.cg.grid.MarkerSelector;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.FactItem;
import com.seltavik.cg.model.FactRecord;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.PlaceMarker;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.parser.DirectionsParser;
import com.seltavik.cg.utils.HeightAnimation;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uses firebaseAuth, firebaseUser, drawerToggleEnabled, showFlyer, factInterval, LOGIN_REQUEST,
 * firebaseLoggedIn, setupToolbar, setToolbarTitle, loadImage, startFirebaseLogin, getFirebaseUid
 * and showLoginPrompt without declaring them, so they come from the supertype chain; as the
 * OnMapReadyCallback it gets the map in onMapReady after onCreate requests it.
 */
public class MapViewDetailActivity extends NavigationDrawerActivity implements OnMapReadyCallback {

    /**
     * Feedback reviews for the current termId, loaded and sorted with the largest date string
     * first by FetchFavouritesTask; being static, the list is shared by every instance of this
     * activity and replaced on each fetch.
     */
    public static ArrayList<Review> favourites;
    FirebaseFirestore firestore;
    /**
     * Stays null until onMapReady runs, so code reached from onCreate, such as showPlace, must
     * check it before drawing.
     */
    private GoogleMap map;
    private ImageView detailImage, shareButton, directionsIcon, factImage, favButton;
    private RelativeLayout mapContainer, mainLayout, factLayout;
    private View detailLayout, expandableMargin;
    private LinearLayout slidingView;
    /**
     * categories is the provider's list of place categories; selectedCategories is the live marker
     * filter and starts with all of them; allCategories holds only the categories whose marker
     * icon loaded, in the same order as the marker selector's cells, so a selector position
     * indexes it directly.
     */
    private ArrayList<Category> categories, selectedCategories, allCategories;
    /**
     * placeList holds the current place at index 0, and every view and listener reads that entry;
     * nearbyPlaces is what addPlaceMarkers last drew and is searched by the marker and info-window
     * listeners; dialogPlaces backs the "Select Location" dialog opened for a marker that stands
     * for several places.
     */
    private ArrayList<Category2> placeList, nearbyPlaces, dialogPlaces;
    private TextView nameView, descView;
    /**
     * Heights in pixels derived from the display in onCreate and onConfigurationChanged; termId is
     * the place currently shown and is rewritten whenever a marker selection switches places.
     */
    private int mapHeight, screenWidth, slidingHeight, screenHeight, termId;
    private Button nearbyButton, drawRouteButton;

    private Toolbar toolbar;

    private RatingBar ratingBar;
    private ProgressBar progressBar, mapLoading;
    private SharedPreferences prefs9;
    private boolean isFavourite;
    private ClickableAdapter.OnItemClickListener itemClickListener;
    /**
     * markerFolder names the asset folder that map marker icons are read from; placeName and
     * imageName are copied from placeList when a place is shown and later passed to the nearby and
     * feedback screens.
     */
    private String placeName, shareText, imageName, markerFolder, countryName, tableName;
    private LatLng termLatLng;
    private ArrayList<LatLng> markerPoints;
    private ExpandableListView termList;

    private MapInfoWindowAdapter infoWindowAdapter;
    private ImageView createEntryButton;
    private CircleButton editButton;
    private SharedPreferences.Editor prefsEditor4;
    private MarkerSelector markerSelector;
    /**
     * For directions the first entry is the origin, the last is the destination and any entries
     * between become waypoints in buildDirectionsUrl.
     */
    private List<PlaceMarker> routePoints;
    private Bundle extras;
    private MarkerOptions startMarkerOptions;
    private String directionsUrl;
    /**
     * Filled by RouteTask with the route resampled into points about routeStepMeters apart.
     */
    private ArrayList<LatLng> routePath;
    /**
     * Document name under the user_contribution collection in the Firestore favourite paths used
     * by saveFavourite and removeFavourite.
     */
    private String collectionName = "places";
    /**
     * Set after a login sync so that FetchFavouritesTask opens the feedback screen when it
     * finishes.
     */
    private boolean reopenFeedback = false;
    /**
     * Set when the favourite button shows the login prompt, so the next onResume clears it instead
     * of opening feedback.
     */
    private boolean loginPending = false;
    private boolean isPremiumAd = false;
    /**
     * When true, showPlace retitles the toolbar with the category of the place picked from a
     * marker.
     */
    private boolean fromMarkerSelection = false;
    private String selectedLocation;
    /**
     * Spacing in metres between the points RouteTask writes into routePath.
     */
    private int routeStepMeters = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        // The user is read here, before any listener below checks whether someone is signed in.
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.firebaseUser = this.firebaseAuth.getCurrentUser();
        drawerToggleEnabled = false;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Portrait is requested, but onConfigurationChanged still recomputes sizes for any change
        // Android delivers to it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs9 = this.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor4 = this.prefs9.edit();
        // Premium users skip the fact banner, both here and in showDetailPanel.
        isPremiumAd = prefs9.getBoolean("is_premium_ad", false);
        mapLoading = findViewById(R.id.Progressbar);
        mapLoading.setVisibility(View.VISIBLE);
        fromMarkerSelection = false;
        setupAdBanner();

        mapContainer = findViewById(R.id.mapLayout);

        expandableMargin = findViewById(R.id.marginExpandableList);
        detailLayout = findViewById(R.id.detailLayout);
        mainLayout = findViewById(R.id.main_relative_layout);
        nameView = findViewById(R.id.txt_entityName);
        descView = findViewById(R.id.desc_textView);
        favButton = findViewById(R.id.iv_fav_btn);
        shareButton = findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        descView.setMovementMethod(new ScrollingMovementMethod());
        ratingBar = findViewById(R.id.userRate);
        progressBar = findViewById(R.id.userProgress);
        directionsIcon = findViewById(R.id.goto_google_map);
        // The directions icon exists only when the is_direction_api_available resource flag is
        // set; the table check further down can hide it again.
        if (!getResources().getBoolean(R.bool.is_direction_api_available)) {
            directionsIcon.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        editButton = findViewById(R.id.editButton);
        editButton.setVisibility(View.VISIBLE);
        nearbyButton = findViewById(R.id.btn_goto_map);
        nearbyButton.setVisibility(View.GONE);
        detailImage = findViewById(R.id.detailImage);

        // Fact section
        factLayout = findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = findViewById(R.id.fact_image);

        // The map arrives later in onMapReady; until then showPlace fills the text views and skips
        // drawing markers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        slidingView = findViewById(R.id.imageSlidingView);
        termList = findViewById(R.id.termDetaillist);
        createEntryButton = findViewById(R.id.createEt);
        createEntryButton.setVisibility(View.GONE);
        drawRouteButton = findViewById(R.id.drawPoly);
        this.extras = getIntent().getExtras();
        // The table_name extra is required: the toLowerCase call below and several provider
        // lookups use it directly.
        tableName = this.extras.getString("table_name");

        if (getResources().getBoolean(R.bool.is_direction_api_available)) {
            // For the "Carnival_Connoisseurs" table the directions icon stays hidden even when the
            // API flag is on.
            if (tableName.toLowerCase().equalsIgnoreCase("Carnival_Connoisseurs")) {
                directionsIcon.setVisibility(View.GONE);
            } else {
                directionsIcon.setVisibility(View.VISIBLE);
            }
        }

        // Title priority: launches from a notification, term of the day or the nearby screen use
        // catName or else the provider's display name for the table, falling back to "Details";
        // feedback launches use "From Feedback"; otherwise the first non-empty value of
        // selected_subcat, catName, then the table name is shown in title case.
        if (this.extras.getBoolean("intentFromGcm") || this.extras.getBoolean("intent_from_termofday") || this.extras.getBoolean("intentFromNearby")) {
            String fragmentName = this.extras.getString("catName", null);
            if (fragmentName == null) {
                fragmentName = GuideDataProvider.getInstance().getNameToShow(this.extras.getString("table_name"));
            }
            if (fragmentName != null && fragmentName.length() > 0) {
                setToolbarTitle(AppHelper.toTitleCase(fragmentName));
            } else {
                setToolbarTitle("Details");
            }
        } else if (this.extras.getBoolean("intentFromUserFeedback")) {
            setToolbarTitle("From Feedback");
        } else if (this.extras.getString("selected_subcat") != null && this.extras.getString("selected_subcat").length() > 0) {
            setToolbarTitle(AppHelper.toTitleCase(this.extras.getString("selected_subcat")));
        } else if (this.extras.getString("catName") != null && this.extras.getString("catName").length() > 0) {
            setToolbarTitle(AppHelper.toTitleCase(this.extras.getString("catName")));
        } else {
            setToolbarTitle(AppHelper.toTitleCase(tableName));
        }

        showFlyer = false;
        Display display;
        // Before API 13 the deprecated getHeight and getWidth are the only way to read the size;
        // from then on getSize fills a Point.
        if (Build.VERSION.SDK_INT < 13) {
            WindowManager wm = getWindowManager();
            screenHeight = 0;
            screenWidth = 0;
            display = wm.getDefaultDisplay();
            screenHeight = display.getHeight();
            screenWidth = display.getWidth();
        } else {
            Point size = new Point();
            WindowManager wm = getWindowManager();
            screenHeight = 0;
            screenWidth = 0;
            display = wm.getDefaultDisplay();
            display.getSize(size);
            screenHeight = size.y;
            screenWidth = size.x;
        }

        // A tenth of the height is removed, then the map gets a 1/3.75 share and the image strip a
        // 1/4.4 share; for a 1920 px screen this gives 1728, mapHeight 460 and slidingHeight 392,
        // after truncation toward zero.
        screenHeight -= (screenHeight / 10);
        mapHeight = (int) (((double) screenHeight) / 3.75);

        slidingHeight = (int) (((double) screenHeight) / 4.4);

        markerPoints = new ArrayList<>();

        mapContainer.getLayoutParams().height = mapHeight;
        // -1 is MATCH_PARENT, so the detail panel takes all the remaining space.
        detailLayout.getLayoutParams().height = -1;
        slidingView.getLayoutParams().height = slidingHeight;

        this.routePoints = new ArrayList<>();
        // A disabled detailLayout means the map is in its small state; showMapPanel enables it and
        // showDetailPanel disables it again, and the map click listeners read this flag.
        detailLayout.setEnabled(false);
        nameView.setEnabled(false);
        descView.setClickable(false);
        categories = GuideDataProvider.getInstance().getPlaceCategories();

        selectedCategories = new ArrayList<>();
        allCategories = new ArrayList<>();
        // Every category starts selected, so the first drawing shows all kinds of nearby markers
        // and the selector shows a tick on each.
        for (int i = 0; i < categories.size(); i++) {
            selectedCategories.add(categories.get(i));
        }

        // The folder is chosen from the stored screenWidth preference: 360 to 399 uses markers360,
        // 400 to 599 uses markers410, and anything else, including a missing value read as 0, uses
        // markers; for example 411 picks markers410.
        markerFolder = "markers";
        if (this.prefs9.getInt("screenWidth", 0) >= 360 && this.prefs9.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (this.prefs9.getInt("screenWidth", 0) >= 400 && this.prefs9.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }

        this.termId = this.extras.getInt("term_id");
        // placeList is read here and again at the start of showPlace, which is the load that the
        // views use.
        this.placeList = GuideDataProvider.getInstance().getPlaceDetails(this.termId, tableName);
        showPlace(this.termId, this.extras.getString("table_name"));

        // Must run after the category lists are built, because it fills allCategories and ticks
        // each category.
        setupMarkerSelector();

        detailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDetailPanel();
            }
        });

        // Facts (auto refresh)
        if (!isPremiumAd) {
            // The counter rises by one on each call while below factInterval and a fact is shown
            // only once it reaches it, then reset to 0; with factInterval 3 the counter goes 0 to
            // 1, 1 to 2, 2 to 3, and the fourth call shows a fact.
            if (prefs9.getInt("sp_app_fact_counter", 0) < factInterval) {
                System.out.println("Fact interval below");
                prefsEditor4.putInt("sp_app_fact_counter", prefs9.getInt("sp_app_fact_counter", 0) + 1).apply();
            } else {
                if (factLayout != null) {
                    loadFact();
                    prefsEditor4.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A signed-out user is sent to login only when a network is present; loginPending
                // is cleared so that onResume can open feedback once firebaseLoggedIn is set after
                // the login.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    boolean isLoggedIn = AppHelper.checkNetworkOrToast(MapViewDetailActivity.this, true, getResources().getString(R.string.internet_connection_to_login));
                    if (isLoggedIn) {
                        loginPending = false;
                        startFirebaseLogin();
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openFeedback();
                }
            }
        });

        nearbyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the current place's name, position and the selected categories on to
                // NearByActivity.
                if (AppHelper.checkNetworkOrToast(MapViewDetailActivity.this, true, null)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("term_name", placeName);
                    bundle.putParcelable("term_lat_lng", termLatLng);
                    bundle.putParcelableArrayList("intent_selected_category_list", selectedCategories);
                    Intent intent = new Intent(MapViewDetailActivity.this, NearByActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPanel();
            }
        });
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPanel();
            }
        });
        drawRouteButton.setVisibility(View.GONE);
        drawRouteButton.setEnabled(false);
        drawRouteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The directions URL uses the first and last routePoints as the ends;
                // DirectionsTask downloads the JSON and hands it to RouteTask, which draws the
                // line.
                if (routePoints != null && routePoints.size() > 0) {
                    LatLng startPoint = routePoints.get(0).getLatLng();
                    LatLng endPoint = routePoints.get(routePoints.size() - 1).getLatLng();
                    directionsUrl = buildDirectionsUrl(startPoint, endPoint);
                    new DirectionsTask().execute(directionsUrl);
                }
            }
        });
        this.createEntryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the category selector next to the tapped button; its toggles redraw the
                // markers.
                markerSelector.show(v);
            }
        });
        directionsIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppHelper.checkNetworkOrToast(MapViewDetailActivity.this, true, null)) {
                    try {
                        String string_url = "";
                        // The maps query is the place name, then the city when it is not null,
                        // then the countryName string resource, joined with commas.
                        if (placeList.get(0).getCity() != null) {
                            string_url = "http://maps.google.com/maps?q="
                                    + placeList.get(0).getName() + ", "
                                    + placeList.get(0).getCity() + ", "
                                    + getResources().getString(R.string.countryName);

                        } else {
                            string_url = "http://maps.google.com/maps?q="
                                    + placeList.get(0).getName() + ", "
                                    + getResources().getString(R.string.countryName);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(string_url));
                        // Targets the Google Maps app's activity directly; if it is not installed,
                        // startActivity throws ActivityNotFoundException and the store page for
                        // the app is opened instead when online.
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (AppHelper.isNetworkConnected(getApplicationContext())) {
                            String pkgName = getPackageName();
                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                            } catch (ActivityNotFoundException anf) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                            }
                        } else {
                            // Offline, this call shows the no-connection toast.
                            AppHelper.checkNetworkOrToast(MapViewDetailActivity.this, true, null);
                        }
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    // Facts (auto refresh)
    private void loadFact() {
        // Fetches cross-app facts off the main thread and shows one on the main thread; an empty
        // or null list hides the banner.
        new AsyncTask<Void, Void, ArrayList<FactItem>>() {
            @Override
            protected ArrayList<FactItem> doInBackground(Void... voids) {

                ArrayList<FactItem> facts = fetchFacts();

                return facts;
            }

            @Override
            public void onPostExecute(ArrayList<FactItem> facts) {
                showFacts(facts);
            }

            protected ArrayList<FactItem> fetchFacts() {
                GuideDataProvider provider = new GuideDataProvider(true);
                ArrayList<FactItem> facts = provider.getFactfileCrossApps();
                return facts;
            }

            protected void showFacts(ArrayList<FactItem> facts) {
                super.onPostExecute(facts);
                if (facts != null && facts.size() > 0) {
                    if (MapViewDetailActivity.this != null && facts != null && facts.size() > 0) {

                        if (factLayout != null) {
                            if (MapViewDetailActivity.this != null) {
                                factLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // Picks a random fact from index 0 to size - 1.
                        FactItem selectedFact = facts.get(AppHelper.randomInt(0, facts.size() - 1));
                        String factUrl = selectedFact.getImageUrl();

                        if (factUrl != null && !factUrl.trim().equalsIgnoreCase("")) {

                            // multiple urls are separated by '|', pick one at random
                            if (factUrl.contains("|")) {
                                String[] urlList = factUrl.split("\\|");    // note that you have to escape the '|' which is a special character
                                // For an image value of "a|b|c" the split yields three entries and
                                // one of them is picked at random.
                                factUrl = urlList[AppHelper.randomInt(0, urlList.length - 1)];
                            }
                            System.out.println("Fact gif size:" + facts.size() + " :app name: " + selectedFact.getAppName() + " :url:" + factUrl);
                            if (factLayout != null && MapViewDetailActivity.this != null) {
                                Glide
                                        .with(MapViewDetailActivity.this)
                                        .load(factUrl)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                System.out.println("Fact gif load failed");
                                                if (factLayout != null && MapViewDetailActivity.this != null) {
                                                    factLayout.setVisibility(View.GONE);
                                                }
                                                // Returning false lets Glide go on with its normal
                                                // handling of the target after the banner is hidden.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                System.out.println("Fact gif loaded");
                                                if (factLayout != null && MapViewDetailActivity.this != null) {
                                                    factLayout.setVisibility(View.VISIBLE);
                                                }
                                                return false;
                                            }
                                        })
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .into(factImage);

                            }

                            // The click opens the fact's link, hides the banner, logs the
                            // selection and records the use on a new single-thread executor so the
                            // database write stays off the main thread.
                            factLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //check for active internet connection and open the intent
                                    if (AppHelper.checkNetworkOrToast(MapViewDetailActivity.this, true, null)) {
                                        if (selectedFact != null) {

                                            Intent fact = new Intent(Intent.ACTION_VIEW);
                                            fact.setData(Uri.parse(selectedFact.getLinkUrl()));
                                            startActivity(fact);

                                            //close the fact window
                                            if (factLayout != null && MapViewDetailActivity.this != null) {
                                                factLayout.setVisibility(View.GONE);
                                            }

                                            AppHelper.getInstance(MapViewDetailActivity.this).logContentSelection("Fact clicked", selectedFact.getAppName());
                                            // record the fact usage in the background
                                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    recordFactUsage(selectedFact);
                                                }
                                            });
                                        }
                                    }

                                }
                            });

                        }
                    } else {
                        if (factLayout != null) {
                            if (MapViewDetailActivity.this != null) {
                                factLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        }.execute();
    }

    /**
     * Copies the fact's app id, name and link into a FactRecord, deletes stored usage by that app
     * id and then inserts the record; any failure is printed and swallowed.
     */
    private void recordFactUsage(FactItem selectedFact) {
        if (selectedFact != null) {
            try {
                FactRecord factRecord = new FactRecord();
                factRecord.setAppId(selectedFact.getAppId());
                factRecord.setAppName(selectedFact.getAppName());
                factRecord.setLinkUrl(selectedFact.getLinkUrl());
                new GuideDataProvider(true).deleteCrossAppUsed(factRecord.getAppId());
                new GuideDataProvider(true).insertCrossAppUsed(factRecord);
                System.out.println("Fact gif used & updated db for:" + factRecord.getAppName());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setupMap is guarded so a failure there still lets the scroll, padding and
        // loading-indicator steps below run.
        map = googleMap;
        try {
            setupMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scrolling stays off while the map is small; showMapPanel turns it on and showDetailPanel
        // turns it off again.
        map.getUiSettings().setScrollGesturesEnabled(false);
        // Padding of 230 px at the top moves the map's controls and camera centre below whatever
        // overlays that area.
        map.setPadding(10, 230, 0, 0);
        mapLoading.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate, from marker and info-window selections and from
     * onConfigurationChanged; each call reloads the place, writes the country into extras, decides
     * locking, and either shows the lock dialog or refills every view and redraws the map.
     */
    private void showPlace(int termId, String tableName) {
        int hasVideoAccess;
        boolean termFound;
        this.placeList = GuideDataProvider.getInstance().getPlaceDetails(termId, tableName);
        countryName = GuideDataProvider.getInstance().getEntityCountry(termId, tableName);
        extras.putString("intentCountryName", countryName);

        long timeInMillis = System.currentTimeMillis();
        String lastSavedTime = null;
        Long time = 0L;
        lastSavedTime = new GuideDataProvider(true).getRewardedVideoDate(tableName);
        System.out.println("Current time video: " + timeInMillis + ":" + lastSavedTime);
        // The stored value is a millisecond time; access lasts one hour after it, so a saved
        // 1000000 allows access while the current time is at most 4600000. A value that does not
        // parse counts as no access.
        if (lastSavedTime != null) {
            try {
                time = Long.parseLong(lastSavedTime);
                time = time + 3600000;  // added 1 hr (1hr*60min*60sec*1000)
                if (timeInMillis <= time) {
                    hasVideoAccess = 1;
                } else {
                    hasVideoAccess = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                hasVideoAccess = 0;
            }
        } else {
            hasVideoAccess = 0;
        }

        // locked unless unlocked by a recent rewarded video, free, premium or opened from favourites/feedback
        if (hasVideoAccess == 0 && !((Category2) this.placeList.get(0)).isFree() && !this.prefs9.getBoolean("is_premium_all", false)
                && !this.prefs9.getBoolean("is_premium_place", false) && !this.extras.getBoolean("fromfavorites", false)
                && !this.extras.getBoolean("intentFromUserFeedback", false)) {
            termFound = true;
        } else {
            // Clearing the feedback flag means only the first place shown from feedback is
            // unlocked by it; places picked later from markers go through the normal check.
            this.extras.putBoolean("intentFromUserFeedback", false);
            termFound = false;
        }

        if (termFound) {
            TextView title = new TextView(this);
            title.setText("Locked!");
            title.setBackgroundColor(getResources().getColor(R.color.title_bg));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20.0f);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can only be closed with its buttons; in the locked case the views keep
            // the previous content while placeList already holds the locked place.
            builder.setCancelable(false).setCustomTitle(title).setMessage(R.string.premiumTermMessage).setPositiveButton("BePro", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(MapViewDetailActivity.this, PremiumActivity.class);
                    MapViewDetailActivity.this.startActivity(intent);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // After show(), the dialog's standard positive and negative buttons keep the case of
            // their labels, and the message text is centred.
            AlertDialog alertDialog = builder.show();
            ((Button) alertDialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
            ((Button) alertDialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
            ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            alertDialog.show();
        } else {
            System.out.println(this.fromMarkerSelection);
            if (this.fromMarkerSelection) {
                if (this.selectedLocation != null) {
                    setToolbarTitle(AppHelper.toTitleCase(this.selectedLocation));
                } else {
                    setToolbarTitle(extras.getString("catName"));
                }
            }
            // The heart icon reflects the local favourites table for the place just loaded.
            if (new GuideDataProvider(true).isFavorite(termId, tableName)) {
                this.isFavourite = true;
            } else {
                this.isFavourite = false;
            }
            if (this.isFavourite) {
                favButton.setImageResource(R.drawable.edubank_red);
            } else {
                favButton.setImageResource(R.drawable.edubank_grsy);
            }

            // Each click re-reads the local table, so the toggle follows the stored state and not
            // the isFavourite field. Removal deletes locally and, when signed in, in Firestore;
            // adding goes through saveFavourite when signed in, otherwise it stores locally with a
            // sync value of 0.
            favButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (new GuideDataProvider(true).isFavorite(placeList.get(0).getId(), placeList.get(0).getTableName())) {
                        loginPending = false;
                        new GuideDataProvider(true).removeFavorite(placeList.get(0).getId(), placeList.get(0).getTableName());
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            removeFavourite(placeList.get(0));
                        }

                        favButton.setImageResource(R.drawable.edubank_grsy);
                    } else {
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            saveFavourite(placeList.get(0));
                        } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                            // The login prompt is offered at most once, tracked by a preference;
                            // loginPending stops the following onResume from opening feedback.
                            if (!prefs9.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                                loginPending = true;
                                showLoginPrompt(MapViewDetailActivity.this);
                                prefsEditor4.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                            }

                            new GuideDataProvider(true)
                                    .addFavorite(placeList.get(0).getId(),
                                            placeList.get(0).getName(),
                                            placeList.get(0).getImageName(),
                                            placeList.get(0).getTableName(),
                                            GuideDataProvider.getInstance().getNameToShowLike(placeList.get(0).getTableName()), "map_view".toLowerCase(), 0);
                        }
                        favButton.setImageResource(R.drawable.edubank_red);
                        {
                            // Counts favourites for the rating prompt; the count goes back to 0
                            // once it reaches 6 and a day has passed since the stored launch time,
                            // so 5 becomes 6 and then 0 after a day, while before a day it keeps
                            // growing.
                            int totalFav = prefs9.getInt("appirater_fav_count", 0);
                            totalFav = totalFav + 1;
                            prefsEditor4.putInt("appirater_fav_count", totalFav);

                            long launch_date = prefs9.getLong("appirater_launch_date", 0);
                            // 1000 * 60 * 60 * 24 is 86400000 ms, which fits in an int.
                            if (totalFav >= 6 && System.currentTimeMillis() >= launch_date + 1000 * 60 * 60 * 24) {
                                prefsEditor4.putInt("appirater_fav_count", 0);
                            }

                            prefsEditor4.apply();
                        }
                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (AppHelper.isNetworkConnected(getApplicationContext())) {
                        // The subject is the value of the first field titled "description" in any
                        // case, or empty when no field has that title; the body is the app's store
                        // link.
                        shareText = "";
                        for (int i = 0; i < placeList.get(0).getFieldTitles().size(); i++) {
                            if (placeList.get(0).getFieldTitles().get(i).equalsIgnoreCase("description")) {
                                shareText = placeList.get(0).getFieldValues().get(i);
                                break;
                            }
                        }
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.capetown");
                        startActivity(Intent.createChooser(sharingIntent, "Share the app using"));
                    } else {
                        AppHelper.checkNetworkOrToast(MapViewDetailActivity.this, true, null);
                    }
                }
            });
            // The image file path is the cache directory, a location part from resources, and the
            // image name.
            String imageFilePath = AppState.cachePath + getString(R.string.imageSaveLocationPart) + this.placeList.get(0).getImageName();
            loadImage(this, this.detailImage, this.placeList.get(0).getImageName(), imageFilePath, true);

            this.placeName = this.placeList.get(0).getName();
            this.imageName = this.placeList.get(0).getImageName();
            this.termLatLng = this.placeList.get(0).getLatLng();
            if (this.nameView == null) {
                this.nameView.setText(this.placeName);
            } else {
                this.nameView.setText(this.placeName);
            }
            this.descView.setText(this.placeList.get(0).getDescription());
            this.descView.scrollTo(0, 0);
            // The adapter gets the field titles, types and values in parallel lists; group clicks
            // return true so groups cannot collapse, and every group is expanded below.
            TermDetailMapAdapter adapter = new TermDetailMapAdapter(this, this.placeList.get(0).getFieldTitles(), this.placeList.get(0).getFieldTypes(), this.placeList.get(0).getFieldValues(), tableName, extras);
            adapter.notifyDataSetChanged();
            this.termList.setAdapter(adapter);
            this.termList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });
            this.termList.setSelection(0);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                this.termList.expandGroup(i);
            }
            // When the map already exists it is redrawn for the new place; otherwise onMapReady
            // will draw it.
            if (this.map != null) {
                setupMap();
            }
        }
        // Feedback is refreshed only when online, with no toast when offline.
        if (AppHelper.checkNetworkOrToast(this, false, null)) {
            new FetchFavouritesTask().execute();
        }
    }

    /**
     * The place is stored locally first, so it stays a favourite when Firestore fails; on success
     * the local row is marked synced.
     */
    private void saveFavourite(Category2 selectedPlace) {
        new GuideDataProvider(true)
                .addFavorite(placeList.get(0).getId(),
                        placeList.get(0).getName(),
                        placeList.get(0).getImageName(),
                        placeList.get(0).getTableName(),
                        GuideDataProvider.getInstance().getNameToShowLike(placeList.get(0).getTableName()), "map_view".toLowerCase(), 0);
        String userID = getFirebaseUid();
        if (userID != null) {
            if (this.firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String userCollection = "app_id_" + "622" + "_" + userID;
            // Document id is the lower-cased table name, an underscore and the id; table "Museums"
            // with id 12 gives "museums_12", and removeFavourite builds the same id.
            String favouriteId = selectedPlace.getTableName().toLowerCase() + "_" + selectedPlace.getId();
            Map<String, Object> entry = new FavouriteEntry(selectedPlace.getId(),
                    selectedPlace.getName().toLowerCase(),
                    selectedPlace.getTableName().toLowerCase(),
                    selectedPlace.getImageName(),
                    "622",
                    "Cape Town")
                    .toMap();
            // The listeners are registered with the activity, so the Tasks API removes them when
            // the activity stops.
            this.firestore.collection("user_contribution").document(this.collectionName).collection("user_collection").document(userID).collection("favourite_collection").document(favouriteId).set(entry)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                                new GuideDataProvider(true).markFavoriteSynced(placeList.get(0).getId(), placeList.get(0).getTableName());
                                Log.d("Firestore", "Added in edubank");
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error adding in edubank", e);
                        }
                    });
        }
    }

    /**
     * Deletes the same Firestore document that saveFavourite writes and greys the heart on
     * success; the local row is removed by the caller.
     */
    private void removeFavourite(Category2 selectedPlace) {
        String userID = getFirebaseUid();
        if (userID != null) {

            String userCollection = "app_id_" + "622" + "_" + userID;
            if (this.firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String favouriteId = selectedPlace.getTableName().toLowerCase() + "_" + selectedPlace.getId();

            this.firestore.collection("user_contribution").document(this.collectionName).collection("user_collection").document(userID).collection("favourite_collection").document(favouriteId).delete()
                    .addOnSuccessListener(this, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object object) {
                            onDeleted((Void) object);
                        }

                        public void onDeleted(Void aVoid) {
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error deleting ", e);
                        }
                    });

        }

    }

    /**
     * Clears everything on the map, then adds markers 10 ms later through the main-thread Handler,
     * and sets the click listeners that either grow the map or switch places.
     */
    private void setupMap() {
        this.map.setBuildingsEnabled(true);
        this.map.setIndoorEnabled(false);
        this.map.setTrafficEnabled(false);

        this.map.clear();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                addPlaceMarkers(true);
            }
        }, 10);
        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {
                // Only a small map, with mapContainer enabled, grows on a tap; once it is large
                // the container is disabled and taps do nothing here.
                if (mapContainer.isEnabled()) {
                    showMapPanel();
                }
            }
        });
        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // A marker tap on the small map just grows it; on the large map the tapped marker
                // is matched to nearbyPlaces by exact latitude and longitude.
                if (!detailLayout.isEnabled()) {
                    showMapPanel();
                } else {
                    for (int i = 0; i < nearbyPlaces.size(); i++) {
                        if (marker.getPosition().latitude == nearbyPlaces.get(i).getLatitude() && marker.getPosition().longitude == nearbyPlaces.get(i).getLongitude().doubleValue()) {
                            if (nearbyPlaces.get(i).getPlaceCount() > 1) {
                                itemClickListener = new ClickableAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        fromMarkerSelection = true;
                                        selectedLocation = "";
                                        selectedLocation = GuideDataProvider.getInstance().getCategoryOfEntity(dialogPlaces.get(position).getId(), dialogPlaces.get(position).getTableName());
                                        termId = dialogPlaces.get(position).getId();
                                        showPlace(termId, dialogPlaces.get(position).getTableName());
                                    }
                                };
                                ArrayList<Category> currentCategory = new ArrayList<>();
                                // With no category selected, only the current place's table is
                                // searched for entities at that spot.
                                if (selectedCategories.size() == 0) {
                                    currentCategory.add(new Category("", placeList.get(0).getTableName()));
                                    dialogPlaces = GuideDataProvider.getInstance().getEntitiesAtLocation(nearbyPlaces.get(i), currentCategory);
                                } else {
                                    dialogPlaces = GuideDataProvider.getInstance().getEntitiesAtLocation(nearbyPlaces.get(i), selectedCategories);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapViewDetailActivity.this);
                                TextView title = new TextView(MapViewDetailActivity.this);
                                title.setText("Select Location");// in short we could use setTitle() method
                                title.setPadding(10, 10, 10, 10);
                                title.setGravity(Gravity.CENTER);
                                title.setBackgroundColor(getResources().getColor(R.color.title_bg));
                                title.setTextColor(Color.WHITE);
                                title.setTextSize(20);

                                QuizListAdapter2 quizListAdapter = new QuizListAdapter2(MapViewDetailActivity.this, dialogPlaces, placeName, markerFolder);
                                builder.setCancelable(true).setCustomTitle(title).setAdapter(quizListAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fromMarkerSelection = true;
                                        selectedLocation = "";
                                        // Choosing an entry retitles with its category and
                                        // switches to it through showPlace.
                                        selectedLocation = GuideDataProvider.getInstance().getCategoryOfEntity(dialogPlaces.get(which).getId(), dialogPlaces.get(which).getTableName());
                                        termId = dialogPlaces.get(which).getId();
                                        showPlace(termId, dialogPlaces.get(which).getTableName());
                                    }
                                }).show();
                            } else {
                                infoWindowAdapter = new MapInfoWindowAdapter(MapViewDetailActivity.this);
                                map.setInfoWindowAdapter(infoWindowAdapter);
                                marker.showInfoWindow();
                            }
                        }
                    }
                }
                // Returning true consumes the tap, so the map does not move the camera or open an
                // info window on its own.
                return true;
            }
        });
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {
                for (int i = 0; i < nearbyPlaces.size(); i++) {
                    // An info window belongs to the first nearby place within 1 metre of its
                    // marker, measured by SphericalUtil in metres; the loop returns after
                    // switching to it.
                    if (SphericalUtil.computeDistanceBetween(marker.getPosition(), nearbyPlaces.get(i).getLatLng()) < 1.0d) {
                        fromMarkerSelection = true;
                        selectedLocation = "";
                        selectedLocation = GuideDataProvider.getInstance().getCategoryOfEntity(nearbyPlaces.get(i).getId(), nearbyPlaces.get(i).getTableName());
                        termId = nearbyPlaces.get(i).getId();
                        showPlace(termId, nearbyPlaces.get(i).getTableName());
                        return;
                    }
                }
            }
        });
    }

    /**
     * Adds one cell per category whose marker asset opens; categories that throw are skipped and
     * left out of allCategories, keeping selector positions and allCategories aligned.
     */
    private void setupMarkerSelector() {
        this.markerSelector = new MarkerSelector(this, 1);
        for (int i = 0; i < categories.size(); i++) {
            try {
                Drawable drawable = Drawable.createFromStream(getAssets().open("markers/" + categories.get(i).getTableName() + "Marker.png"), null);
                this.markerSelector.addItem(new GridCell(1, categories.get(i).getName(), drawable));
                allCategories.add(categories.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each cell starts ticked, matching selectedCategories, which starts with every category.
        for (int i = 0; i < categories.size(); i++) {
            View view = this.markerSelector.getItemView(i);
            ((ImageView) view.findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
        }
        this.markerSelector.setOnMarkerSelectListener(new MarkerSelector.OnMarkerSelectListener() {
            @Override
            public void onMarkerSelected(MarkerSelector markerSelector, int position, int id) {
                System.out.println("on item click " + position);
                markerSelector.selectItem(position);
                boolean isNotFound;
                if (selectedCategories.size() > 0) {
                    isNotFound = false;
                    int j;
                    for (j = 0; j < selectedCategories.size(); j++) {
                        // A tap removes a selected category matching by table name and clears its
                        // tick; if none matched, the category is added and ticked. The markers are
                        // then redrawn without moving the camera setup again.
                        if (selectedCategories.get(j).getTableName().equalsIgnoreCase(allCategories.get(position).getTableName())) {
                            selectedCategories.remove(j);
                            ((ImageView) markerSelector.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(0);
                            isNotFound = true;
                        }
                    }
                    if (!isNotFound) {
                        selectedCategories.add(allCategories.get(position));
                        ((ImageView) markerSelector.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                    }
                } else {
                    selectedCategories.add(allCategories.get(position));
                    ((ImageView) markerSelector.getItemView(position).findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                }
                map.clear();
                addPlaceMarkers(true);
            }
        }, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display;
        if (Build.VERSION.SDK_INT < 13) {
            WindowManager wm = getWindowManager();
            this.screenHeight = 0;
            this.screenWidth = 0;
            display = wm.getDefaultDisplay();
            this.screenHeight = display.getHeight();
            this.screenWidth = display.getWidth();
        } else {
            Point size = new Point();
            WindowManager wm = getWindowManager();
            this.screenHeight = 0;
            this.screenWidth = 0;
            display = wm.getDefaultDisplay();
            display.getSize(size);
            this.screenHeight = size.y;
            this.screenWidth = size.x;
        }
        this.mapHeight = (int) (((double) this.screenHeight) / 3.5d);
        int detailHeight = this.screenHeight - this.mapHeight;
        this.slidingHeight = (int) (((double) this.screenHeight) / 4.4d);

        this.mapContainer.getLayoutParams().height = this.mapHeight;
        this.detailLayout.getLayoutParams().height = detailHeight;
        this.slidingView.getLayoutParams().height = this.slidingHeight;

        // When the map is large, the container and strip take the large heights, screenHeight -
        // mapHeight and screenHeight - slidingHeight.
        if (this.detailLayout.isEnabled()) {
            this.mapContainer.getLayoutParams().height = this.screenHeight - this.mapHeight;
            this.slidingView.getLayoutParams().height = this.screenHeight - this.slidingHeight;
        }
        // Reloads the current place so the views are refilled after the change.
        showPlace(termId, extras.getString("table_name"));
    }

    /**
     * Grows the map from mapHeight toward screenHeight - mapHeight over 800 ms, for example from
     * 460 to 1268 px on a 1728 px height. It then swaps the enabled flags, so map taps stop and
     * detail taps shrink it again.
     */
    private void showMapPanel() {
        this.map.getUiSettings().setScrollGesturesEnabled(true);
        Animation mapResizeAnimation = new HeightAnimation(this.mapContainer, 0.0f, (float) this.mapHeight, 0.0f, (float) (this.screenHeight - this.mapHeight), true);
        mapResizeAnimation.setDuration(800);
        mapResizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When growing ends, the category button appears, and the nearby button appears
                // only if the directions API flag is set.
                createEntryButton.setVisibility(View.VISIBLE);
                if (!getResources().getBoolean(R.bool.is_direction_api_available)) {
                    nearbyButton.setVisibility(View.GONE);
                } else {
                    nearbyButton.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                editButton.setVisibility(View.GONE);
                factLayout.setVisibility(View.GONE);
            }
        });


        this.mapContainer.startAnimation(mapResizeAnimation);
        this.mapContainer.setEnabled(false);
        this.detailLayout.setEnabled(true);
        this.nameView.setEnabled(true);
        this.descView.setClickable(true);

        Animation slidingResizeAnimation = new HeightAnimation(this.slidingView, 0.0f, (float) this.slidingHeight, 0.0f, (float) (this.screenHeight - this.slidingHeight), true);
        slidingResizeAnimation.setDuration(800);
        this.slidingView.startAnimation(slidingResizeAnimation);
        Animation expandableMarginAnimation = new HeightAnimation(this.expandableMargin, 0.0f, 0.0f, 0.0f, 100.0f, true);
        slidingResizeAnimation.setDuration(900);
        this.expandableMargin.startAnimation(expandableMarginAnimation);
    }

    /**
     * Does nothing unless the map is large; it reverses showMapPanel's heights and flags, shows
     * the edit button when done, and may show a fact using the same counter as onCreate.
     */
    private void showDetailPanel() {
        if (this.detailLayout.isEnabled()) {
            this.map.getUiSettings().setScrollGesturesEnabled(false);
            Animation mapResizeAnimation = new HeightAnimation(this.mapContainer, 0.0f, (float) (this.screenHeight - this.mapHeight), 0.0f, (float) this.mapHeight, false);
            mapResizeAnimation.setDuration(800);
            mapResizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    editButton.setVisibility(View.VISIBLE);
                    // Facts (auto refresh)
                    if (!isPremiumAd) {
                        if (prefs9.getInt("sp_app_fact_counter", 0) < factInterval) {
                            System.out.println("Fact interval below");
                            prefsEditor4.putInt("sp_app_fact_counter", prefs9.getInt("sp_app_fact_counter", 0) + 1).apply();
                        } else {
                            if (factLayout != null) {
                                if (MapViewDetailActivity.this != null) {
                                    loadFact();
                                    prefsEditor4.putInt("sp_app_fact_counter", 0).apply();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    createEntryButton.setVisibility(View.GONE);
                    nearbyButton.setVisibility(View.GONE);

                }
            });

            this.mapContainer.startAnimation(mapResizeAnimation);
            this.mapContainer.setEnabled(true);
            this.detailLayout.setEnabled(false);
            this.nameView.setEnabled(false);
            this.descView.setClickable(false);

            Animation slidingResizeAnimation = new HeightAnimation(this.slidingView, 0.0f, (float) (this.screenHeight - this.slidingHeight), 0.0f, (float) this.slidingHeight, true);
            slidingResizeAnimation.setDuration(800);
            this.slidingView.startAnimation(slidingResizeAnimation);
            Animation expandableMarginAnimation = new HeightAnimation(this.expandableMargin, 0.0f, 0.0f, 0.0f, 0.0f, false);
            slidingResizeAnimation.setDuration(900);
            this.expandableMargin.startAnimation(expandableMarginAnimation);
        }
    }

    /**
     * Wraps a LatLng in a Location so distanceTo can give metres; the provider string is only a
     * label.
     */
    private Location toLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Downloads a URL as text, joining lines without newlines, which is enough for JSON; the
     * logged URL has any key parameter value masked. Exceptions while connecting or reading are
     * printed and leave the empty string.
     */
    private String fetchUrl(String strUrl) throws IOException {
        System.out.println("string url " + String.valueOf(strUrl).replaceAll("key=[^&]*", "key=***"));
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Waypoints come from routePoints entries 1 to size - 2, each followed by a pipe; with four
     * points the string is "waypoints=lat1,lng1|lat2,lng2|", and with two points it is empty. The
     * logged URL leaves out the key parameter.
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false&";
        String waypoints = "";
        for (int i = 1; i < this.routePoints.size() - 1; i++) {
            LatLng point = new LatLng(((PlaceMarker) this.routePoints.get(i)).getLatitude(), ((PlaceMarker) this.routePoints.get(i)).getLongitude());
            if (i == 1) {
                waypoints = "waypoints=";
            }
            waypoints = waypoints + point.latitude + "," + point.longitude + "|";
        }
        String parameters = str_origin + "&" + str_dest + "&" + sensor + waypoints;
        String output = "&key=" + getResources().getString(R.string.androidServerKey);
        String url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters + output;
        System.out.println("string return url " + "https://maps.googleapis.com/maps/api/directions/json?" + parameters);
        return url;
    }

    /**
     * Draws markers for the current place and for entities of the selected categories within a box
     * reaching 10 km north, south, east and west. Places at the current place's exact position get
     * current-place icons and the camera, and places holding more than one entity get the
     * multiple-marker icon.
     */
    public void addPlaceMarkers(boolean moveCamera) {

        LatLng currentLatLng = new LatLng(this.placeList.get(0).getLatitude(), this.placeList.get(0).getLongitude());
        LatLng eastLatLng = destinationPoint(currentLatLng, 10.0d, 90.0d);
        LatLng southLatLng = destinationPoint(currentLatLng, 10.0d, 180.0d);
        // The point at bearing 270, the western edge of the box, passed as the second longitude.
        LatLng westLatLng = destinationPoint(currentLatLng, 10.0d, 270.0d);
        LatLng northLatLng = destinationPoint(currentLatLng, 10.0d, 0.0d);

        if (selectedCategories.size() == 0) {
            nearbyPlaces = new ArrayList<>();
            nearbyPlaces.add(placeList.get(0));
        } else {
            // Bounds are passed as north latitude, south latitude, east longitude, west longitude,
            // cast to float; at the equator 10 km is about 0.09 degrees each way.
            nearbyPlaces = GuideDataProvider.getInstance().getEntitiesInBounds(selectedCategories, (float) northLatLng.latitude, (float) southLatLng.latitude, (float) eastLatLng.longitude, (float) westLatLng.longitude);
            boolean isNotFound = false;
            // isNotFound is true when the current place's table is selected; the current place is
            // added by hand only when its table is not selected, since the query covers only
            // selected tables.
            for (int j = 0; j < selectedCategories.size(); j++) {
                if (selectedCategories.get(j).getTableName().equalsIgnoreCase(placeList.get(0).getTableName())) {
                    isNotFound = true;
                }
            }
            if (!isNotFound) {
                nearbyPlaces.add(placeList.get(0));
            }
        }

        for (int i = 0; i < nearbyPlaces.size(); i++) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(nearbyPlaces.get(i).getLatitude(), nearbyPlaces.get(i).getLongitude()));

            if (Double.compare(placeList.get(0).getLatitude(), nearbyPlaces.get(i).getLatitude()) == 0 && Double.compare(placeList.get(0).getLongitude().doubleValue(), nearbyPlaces.get(i).getLongitude().doubleValue()) == 0) {
                if (nearbyPlaces.get(i).getPlaceCount() > 1) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View markerView = inflater.inflate(R.layout.custom_marker_current, null);
                    TextView markerCount = markerView.findViewById(R.id.markerTxt);
                    // Counts above 99 show as "99+" in smaller text.
                    if (nearbyPlaces.get(i).getPlaceCount() > 99) {
                        markerCount.setText("99+");
                        markerCount.setTextSize(12);
                    } else {
                        markerCount.setText("" + nearbyPlaces.get(i).getPlaceCount());
                        markerCount.setTextSize(15);
                    }
                    try {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e) {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                        e.printStackTrace();
                    }
                } else {
                    options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMarker.png"));
                    options.title(nearbyPlaces.get(i).getName());

                }
                map.addMarker(options);
                // Zoom 15 is centred on the current place, and this happens only when moveCamera
                // is true.
                if (moveCamera) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(nearbyPlaces.get(i).getLatLng(), 15.0f));
                }
            } else {
                if (nearbyPlaces.get(i).getPlaceCount() > 1) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View markerView = inflater.inflate(R.layout.custom_marker, null);
                    TextView markerCount = markerView.findViewById(R.id.markerTxt);
                    if (nearbyPlaces.get(i).getPlaceCount() > 99) {
                        markerCount.setText("99+");
                        markerCount.setTextSize(12);
                    } else {
                        markerCount.setText("" + nearbyPlaces.get(i).getPlaceCount());
                        markerCount.setTextSize(15);
                    }
                    try {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e) {
                        options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/currentMultipleMarker1.png"));
                        e.printStackTrace();
                    }
                } else {
                    // A single place uses its table's marker asset, "<table>Marker.png" in
                    // markerFolder, and a title for its info window.
                    options.icon(BitmapDescriptorFactory.fromAsset(this.markerFolder + "/" + nearbyPlaces.get(i).getTableName() + "Marker.png"));
                    options.title(nearbyPlaces.get(i).getName());
                }
                map.addMarker(options);
            }
        }
    }

    // point at distance d (km) and the given bearing (degrees) from source
    public static LatLng destinationPoint(LatLng source, double d, double bearing) {
        double R = 6371.0d;
        double d2 = d / R;
        double bearingRad = Math.toRadians(bearing);
        double srcLat = Math.toRadians(source.latitude);
        double srcLong = Math.toRadians(source.longitude);
        double cosDist = Math.cos(d2);
        double sinDist = Math.sin(d2);
        double sinSrcLat = Math.sin(srcLat);
        double sinDistCosLat = sinDist * Math.cos(srcLat);
        double sinDestLat = cosDist * sinSrcLat + Math.cos(bearingRad) * sinDistCosLat;
        double deltaLong = Math.atan2(sinDistCosLat * Math.sin(bearingRad), cosDist - sinSrcLat * sinDestLat);
        LatLng destination = new LatLng(Math.toDegrees(Math.asin(sinDestLat)), Math.toDegrees(srcLong + deltaLong));

        return destination;
    }

    @Override
    public void onStart() {
        // Analytics start and the view event are logged before super.onStart, and their failures
        // are printed so the activity still starts.
        try {
            AppHelper.getInstance(this).onInit(this);
            AppHelper.getInstance(this).logEvent("Place Detail View");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            AppHelper.getInstance(this).onLog("Place Detail View");
            AppHelper.getInstance(this).onRelease(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        long launch_date;
        // LOGIN_REQUEST is the login result and 720 the feedback screen result; after login,
        // feedback is reopened once user data has synced.
        if (requestCode == LOGIN_REQUEST) {
            // After login, data is synced only for the facebook login flag; reopenFeedback makes
            // the follow-up FetchFavouritesTask reopen the feedback screen.
            if (prefs9.getBoolean("is_facebook_login", false)) {
                new UserSyncTask().execute();
                reopenFeedback = true;
            }
        } else if (requestCode == 720) {
            if (AppHelper.checkNetworkOrToast(this, false, null)) {
                if (this.prefs9.getBoolean("is_contribution_happened", false)) {
                    // Each contribution raises a counter; from 2 contributions, if the user has
                    // not already rated, the counter resets and the rate dialog shows after 15
                    // days when "on rate" is set, after 1 day when "remind later" is set, or at
                    // once when neither is set. 1000 * 60 * 60 * 24 * 15 is 1296000000, still
                    // within int range.
                    long count = prefs9.getLong("appirater_contribute_entity_count", 0);
                    count = count + 1;
                    prefsEditor4.putLong("appirater_contribute_entity_count", count).apply();
                    launch_date = prefs9.getLong("appirater_launch_date", 0);

                    if (!prefs9.getBoolean("appirater_show_after_already_rated", false) && count >= 2) {
                        prefsEditor4.putLong("appirater_contribute_entity_count", 0).apply();

                        if (prefs9.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= launch_date + 1000 * 60 * 60 * 24 * 15) {
                            AppHelper.showRateDialog(this);
                        } else if (prefs9.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= launch_date + 1000 * 60 * 60 * 24) {// 1 day
                            AppHelper.showRateDialog(this);
                        } else if (!prefs9.getBoolean("appirate_show_after_on_rate", false) && !prefs9.getBoolean("appirater_show_after_remind_later", false)) {
                            AppHelper.showRateDialog(this);
                        }
                    }
                    // The contribution flag is cleared and feedback reloaded whether or not the
                    // dialog showed.
                    prefsEditor4.putBoolean("is_contribution_happened", false).apply();
                    new FetchFavouritesTask().execute();
                }
            }
        }
    }

    /**
     * Request code 720 is the one onActivityResult checks to handle the feedback result.
     */
    public void openFeedback() {
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", this.termId).putExtra("term_name", this.placeName).putExtra("imageName", this.imageName)
                .putExtra("table_name", this.extras.getString("table_name")).putExtra("detail_view_type", "map_view");
        startActivityForResult(intent, 720);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // firebaseLoggedIn opens feedback once and is cleared; a resume right after the favourite
        // button's login prompt only clears loginPending and opens nothing.
        if (!loginPending) {
            if (firebaseLoggedIn) {
                firebaseLoggedIn = false;
                openFeedback();
            }
        } else {
            loginPending = false;
        }
    }

    /**
     * Downloads directions JSON in the background, logging failures and returning an empty string,
     * then starts RouteTask with any non-null result.
     */
    private class DirectionsTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = fetchUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("string json " + result);
            if (result != null) {
                new RouteTask().execute(result);
            }
        }
    }

    /**
     * Sorts Review objects by comparing o2's date string with o1's, so the larger string comes
     * first; the ordering is lexical on String.valueOf of each date.
     */
    public class PlaceComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            return compareEntries((Review) o1, (Review) o2);
        }

        public int compareEntries(Review o1, Review o2) {
            return String.valueOf(o2.getDate()).compareTo(String.valueOf(o1.getDate()));

        }
    }

    /**
     * Parses directions JSON off the main thread with DirectionsParser into routes of "lat"/"lng"
     * maps, then draws the line and resamples it into routePath on the main thread.
     */
    private class RouteTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {
        /**
         * Left at 0, so the start marker options are placed at the first point of the line.
         */
        protected int startIndex;
        private ArrayList<LatLng> polylinePoints;

        public RouteTask() {
        }

        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            List<List<HashMap<String, String>>> routes = null;
            try {
                routes = new DirectionsParser().parse(new JSONObject(jsonData[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            PolylineOptions lineOptions = null;
            // Each pass replaces lineOptions and polylinePoints, so the line added and the points
            // resampled below come from the last route; lines are 4 px wide and blue.
            for (int i = 0; i < routes.size(); i++) {
                this.polylinePoints = new ArrayList();
                lineOptions = new PolylineOptions();
                for (int j = 0; j < routes.get(i).size(); j++) {
                    HashMap<String, String> point = routes.get(i).get(j);
                    LatLng position = new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng")));
                    this.polylinePoints.add(position);
                }
                lineOptions.addAll(this.polylinePoints);
                lineOptions.width(4.0f);
                lineOptions.color(Color.BLUE);
            }
            if (this.polylinePoints != null) {
                map.addPolyline(lineOptions);
            }
            startMarkerOptions = new MarkerOptions();
            startMarkerOptions.position(this.polylinePoints.get(this.startIndex));
            startMarkerOptions.draggable(true);
            float distance = 0.0f;
            LatLng previousPoint;
            LatLng currentPoint;
            LatLng segmentEndPoint;
            int nextPointIndex;
            // split each segment of the route into steps of routeStepMeters
            routePath = new ArrayList<LatLng>();
            for (nextPointIndex = 0; nextPointIndex < polylinePoints.size() - 1; nextPointIndex++) {
                previousPoint = polylinePoints.get(nextPointIndex);
                currentPoint = polylinePoints.get(nextPointIndex + 1);
                distance = toLocation(previousPoint).distanceTo(toLocation(currentPoint));
                segmentEndPoint = null;

                // Each segment is split into ceil(distance / routeStepMeters) steps; a 40 m
                // segment gives 3 steps and adds the start, the points 15 m and 30 m along, then
                // the end. A 10 m segment adds only its end, and a 0 m segment adds nothing.
                for (int i = 1; i <= (int) Math.ceil(distance / routeStepMeters); i++) {
                    double segmentbearing = SphericalUtil.computeHeading(previousPoint, currentPoint);

                    if ((float) routeStepMeters * (float) i < distance) {
                        try {
                            if (segmentEndPoint == null) {
                                routePath.add(previousPoint);
                                segmentEndPoint = SphericalUtil.computeOffset(previousPoint, routeStepMeters, segmentbearing);
                            } else {
                                segmentEndPoint = SphericalUtil.computeOffset(segmentEndPoint, routeStepMeters, segmentbearing);
                            }
                            routePath.add(segmentEndPoint);
                            System.out.println("lat long " + segmentEndPoint.latitude + ", " + segmentEndPoint.longitude);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        routePath.add(currentPoint);
                    }
                }
            }
        }
    }

    /**
     * Shows a modal progress dialog while feedback data is loaded once per stored flag, then runs
     * FetchFavouritesTask, which may reopen feedback.
     */
    private class UserSyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed, which happens in onActivityResult on the main
         * thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(MapViewDetailActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.fetch_user_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... voids) {
            if (AppHelper.isNetworkConnected(MapViewDetailActivity.this) && !prefs9.getBoolean("is_user_feedback_data_stored", false)) {
                ArrayList<Review> reviews = AppHelper.fetchReviews();
                // A failed fetch keeps the stored feedback, and the next login tries again.
                if (reviews == null) {
                    return null;
                }

                // The local feedback table is cleared and refilled only after a non-null fetch; an
                // empty list leaves it empty but still sets the stored flag and time.
                new GuideDataProvider(true).clearFeedbacks();
                if (reviews != null && reviews.size() > 0) {
                    new GuideDataProvider(true).insertFeedbacks(reviews);

                }
                prefsEditor4.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).putBoolean("is_user_feedback_data_stored", true).apply();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            new FetchFavouritesTask().execute();
        }
    }

    /**
     * Loads feedback for termId into the static favourites list when a user is signed in, showing
     * the progress bar meanwhile.
     */
    private class FetchFavouritesTask extends AsyncTask<Void, Void, Void> {
        boolean hasFavourites = false;
        String firstNote = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... voids) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                favourites = new GuideDataProvider(true).getFeedbacksByEntity(termId);
                if (favourites != null && favourites.size() > 0) {
                    this.hasFavourites = true;
                    Collections.sort(favourites, new PlaceComparator());
                    firstNote = favourites.get(0).getUserName();
                    // The update call runs only when the newest review's user name is the empty
                    // string, because the null case is excluded by the inner check.
                    if ((firstNote == null || firstNote.equalsIgnoreCase(""))) {
                        if (firstNote != null) {
                            new GuideDataProvider(true).updateFeedbackUserName(favourites.get(0).getId() + "", firstNote);
                        }
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // A pending reopen from the login flow is consumed here, after the sync and reload
            // have finished.
            if (reopenFeedback) {
                reopenFeedback = false;
                openFeedback();
            }
        }
    }
}
