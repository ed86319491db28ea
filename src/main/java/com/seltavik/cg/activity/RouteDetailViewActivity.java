/*
 * Shows one walking route on a map and plays an animated walk along it. The route places come from
 * GuideDataProvider by the intent's term name. Once the map loads, a marker is added for each
 * place. DirectionsFetchTask then downloads directions from the first place to the last, with the
 * places between as waypoints, and PolylineTask draws the returned path. PolylineTask also cuts
 * the path into points stepDistance metres apart, stored in routePoints. RouteRunner moves a
 * walker marker along routePoints through Handler posts about every 16 ms, taking segmentDuration
 * ms per step; it pauses at places within 30 m and can steer a Street View dialog. A bookmark
 * button stores the route as a favourite locally and, for a signed-in Firebase user, in Firestore.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.PlaceMarker;
import com.seltavik.cg.contribute.RoutePoiDialog;
import com.seltavik.cg.parser.DirectionsParser;
import com.seltavik.cg.g.StreetViewDialog;
import com.seltavik.cg.g.StreetViewListener;
import com.seltavik.cg.grid.GridCell;
import com.seltavik.cg.k.SpeedSelectorDialog;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Playback state is spread over started (a walk has begun), running (the runner is advancing) and
 * moving (the user's play/pause choice); togglePlayback, RouteRunner and the lifecycle methods all
 * read and write these fields.
 */
public class RouteDetailViewActivity extends NavigationDrawerActivity implements OnMapReadyCallback {
	
	
	/**
	 * Set only in onMapReady, so every method that touches the map depends on that callback having
	 * run.
	 */
	GoogleMap map;
	private ProgressBar mProgressBar;
	/**
	 * The walk path after densification, built in drawRoute; it stays null until directions
	 * arrive, and playback needs at least two entries.
	 */
	ArrayList<LatLng> routePoints;
	private TextView distanceTv;
	
	private boolean started;
	/**
	 * A Boolean object that starts as null; every comparison is written after a started check, and
	 * started is true only once running has been set.
	 */
	Boolean running;
	/**
	 * True while the Street View dialog is showing; run() only pushes positions to the dialog when
	 * this is true.
	 */
	Boolean streetViewOpen = false;
	/**
	 * Passed to StreetViewDialog.setPosition; it is true when positions come from a moving walk
	 * and false for a single placement while paused.
	 */
	Boolean followCamera = false;
	/**
	 * A screen-bright lock that keeps the display on during a walk; it is acquired on start and
	 * resume and released on pause and stop.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Walker position saved by pause() and read by resume() and by the Street View dialog to
	 * restore or show the paused spot.
	 */
	private LatLng resumeLat;
	/**
	 * Segment index saved by pause(); it is never above routePoints.size() - 2, so resumeIndex + 1
	 * is always a valid point.
	 */
	private int resumeIndex;
	
	protected StreetViewDialog streetViewDialog;

	FirebaseFirestore firestore;

	private MarkerOptions startMarkerDesc;
	private Marker walkerMarker;
	
	/**
	 * Distance in metres between the interpolated points the walker moves along.
	 */
	public static int stepDistance = 15;

	private Bundle args;
	private int termId;
    private String termName;
	
	private TextView nameTitle;
	private CircleButton btnRoutePlay,btnStreetView,btnPopup;
	private ImageView btnFavorite;
	private Button btnGenerateList;
	/**
	 * Ordered route places; index i here matches index i in poiMarkers, because addPoiMarkers adds
	 * one marker per place in the same order.
	 */
	private List<PlaceMarker> routePlaces;

	private Toolbar toolbar;
    /**
     * The Firestore document under user_contribution that holds this screen's favourites, used by
     * both saveFavourite and removeFavourite.
     */
    private String collectionName;

    private RoutePoiDialog dialog;

    private SpeedSelectorDialog popupMenu;


	/**
	 * Milliseconds the walker takes to cross one step of stepDistance metres. The 3000 default is
	 * the 1x speed, so 15 m every 3 s is 5 m/s; the 5x setting of 250 ms gives 60 m/s.
	 */
	private int segmentDuration = 3000;

	
	/**
	 * Wires up every control, but playback stays hidden until drawRoute has produced a path; the
	 * map itself is configured later, in onMapReady.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail_view);

		drawerToggleEnabled = false;

		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true,toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The extras bundle is kept in args because the favourite handlers read term_name,
		// term_image and table_name from it later.
		args = getIntent().getExtras();
		termId = args.getInt("term_id");
     	termName = args.getString("term_name");

		routePlaces = GuideDataProvider.getInstance().getRoutePoints(termName);
        collectionName = "route";

		setToolbarTitle(args.getString("selected_subcat"));

		showFlyer =false;

		prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		nameTitle = (TextView) findViewById(R.id.txt_entityName);
		nameTitle.setVisibility(View.VISIBLE);
		nameTitle.setText(AppHelper.toTitleCaseLower(termName));

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_detailmap);
		mProgressBar.setVisibility(View.VISIBLE);

		// With no network the activity is asked to finish, since the route depends on an online
		// directions request.
		if(!AppHelper.checkNetworkOrToast(RouteDetailViewActivity.this, true, null)){
			finish();
		};
		btnRoutePlay = (CircleButton) findViewById(R.id.iv_route_play);

		btnStreetView = (CircleButton) findViewById(R.id.iv_streetview);
		btnPopup = (CircleButton) findViewById(R.id.btn_popup);

		btnRoutePlay.setVisibility(View.GONE);

		btnGenerateList = (Button) findViewById(R.id.findPlaces);
		btnGenerateList.setVisibility(View.GONE);

		distanceTv = (TextView) findViewById(R.id.txt_pathDistance);
		distanceTv.setVisibility(View.GONE);
		
        setupAdBanner();
		// The wake lock is only created here; it is held only while a walk is playing.
		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
	    this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
	    
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		
		// Chooses the asset folder for the marker images from the saved screen width. For example,
		// a width of 380 picks markers360, 450 picks markers410, and anything below 360 or at 600
		// and above keeps markers.
		markerFolder = "markers";
		
		if(prefs.getInt("screenWidth", 0) >=360 && prefs.getInt("screenWidth", 0) <400){
			markerFolder = "markers360";
			
			
		}else if(prefs.getInt("screenWidth", 0) >=400 && prefs.getInt("screenWidth", 0) < 600){
			markerFolder = "markers410";
			
		}
		if(map!=null)
			setupMap();

		// The unit choice is stored in preferences, so a tap on the distance label switches units
		// for later visits too.
		showInKm = prefs.getBoolean("showPathInKM", true);
		distanceTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Toggle between metric and imperial units
                if(showInKm){
                    showInKm = false;
                    prefsEditor.putBoolean("showPathInKM", false).apply();
                }else{
                    showInKm = true;
                    prefsEditor.putBoolean("showPathInKM", true).apply();
                }
                updateDistanceLabel();
            }
        });


        // Speed picker; the cells below map the picker position to a segmentDuration.
        popupMenu = new SpeedSelectorDialog(this, 0);
        popupMenu.setSelectedIndex(1);
        // Playback speed cells
        GridCell cellFivex = new GridCell(1,getDrawableCompat(R.drawable.ic_fivex));
        GridCell cellFourx = new GridCell(2,getDrawableCompat(R.drawable.ic_fourx));
        GridCell cellThreex = new GridCell(3, getDrawableCompat(R.drawable.ic_threex));
        GridCell cellTwox = new GridCell(4, getDrawableCompat(R.drawable.ic_twox));
        GridCell cellOnex = new GridCell(5, getDrawableCompat(R.drawable.ic_onex));


        // Cells are added from 1x to 5x, so picker position 0 is 1x and position 4 is 5x, and this
        // order must match the switch in onSpeedSelected.
        popupMenu.addCell(cellOnex);
        popupMenu.addCell(cellTwox);
        popupMenu.addCell(cellThreex);
        popupMenu.addCell(cellFourx);
        popupMenu.addCell(cellFivex);
        popupMenu.setSpeedSelectListener(new SpeedSelectorDialog.SpeedSelectListener() {
            @Override
            public void onSpeedSelected(SpeedSelectorDialog dialog, int position, int popupWindowId) {
				// A shorter segmentDuration means a faster walk. For example, position 2 gives
				// 1000 ms per 15 m step, three times the 3000 ms base. run() reads the new value
				// on its next frame, so the change takes effect mid-walk.
				switch (position){
					case 0:
						btnPopup.setImageResource(R.drawable.ic_onex);
						segmentDuration = 3000;
						break;
					case 1:
						btnPopup.setImageResource(R.drawable.ic_twox);
						segmentDuration = 2000;
						break;
					case 2:
						btnPopup.setImageResource(R.drawable.ic_threex);
						segmentDuration = 1000;
						break;
					case 3:
						btnPopup.setImageResource(R.drawable.ic_fourx);
						segmentDuration = 500;
						break;
					case 4:
						btnPopup.setImageResource(R.drawable.ic_fivex);
						segmentDuration = 250;
						break;
				}
				// Picking a speed also re-enables the Street View button, and the speed button
				// returns after it was hidden by the click that opened the picker.
				btnPopup.setVisibility(View.VISIBLE);
				btnStreetView.setImageResource(R.drawable.ic_streetview_enable);
				btnStreetView.setEnabled(true);
            }
        });


		// Restores the speed button when the picker is closed without a choice, because opening
		// the picker hid it.
		popupMenu.setDismissListener(new SpeedSelectorDialog.SpeedDismissListener() {
			@Override
			public void onSpeedDismissed() {
				btnPopup.setVisibility(View.VISIBLE);
			}
		});


		// The button hides itself while the picker is open; the select and dismiss listeners above
		// show it again.
		btnPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnPopup.setVisibility(View.GONE);
                popupMenu.show(v);
            }
        });
		
		btnStreetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new dialog is created on each tap; the listener is set after show() and is
                // called once the panorama is ready.
                streetViewDialog = new StreetViewDialog();
                streetViewDialog.show(getSupportFragmentManager(),
                        "TAG_STREETVIEW_DIALOG");
                streetViewDialog
                        .setListener(new StreetViewListener() {

                            @Override
                            public void onPanoramaReady(
                                    StreetViewPanorama panorama) {

                                streetViewOpen = true;
                                // While the walk is moving, run() keeps the panorama in step at
                                // each new segment. When paused, the panorama is placed once at
                                // the saved spot, facing the next route point.
                                if (started == true && running == true) {
									followCamera = true;
                                } else {
									followCamera = false;
                                    if (resumeLat != null) {
										if(routePoints!=null && routePoints.size() >= 2){
											streetViewDialog
													.setPosition(
															resumeLat,
															angleBetween(
																	resumeLat,
																	routePoints.get(resumeIndex + 1)),
															0f, followCamera);
										}
                                    }
                                }
                            }

                            @Override
                            public void onDismissed(DialogInterface dialog) {
                                streetViewOpen = false;
                            }
                        });
            }
        });


		  btnGenerateList.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            }});

		// Play button logic
		btnRoutePlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});

		// Bookmark button logic
		btnFavorite = (ImageView) findViewById(R.id.iv_fav_btn);

		// The bookmark icon starts red or grey depending on whether the local favourite table
		// already holds this term.
		if (new GuideDataProvider(true).isFavorite(termId,getIntent().getStringExtra("table_name"))) {
			btnFavorite.setBackgroundResource(R.drawable.edubank_red);
		} else {
			btnFavorite.setBackgroundResource(R.drawable.edubank_grsy);
		}
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping a favourite removes it locally, and also from Firestore when a user is
				// signed in. Tapping a non-favourite adds it: through saveFavourite when signed
				// in, or locally only when signed out.
				if (new GuideDataProvider(true).isFavorite(termId,getIntent().getStringExtra("table_name"))){
					new GuideDataProvider(true).removeFavorite(termId,getIntent().getStringExtra("table_name"));
					if(FirebaseAuth.getInstance().getCurrentUser() != null){
                        removeFavourite(args);
                    }
					btnFavorite.setBackgroundResource(R.drawable.edubank_grsy);

				}
				else {

					if(FirebaseAuth.getInstance().getCurrentUser() != null){
						saveFavourite(args);
					}
                    else if(FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // Signed-out users see the login prompt at most once, because a flag in
                        // preferences records that it was shown.
                        boolean edubankLoginDialogShown = prefs.getBoolean(
                                "edubank_firebase_login_dialog_shown",
                                false);
						if (!edubankLoginDialogShown) {
                            showLoginPrompt(RouteDetailViewActivity.this);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown",true).apply();
                        }
						// Signed-out users still get the local favourite, with the same fields
						// that saveFavourite stores.
						new GuideDataProvider(true).addFavorite(termId,
								args.getString("term_name"), args.getString("term_image"),
								getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view",0);
					}
                    btnFavorite.setBackgroundResource(R.drawable.edubank_red);

                    // Counts additions in appirater_fav_count; both writes to the editor are
                    // applied together further down.
                    int count = prefs.getInt("appirater_fav_count", 0);
                    count++;
                    prefsEditor.putInt("appirater_fav_count", count);
                    long date_firstLaunch = prefs.getLong(
                            "appirater_launch_date", 0);

					// The counter goes back to 0 only once it reaches 6 and at least 86400000 ms
					// (one day) has passed since appirater_launch_date. For example, a sixth
					// addition two days after the first launch resets it, while a sixth on the
					// first day leaves it at 6.
					if(count >= 6){
						long diff = System.currentTimeMillis() - date_firstLaunch;
						if ((diff >= 86400000)){
							prefsEditor.putInt("appirater_fav_count", 0);
						}
					}
					prefsEditor.apply();
				}
			}
		});
	}

    /**
     * Always writes the local favourite first. The Firestore write follows only when
     * getFirebaseUid returns a user id, and the local row is marked synced only after Firestore
     * reports success.
     */
    private void saveFavourite(Bundle args) {
        new GuideDataProvider(true).addFavorite(termId,
                args.getString("term_name"), args.getString("term_image"),
                getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view",0);

        String userId = getFirebaseUid();
        String cityId = "622";
        String cityName="Cape Town";
        String userCollection = "app_id_" + cityId + "_" + userId;
        if(userId != null){

            if(firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            FavouriteEntry userFavourite = new FavouriteEntry(termId, args.getString("term_name").toLowerCase(), args.getString("table_name").toLowerCase(), args.getString("term_image"),
                    cityId, cityName);

            // The document id joins the lower-cased table name and the term id. For example, table
            // Routes with term 12 gives routes_12; removeFavourite builds the same id, so it
            // deletes this document.
            String docRef = args.getString("table_name").toLowerCase() + "_"
                            + termId;

            Map<String, Object> successDataMap = new HashMap<>();

            successDataMap = userFavourite.toMap();
            // set() replaces any document with the same id, so bookmarking the same term twice
            // leaves one document.
            firestore.collection("user_contribution").
                    document(collectionName).
                    collection("user_collection").
                    document(userId).
                    collection("favourite_collection").
                    document(docRef)
                    .set(successDataMap)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            if (task.isSuccessful()) {
                                btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                                new GuideDataProvider(true).markFavoriteSynced(termId,getIntent().getStringExtra("table_name"));
                                Log.d("Firestore", "Added in edubank");
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            Log.w("Firestore", "Error adding in edubank", e);
                        }
                    });

        }
    }

    /**
     * Deletes only the remote copy; the caller has already removed the local favourite. Nothing
     * happens when no user id is available.
     */
    private void removeFavourite(Bundle args) {

        String userId = getFirebaseUid();
        String cityId = "622";
        String userCollection = "app_id_" + cityId + "_" + userId;
        if (userId != null) {

            if(firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String docRef = args.getString("table_name").toLowerCase() + "_" + termId;

            firestore.collection("user_contribution").
                    document(collectionName).
                    collection("user_collection").
                    document(userId).
                    collection("favourite_collection").
                    document(docRef).delete().
                    addOnSuccessListener(
                    this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    }
            ).addOnFailureListener(
                    this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting document", e);
                        }
                    }
            );

        }
    }

    /**
     * The map is ready once getMapAsync in onCreate completes, and setupMap attaches its listeners
     * from here.
     */
    @Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		setupMap();
	}

	private void setupMap() {
		map.setBuildingsEnabled(false);
		map.setIndoorEnabled(false);
		map.setTrafficEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(false);
		// Loading of route data waits for the map to finish loading: markers are added, then
		// directions are requested. Without a network, all playback controls are hidden.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (AppHelper.isNetworkConnected(RouteDetailViewActivity.this)) {
					String url = null;

					// Stop progressbar
					mProgressBar.setVisibility(View.GONE);

					// Add markers for POIs
					addPoiMarkers();

					// Draw route
					if (routePlaces.size() >= 2) {
						// Only the first and last places become origin and destination;
						// buildDirectionsUrl adds the places between them as waypoints. Fewer than
						// two places means no route is requested.
						LatLng Poi1 = routePlaces.get(0).getLatLng();
						LatLng Poi2 = routePlaces.get(routePlaces.size()-1).getLatLng();
						url = buildDirectionsUrl(Poi1, Poi2);
						new DirectionsFetchTask()
								.execute(url);
					}
				} else {
					AppHelper.checkNetworkOrToast(RouteDetailViewActivity.this,
							true, null);
					btnRoutePlay.setVisibility(View.GONE);
					btnPopup.setVisibility(View.GONE);
					btnStreetView.setVisibility(View.GONE);
					btnGenerateList.setVisibility(View.GONE);
				}
			}
		});
		
		// Matches the tapped marker to a route place by position, treating anything under 1 m as
		// the same place, then shows that place's info dialog and pauses a running walk.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker m) {
				
				for(int i=0; i<routePlaces.size(); i++)
				{
					if (SphericalUtil.computeDistanceBetween(m.getPosition(), routePlaces.get(i).getLatLng()) < 1){

					Bundle args = new Bundle();
					args.putString("rt_poiName", routePlaces.get(i).getAddress());
					args.putString("rt_poiLongDesc", routePlaces.get(i).getPhone());
					args.putString("rt_poiShortDesc", routePlaces.get(i).getWebsite());
					dialog = new RoutePoiDialog();
					dialog.setArguments(args);

					try {
						if (!isFinishing())
							dialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

					// if route is running, pause it
					if (started == true && running == true) {
						btnRoutePlay.setImageResource(R.drawable.ic_routeplay);
						r.pause();
					}
				}
				}
				// Returning false lets the map also apply its default marker-click handling.
				return false;
			}

		});
	}

	/**
	 * Uses the theme-aware getDrawable overload on API 21 and above, and the single-argument form
	 * below that.
	 */
	private Drawable getDrawableCompat(int id) {
		Drawable drawable;

		if (Build.VERSION.SDK_INT >= 21) {
			drawable = getResources().getDrawable(id, getTheme());
		} else {
			drawable = getResources().getDrawable(id);
		}
		return drawable;
	}


	/**
	 * Filled by addPoiMarkers in route order; checkPoisNear and stop() reach a place's marker
	 * through the same index used in routePlaces.
	 */
	List<Marker> poiMarkers = new ArrayList<>();

	/**
	 * Each iteration also moves the camera to the first place at zoom 14 and starts a zoom-in, so
	 * once the loop ends the view is centred on the route's start.
	 */
	public void addPoiMarkers(){
		for(int i=0; i< routePlaces.size(); i++) {
			MarkerOptions options = new MarkerOptions();
			options.position(routePlaces.get(i).getLatLng());
	
			if (i == 0) {
				options.icon(BitmapDescriptorFactory.fromAsset(markerFolder+"/selectedMarker.png"));
			 } else {
				options
				.icon(BitmapDescriptorFactory
						.fromAsset(markerFolder+"/selectedMarker.png"));
			 }
			
			Marker marker = map.addMarker(options);
			poiMarkers.add(marker);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					routePlaces.get(0).getLatLng(),
					14));
			map.animateCamera(CameraUpdateFactory.zoomIn(), 2000, null);
		}
	}

	/**
	 * For four places p0..p3 this gives origin=p0, destination=p3 and
	 * waypoints=optimize:true|p1|p2|. With only two places the waypoints part is empty, which
	 * leaves an extra & before mode. optimize:true lets the Directions service reorder the
	 * waypoints.
	 */
	private String buildDirectionsUrl(LatLng origin, LatLng dest) {
		String strOrigin = "origin=" + origin.latitude + "," + origin.longitude;
		String strDest = "destination=" + dest.latitude + "," + dest.longitude;
		String waypoints = "";
		// Intermediate route places become waypoints
		for (int i = 1; i < routePlaces.size() - 1; i++) {
			LatLng point = new LatLng(routePlaces.get(i).getLatitude(), routePlaces.get(i).getLongitude());
			if (i == 1) {
				waypoints = "waypoints=optimize:true|";
			}
			waypoints = waypoints + point.latitude + "," + point.longitude + "|";
		}
		// The request asks for a driving-mode route and adds the API key from string resources.
		String parameters = strOrigin + "&" + strDest + "&sensor=false&" + waypoints + "&mode=driving";
		String key = "&key=" + getResources().getString(R.string.androidServerKey);
		return "https://maps.googleapis.com/maps/api/directions/json?" + parameters + key;
	}

	/**
	 * Set in onCreate from the screen width; addPoiMarkers and addWalkerMarker load their marker
	 * images from this asset folder.
	 */
	private String markerFolder = "markers";


    /**
     * Parses the directions JSON on a background thread, then on the UI thread draws the polyline
     * and builds routePoints. The fields hold per-segment working values for the densifying loop.
     */
    private class PolylineTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>>{
        private float segmentLength;
        protected int startIndex = 0;
        private LatLng latlng1;
        private double ss;
        ProgressBar progressBar;

		public PolylineTask(ProgressBar progressBar){
			this.progressBar = progressBar;
		}

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // Any parse failure, including an empty response body, leaves routes null, and
            // drawRoute then hides the play button.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

			drawRoute(result);

        }

        /**
         * Each route in the result starts a fresh point list and PolylineOptions, so only the last
         * route is drawn and densified.
         */
        protected void drawRoute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions options = new PolylineOptions();

            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                options = new PolylineOptions();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);
                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Every point map carries duration and distance; because they are overwritten
                    // on each point, the values from the last point read are the ones
                    // updateDistanceLabel shows.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));

					try {
						durationSeconds = point.get("duration");
						distanceMeters = point.get("distance");
                    }catch (Exception e){
						e.printStackTrace();
                    }

					LatLng position = new LatLng(lat, lng);

					points.add(position);
				}
                // Adding all the points in the route to LineOptions
				options.addAll(points);
				options.width(4);
				options.color(Color.BLUE);
			}

            // Drawing polyline in the Google Map
            if(points != null) {
				// A path exists, so playback becomes available and the start marker options are
				// placed at the first path point.
				btnRoutePlay.setVisibility(View.VISIBLE);
				btnGenerateList.setVisibility(View.GONE);
				map.addPolyline(options);
				startMarkerDesc = new MarkerOptions();
				startMarkerDesc.position(points.get(startIndex));
				startMarkerDesc.draggable(true);

                // Split every segment into steps of stepDistance metres for the walker animation
                routePoints = new ArrayList<LatLng>();
                for (int i = 0; i < points.size() - 1; i++) {

                    LatLng src = points.get(i);
                    LatLng dest = points.get(i + 1);
                    // Location.distanceTo gives the segment's ground length in metres.
                    segmentLength = toLocation(src).distanceTo(
                            toLocation(dest));

                    // Example with stepDistance 15 on a 40 m segment: counts is ceil(40/15) = 3.
                    // Steps k=1 and k=2 add points 15 m and 30 m along the heading, and k=3 (45 is
                    // not below 40) adds the segment's end. A segment of exactly 15 m gives counts
                    // 1 and adds only its end.
                    int counts = (int) Math.ceil(segmentLength / stepDistance);
                    LatLng stepPoint = null;

                    for (int k = 1; k <= counts; k++) {
						latlng1 = src;
                        ss = SphericalUtil.computeHeading(latlng1, dest);

                        // Intermediate steps are offset from the previous step along the heading
                        // from src. Once the next step would reach or pass the end, the exact dest
                        // is added, so routePoints ends each segment on the original path point.
                        if (stepDistance * k < segmentLength) {

                            try {
								// The first step of the route also adds src itself; a later
								// segment's src is the dest that the one before added. Zero-length
								// segments (counts = 0) add nothing.
								if (stepPoint == null) {
									if (routePoints.isEmpty()) {
										routePoints.add(latlng1);
									}
									stepPoint = SphericalUtil.computeOffset(
                                            latlng1, stepDistance, ss);

								}else {
									stepPoint = SphericalUtil.computeOffset(
                                            stepPoint, stepDistance, ss);
								}
								routePoints.add(stepPoint);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							routePoints.add(dest);
						}
					}
				}
				// Shows the total distance and time, and hides the progress bar shown by
				// DirectionsFetchTask.
				updateDistanceLabel();
				progressBar.setVisibility(View.GONE);
			}

			else{
				btnRoutePlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Raw strings taken from the parsed directions; they stay empty until drawRoute fills them,
	 * and updateDistanceLabel hides the label while either is blank.
	 */
	private String durationSeconds = "";
	private String distanceMeters = "";
	private boolean showInKm = true;
	/**
	 * Examples: 45 gives "45 sec", 300 gives "05 min ", and 3725 gives 62 minutes, split as 1 hour
	 * and 2 minutes into "01 h 02 min ". Minutes and hours are zero-padded to two digits.
	 */
	private static String formatDuration(int d) {
		if (d < 60) {
			return d + " sec";
		} else {
			int c = d / 60;
			if (c < 60) {
				return (c < 10 ? "0" : "") + c + " min ";
			} else {
				int min = c;
				c = min / 60;
				int hour = c;
				c = min - (hour * 60);
				return (hour < 10 ? "0" : "") + hour + " h " + (c < 10 ? "0" : "") + c + " min ";
			}
		}
	}

	/**
	 * Hides the label first, so a blank, non-numeric or zero distance leaves it hidden. Examples:
	 * 850 m shows "850 m", 2300 m shows "2.3 km" in metric, and 2000 m shows "1.2 mile" in
	 * imperial (2000 × 0.000621371192 ≈ 1.24).
	 */
	private void updateDistanceLabel(){
		distanceTv.setVisibility(View.GONE);
		try {
			if(distanceMeters!=null && !distanceMeters.trim().equalsIgnoreCase("")&&durationSeconds!=null&& !durationSeconds.trim().equalsIgnoreCase("")) {
				String durationFormatted = formatDuration(Integer.parseInt(durationSeconds));
                double distance = Double.parseDouble(distanceMeters);
				if(distance > 0){
					String distancefromatted;
					if(showInKm){
						if (distance < 1000) {
							distancefromatted = String.format("%.0f", distance) + " m";
						} else {
							distancefromatted = String.format("%.1f", distance / 1000) + " km";
						}
					}else{
						distancefromatted = String.format("%.1f", distance *  0.000621371192) + " mile";
					}
					distanceTv.setVisibility(View.VISIBLE);
					distanceTv.setText(distancefromatted + " - "+durationFormatted);
				}
				else
					distanceTv.setVisibility(View.GONE);

				System.out.println("Distance: "+ distanceMeters + " Duration: "+ durationSeconds);
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
			distanceTv.setVisibility(View.GONE);
		}catch (Exception e){
			e.printStackTrace();
			distanceTv.setVisibility(View.GONE);
		}

	}

	/**
	 * A three-state toggle. Before the first start it starts the walk; while running it pauses;
	 * while paused it resumes. Nothing happens until drawRoute has produced at least two route
	 * points.
	 */
	private void togglePlayback() {

        if (routePoints == null || routePoints.size() < 2) {
            return;
        }
		if (!started) {

			moving = true;
            r.startIfLongRoute(startMarkerDesc);
			started = true;
			running = true;
			btnPopup.setVisibility(View.VISIBLE);
			btnRoutePlay.setImageResource(R.drawable.ic_routepause);
			btnStreetView.setVisibility(View.VISIBLE);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		} else {

			if (running == true) {
				moving = false;

				btnRoutePlay.setImageResource(R.drawable.ic_routeplay);
				btnPopup.setVisibility(View.GONE);
				r.pause();
			} else {
				moving = true;

				btnRoutePlay.setImageResource(R.drawable.ic_routepause);
				btnPopup.setVisibility(View.VISIBLE);
				r.resume();
			}
		}
	}

	/**
	 * The runner posts its frames to this handler, and pause() removes them from it.
	 */
	private Handler handler = new Handler();
    private RouteRunner r = new RouteRunner();
    /**
     * Records the user's play/pause choice, separate from running, which pause() also clears;
     * resumeIfPlaying resumes only when this is true.
     */
    private boolean moving = false;
    /**
     * Animates the walker from routePoints[index] to routePoints[index + 1]. Each frame it places
     * the marker by linear interpolation over segmentDuration ms. When a segment completes it
     * moves on to the next, or ends the walk after the last segment.
     */
    public class RouteRunner implements Runnable {
		/**
		 * Current segment start; nextPoint reads index + 1, so index must stay at most
		 * routePoints.size() - 2 while animating.
		 */
		int index=0;
		float bearing=90;
        float tilt=15.5f;

		/**
		 * Uptime at which the current segment began; run() measures the elapsed fraction of
		 * segmentDuration from this value.
		 */
		long startTime = SystemClock.uptimeMillis();
		LatLng endPosition =null, startPosition= null;
		boolean started=false;
		private final Interpolator interpolator = new LinearInterpolator();
		private long pausedAt;

		/**
		 * Goes back to the first segment; needs at least two route points, since it reads index 1.
		 */
		public void reset()
		{
			startTime = SystemClock.uptimeMillis();
			index =0;
			endPosition = nextPoint();
			startPosition = currentPoint();

		}

		/**
		 * Restores the index and marker position saved by pause(), and puts startTime back to the
		 * segment start that was saved, then posts the next frame after 16 ms.
		 */
		private void resume()
		{
			startTime = pausedAt;
			this.index = resumeIndex;
			walkerMarker.setPosition(resumeLat);
			new Handler().postDelayed(this, 16);
            running = true;
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
		
		/**
		 * Removing the pending callback stops the frame loop. The segment start, marker position
		 * and index are saved so that resume() and the Street View dialog can pick up from the
		 * same point.
		 */
		public void pause()
		{
            running = false;
            handler.removeCallbacks(r);
            this.pausedAt = this.startTime;
            resumeLat = walkerMarker.getPosition();
            resumeIndex = this.index;

			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}

		/**
		 * Removes the walker marker, returns to the first segment and clears the playback flags.
		 * It also resets each place's favourite flag, which serves as an already-announced flag,
		 * and turns every POI marker blue so a replay announces them again.
		 */
		public void stop()
		{
			walkerMarker.remove();
			walkerMarker.setPosition(routePoints.get(0));


            handler.removeCallbacks(r);
			reset();
			RouteDetailViewActivity.this.started = false;
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
            running = false;
			btnPopup.setVisibility(View.GONE);
			moving = false;
			btnRoutePlay.setImageResource(R.drawable.ic_routeplay);
            for(int i=0; i< routePlaces.size(); i++){
				routePlaces.get(i).setFavorite(false);
                poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            }

		}
		
		/**
		 * reset() runs before the marker is added so the runner's segment is valid once
		 * addWalkerMarker's camera animation posts it.
		 */
		public void start(MarkerOptions trackerMarker)
		{
			reset();
		
			addWalkerMarker(routePoints.get(0), routePoints.get(1), trackerMarker);
		}

		/**
		 * The walk only begins when the 500 ms camera move finishes. The camera is tilted 45°,
		 * turned 20° past the first segment's bearing, and zoomed to at least 16; if that
		 * animation is cancelled, the runner is not posted.
		 */
		private void addWalkerMarker(LatLng from, LatLng to, MarkerOptions trackerMarker) {
			final float bearing = bearingBetween(from,
					 to);
			walkerMarker = map.addMarker(trackerMarker);
			walkerMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder+"/selectedMarkerRunning.png"));
		
		
			final CameraPosition cameraPosition = new CameraPosition.Builder()
		            .target(from)
		            .bearing(bearing+20)
		            .tilt(45)
		            .zoom(map.getCameraPosition().zoom >= 16 ? map.getCameraPosition().zoom : 16)
		            .build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, new GoogleMap.CancelableCallback() {
		        
		        @Override
		        public void onFinish() {
		            r.reset();
					new Handler().post(r);
		        }
		        
		        @Override
		        public void onCancel() {
		        	System.out.println("cancelling camera");
		        }
		    });
			
		}
		public void finishRoute(){
			r.stop();
		}

        /**
         * Needs at least one hop (two points), as togglePlayback does, so a started walk always has
         * a walker marker.
         */
        public void startIfLongRoute(MarkerOptions marker) {

            // Guard matching togglePlayback's check, since start() reads routePoints.get(1).
            if(routePoints.size() > 1){
                r.start(marker);
            }
        }

        /**
         * Example: with segmentDuration 3000 and 1500 ms elapsed, t is 0.5 and the marker sits
         * halfway between the two points. The linear interpolator returns t unchanged.
         */
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            float t = elapsed / (float)segmentDuration;
            double interpolation = interpolator.getInterpolation(t);
            double newLat = endPosition.latitude * interpolation + startPosition.latitude * (1 - interpolation);
            double newLng = endPosition.longitude * interpolation + startPosition.longitude * (1 - interpolation);

            LatLng newPos = new LatLng(newLat, newLng);
            walkerMarker.setPosition(newPos);
            if (interpolation < 1) {
                handler.postDelayed(this, 16);
            } else {
                // With 5 route points, index advances 0→1→2→3. When the segment from point 3 to
                // point 4 completes, index is 3, which is not below 3, so the walk ends.
                if (index < routePoints.size() - 2) {
                    index++;
                    endPosition = nextPoint();
                    startPosition = currentPoint();
                    startTime = SystemClock.uptimeMillis();
					// POIs are checked before the repost test below. A nearby POI can pause the
					// walk, which clears running, and then no next frame is posted.
					checkPoisNear(newPos);
                    // With Street View open, the panorama jumps to the new segment's start, facing
                    // the next route point.
                    if(streetViewOpen){
						followCamera = true;
                        streetViewDialog.setPosition(routePoints.get(index), angleBetween(routePoints.get(index), routePoints.get(index + 1)), 0f, followCamera);
                    }

                    // Centres the camera on the segment's end while keeping the current zoom.
                    final CameraPosition cp = new CameraPosition.Builder().target(endPosition).zoom(map.getCameraPosition().zoom).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500, null);

                    if (RouteDetailViewActivity.this.started == true && running == true) {
                        startTime = SystemClock.uptimeMillis();
                        handler.postDelayed(r, 16);
                    }

                } else {

                    // Last segment done: stop() resets the walk and markers, then a non-cancelable
                    // dialog announces completion.
                    index++;
					finishRoute();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RouteDetailViewActivity.this);
                    TextView titleTxt = new TextView(RouteDetailViewActivity.this);
                    titleTxt.setText("Congratulations!");
                    titleTxt.setBackgroundColor(Color.BLACK);
                    titleTxt.setPadding(10, 10, 10, 10);
                    titleTxt.setGravity(Gravity.CENTER);
                    titleTxt.setTextColor(Color.WHITE);
                    titleTxt.setTextSize(22);

                    builder.setCancelable(false)
                            .setCustomTitle(titleTxt)
                            .setMessage("You have completed an enthralling walk on one of the most-walked routes of the Cape Town. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!")
                            .setCancelable(false)
                            .setNegativeButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        }

		/**
		 * Marks each POI within 30 m of the walker rose-coloured. The first time a POI comes that
		 * close, as tracked by its favourite flag, its info dialog is shown and a running walk is
		 * paused.
		 */
		private void checkPoisNear(LatLng newPos) {
			Location locationA = new Location("Avatar");

			locationA.setLatitude(newPos.latitude);
			locationA.setLongitude(newPos.longitude);

			Location locationB = new Location("Pois");

			// Loops over poiMarkers but reads routePlaces with the same index, relying on
			// addPoiMarkers having built both lists in the same order.
			for(int i=0; i<poiMarkers.size(); i++){
				locationB.setLatitude(poiMarkers.get(i).getPosition().latitude);
				locationB.setLongitude(poiMarkers.get(i).getPosition().longitude);

				float distance = locationA.distanceTo(locationB);
				System.out.println("distance "+distance);

				if(distance >= 0 && distance < 30) {

					poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
					Bundle args = new Bundle();
					args.putString("rt_poiName", routePlaces.get(i).getAddress());
					args.putString("rt_poiLongDesc", routePlaces.get(i).getPhone());
					args.putString("rt_poiShortDesc", routePlaces.get(i).getWebsite());
					if(!routePlaces.get(i).getFavorite()){
						dialog = new RoutePoiDialog();
						dialog.setArguments(args);
						try {
							if (!isFinishing())
								dialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

                        if ((RouteDetailViewActivity.this.started == true) && (running == true)) {
                            btnRoutePlay
						.setImageResource(R.drawable.ic_routeplay);
                            r.pause();
                        }
						routePlaces.get(i).setFavorite(true);
					}

				}
			}

		}

		private LatLng nextPoint() {
			return routePoints.get(index+1);
		}
		
			private LatLng currentPoint()
		{
			return routePoints.get(index);
		}

    }

    /**
     * Wraps a LatLng in an android Location so that distanceTo and bearingTo can be used; the
     * provider name has no effect on either.
     */
    private Location toLocation(LatLng target) {
		Location l = new Location("someLoc");

		l.setLatitude(target.latitude);
		l.setLongitude(target.longitude);
		return l;
	}

	/**
	 * Location.bearingTo returns the initial bearing in degrees east of true north;
	 * addWalkerMarker uses it to turn the starting camera.
	 */
	private float bearingBetween(LatLng from, LatLng to) {
		Location loc1 = toLocation(from);
		Location loc2 = toLocation(to);
		
		return loc1.bearingTo(loc2);
	}

    /**
     * Resumes only a walk that has started and that the user left playing, as recorded by moving.
     */
    public void resumeIfPlaying() {
        if (started == true && moving == true) {

			btnRoutePlay.setImageResource(R.drawable.ic_routepause);
			btnPopup.setVisibility(View.VISIBLE);
            r.resume();
        }
    }



    /**
     * Works out a direction in degrees from the raw latitude and longitude differences, picking
     * the quadrant from the signs. Examples: from (0,0) to (1,1) gives atan(1) = 45, and from
     * (0,0) to (-1,1) gives 90 − 45 + 90 = 135.
     */
    private float angleBetween(LatLng from, LatLng to) {
		double lat2, lon2, lat1, lon1;
		float ao;
		lat1 = from.latitude;
		lon1 = from.longitude;
		lat2 = to.latitude;
		lon2 = to.longitude;

		double x = Math.abs(lat1 - lat2);
		double y = Math.abs(lon1 - lon2);

		if ((lat1 < lat2) && (lon1 < lon2)) {
			ao = (float) Math.toDegrees(Math.atan(y / x));
		} else if ((lat1 >= lat2) && (lon1 < lon2)) {
			ao = (float) (90 - Math.toDegrees(Math.atan(y / x)) + 90);
		} else if ((lat1 >= lat2) && (lon1 >= lon2)) {
			ao = (float) (Math.toDegrees(Math.atan(y / x)) + 180);
		} else if ((lat1 < lat2) && (lon1 >= lon2)) {
			ao = (float) (90 - Math.toDegrees(Math.atan(y / x)) + 270);
		} else {
			ao = -1;
		}
		return ao;
	}
    
    /**
     * A running walk is paused when the activity leaves the foreground; onResume does not restart
     * it.
     */
    @Override
	public void onPause() {
		super.onPause();
		if (started == true && running == true) {
			btnRoutePlay.setImageResource(R.drawable.ic_routeplay);
			if (r != null)
			r.pause();
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return, the walk stays paused: onPause paused a run that was playing, and a run the
		// user paused is not resumed.
		if (started == true && running == true) {
			pausePlayState();
		}
	}
	/**
	 * Flips between paused and playing. onBackPressed uses this: the first call pauses, and
	 * choosing Not Now calls it again, which now resumes because running is false.
	 */
	private void pausePlayState() {
		if (running == true) {
			if (r != null)
				r.pause();
			btnRoutePlay.setImageResource(R.drawable.ic_routeplay);

			btnPopup.setVisibility(View.GONE);
		} else {
			if (r != null)
				r.resume();
			btnRoutePlay.setImageResource(R.drawable.ic_routepause);
			btnPopup.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * While a walk runs, Back first pauses it and asks for confirmation. Yes finishes the activity
     * and Not Now resumes the walk; when no walk is running, Back behaves normally.
     */
    @Override
	public void onBackPressed() {
        if (started == true && running == true) {
			pausePlayState();
			new AlertDialog.Builder(RouteDetailViewActivity.this)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton("Not Now",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									pausePlayState();
									dialog.dismiss();

								}
							})
					.setMessage(
							getResources().getString(
									R.string.routeRunningWhileBackMsg))
					.setCancelable(false).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only a walk that created a walker marker is stopped here; after stopping, the runner and
	 * handler references are cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (r != null && handler != null && walkerMarker != null) {
			r.stop();
			handler = null;
			r = null;
			streetViewDialog = null;
			System.gc();
		}
	}
    
	/**
	 * Analytics start-up and the screen-view event; failures are logged and ignored.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			AppHelper.getInstance(this).onInit(getApplicationContext());
			AppHelper.getInstance(this).logEvent("Route Detail View");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs and releases the analytics helper before the superclass stop; failures are ignored.
	 */
	@Override
	protected void onStop() {
		try {
			AppHelper.getInstance(this).onLog("Route Detail View");
			AppHelper.getInstance(this).onRelease(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}


	/**
	 * Shows the progress bar, downloads the directions body off the UI thread, and hands it to
	 * PolylineTask. A failed download yields an empty string, which PolylineTask fails to parse.
	 */
	private class DirectionsFetchTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {
			// For storing data from web service
			String data = "";
			try {
				// Fetching the data from web service
				data = fetchUrl(url[0]);
			} catch (Exception e) {
			    Log.d("Background Task", e.toString());
			}
			return data;
		}
		
		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null) {
				PolylineTask task = new PolylineTask(mProgressBar);
				task.execute(result);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the whole response body joined without line breaks, or an empty string if the
	 * request or read fails. The stream and connection are closed in finally whatever the outcome.
	 */
	private String fetchUrl(String strUrl) throws IOException{
		String data = "";
		InputStream iStream = null;
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strUrl);
			
			// Creating an http connection to communicate with url
			conn = (HttpURLConnection) url.openConnection();
			
			// Connecting to url
			conn.connect();
			
			// Reading data from url
			iStream = conn.getInputStream();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			
			StringBuffer sb  = new StringBuffer();
			
			String line = "";
			while( ( line = br.readLine()) != null){
				sb.append(line);
			}
			
			data = sb.toString();
			
			br.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (iStream != null)
				iStream.close();
			if (conn != null)
				conn.disconnect();
		}
		return data;
	}
}
