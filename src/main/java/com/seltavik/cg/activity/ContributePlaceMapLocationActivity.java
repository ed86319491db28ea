/*
 * Lets the user pick a map point and hands it back to the calling activity as a
 * "latitude,longitude" string under the "result" extra with RESULT_OK. onCreate asks for location
 * permission when needed, and a grant leads to initMapFragment. Its map callback, onMapReady,
 * checks the device location settings and then calls moveToCurrentLocation. That method drops a
 * red marker at the last known fix and wires listeners so the marker follows the centre of the
 * map. Both buttons stay hidden until a marker or a location exists, and each one ends the
 * activity with its own coordinates.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

public class ContributePlaceMapLocationActivity extends NavigationDrawerActivity
				implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback{
	
	private Toolbar toolbar;
	private Button currentLocationButton;
	private Button markerLocationButton;
	private GoogleMap map;
	private GoogleApiClient locationApiClient;
	private GoogleApiClient mapApiClient;
	/**
	 * Set by the first my-location update, so the camera jumps to the user only once and later
	 * updates leave the user's panning alone.
	 */
	private boolean locationSet=false;
	/**
	 * Created once, at the last known fix or at the camera target, and only moved after that. The
	 * marker button becomes visible only after this is assigned, so its click handler reads it
	 * without a null check.
	 */
	private Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute_place_map_location);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		drawerToggleEnabled = false;
		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		setupAdBanner();
		setToolbarTitle("Select Location");
		menuEnabled = false;
		currentLocationButton=(Button)findViewById(R.id.btnUseCurrentLocation);
		markerLocationButton=(Button)findViewById(R.id.btnUseMarkerlocation);
		currentLocationButton.setVisibility(View.INVISIBLE);
		markerLocationButton.setVisibility(View.INVISIBLE);
		
		
		// The field is always null at this point in onCreate, so the client is built for each new
		// activity instance; its onConnected callback runs moveToCurrentLocation.
		if(locationApiClient==null){
			
			locationApiClient=new GoogleApiClient.Builder(ContributePlaceMapLocationActivity.this)
			
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API).build();

			}
		
		currentLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without either location permission the click does nothing. With one, the fused
				// provider's last fix is returned rather than the marker position.
				if (ActivityCompat.checkSelfPermission(ContributePlaceMapLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ContributePlaceMapLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					return;
				}
				FusedLocationProviderClient fusedLocationProviderClient= LocationServices.getFusedLocationProviderClient(ContributePlaceMapLocationActivity.this);
				fusedLocationProviderClient.getLastLocation().addOnSuccessListener(ContributePlaceMapLocationActivity.this, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location mLastLocation) {
						// A null last fix, as when no location has been obtained yet, leaves the
						// activity open and shows no message.
						if(mLastLocation!=null){

							Intent intent = new Intent();
							// The coordinates are joined with a plain comma using Java's double
							// formatting; for example -33.92 and 18.42 give "-33.92,18.42".
							intent.putExtra("result", mLastLocation.getLatitude()+","+ mLastLocation.getLongitude());
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});


			}
		});
		
		markerLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Reports the marker position, which the camera listener keeps at the map centre,
				// so this is where the user last panned to.
				intent.putExtra("result", marker.getPosition().latitude+","+ marker.getPosition().longitude);
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			}
		});

		// Below API 23 location permissions are granted at install time, so the map is set up
		// straight away.
		if (Build.VERSION.SDK_INT < 23) {
			initMapFragment();
		} else {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				initMapFragment();

			} else {
				// If the user has denied the permission before, a dialog explains it first, and
				// its Ok button sends the same request as the else branch.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
					new AlertDialog.Builder(this).setTitle("GPS permission")
							.setMessage("GPS permission allows us to access location data. Please allow in App Settings for additional functionality.")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// onRequestPermissionsResult matches request code 5 and builds
									// the map only if the first entry, fine location, was granted.
									ActivityCompat.requestPermissions(ContributePlaceMapLocationActivity.this,
											new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
											5);
								}
							}).show();

				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
							5);

				}
			}
		}
	}
	
	/**
	 * Needs the SupportMapFragment with id map in the layout; once the map loads, onMapReady is
	 * called back on this activity.
	 */
	private void initMapFragment(){
		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map=googleMap;
		googleMap.setBuildingsEnabled(true);
		googleMap.setIndoorEnabled(false);
		googleMap.setTrafficEnabled(false);
		// Without permission the map still shows, but the settings check below is skipped, so no
		// marker, camera listener or button appears.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;
		}
		googleMap.setMyLocationEnabled(true);

		// A second client, separate from locationApiClient, used only for the settings check; its
		// callbacks only print to standard output.
		mapApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@Override
					public void onConnectionSuspended(int arg0) {
						System.out.print("Connection Suspended google api client");

					}

					@Override
					public void onConnected(Bundle connectionHint) {
						System.out.print("Connected google api client");
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
						System.out.print("Connection Failed google api client");
					}
				}).build();
		mapApiClient.connect();
		// Describes high-accuracy updates every 30 s and at most every 5 s. It is used only to ask
		// whether the device settings satisfy it, not to start updates.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		// The callback picks the next step from the status code; any code other than the three
		// handled leaves the map without a marker or buttons.
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mapApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				com.google.android.gms.common.api.Status status = result.getStatus();
				LocationSettingsStates state = result.getLocationSettingsStates();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						moveToCurrentLocation();
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Ask the user to turn on location settings; the answer arrives in onActivityResult
						try {
							// onActivityResult matches request code 555. If sending the intent
							// fails, the exception is ignored and no marker or button appears.
							status.startResolutionForResult(ContributePlaceMapLocationActivity.this, 555);
						} catch (IntentSender.SendIntentException e) {

						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// The settings stay as they are; the map still lets the user pick a location
						moveToCurrentLocation();
						break;
				}
			}
		});

	}

	/**
	 * Relies on map already being set by onMapReady. It places or reuses a marker at the last
	 * known fix once that fix arrives. Right away it also snaps any existing marker to the camera
	 * target and installs the camera and my-location listeners. It can run more than once, and
	 * each call replaces both listeners.
	 */
	public void moveToCurrentLocation(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;
		}
		FusedLocationProviderClient fusedLocationProviderClient= LocationServices.getFusedLocationProviderClient(this);
		fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location mLastLocation) {
				if (mLastLocation != null) {
					final double latitude = mLastLocation.getLatitude();
					final double longitude = mLastLocation.getLongitude();
					final LatLng CENTER = new LatLng(latitude, longitude);

					MarkerOptions marks = new MarkerOptions()
							.position(CENTER)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_RED))
							.draggable(true);
					// On repeat calls the existing marker is moved instead of adding another, so
					// the map holds one marker.
					if (marker == null)
						marker = map.addMarker(marks);
					else
						marker.setPosition(CENTER);
					// Moving the camera fires the camera listener installed below, which sets the
					// marker to this same centre.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER,14));

					markerLocationButton.setVisibility(View.VISIBLE);
					currentLocationButton.setVisibility(View.VISIBLE);
				}
			}
		});



		// Runs before the last fix arrives, so on a repeat call the existing marker first snaps to
		// the current view centre.
		if (marker!=null){
		marker.setPosition(map.getCameraPosition().target);
		
		}
		// Pins the marker to the view centre on every camera move, creating it the first time and
		// then revealing the marker button. A marker made here is not draggable, unlike the one
		// made from the last fix.
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
				if(marker!=null){
					marker.setPosition(arg0.target);

				}else{
				MarkerOptions markerOptions=new MarkerOptions();
				markerOptions.position(arg0.target);
				

				markerOptions
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				marker=map.addMarker(markerOptions);
				
				markerLocationButton.setVisibility(View.VISIBLE);
				
				}
			}
		});
		// The first non-null fix centres the camera once and reveals the current-location button;
		// the camera move then places the marker through the camera listener.
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				if (location != null && !locationSet) {
					final double latitude = location.getLatitude();
					final double longitude = location.getLongitude();
					final LatLng CENTER = new LatLng(latitude, longitude);
					locationSet=true;
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER,14));

					currentLocationButton.setVisibility(View.VISIBLE);
				}
			}

		});
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, which is fine location because it is listed
		// first in both requests; a grant of coarse location alone counts as a denial.
		if (requestCode == 5) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initMapFragment();
			} else {


				AppHelper.showToastIfNotEmpty(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);

			}
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		// Errors from AppHelper are printed and ignored, so the page still opens.
		try {
			AppHelper.getInstance(this)
					.onInit(getApplicationContext());
			AppHelper.getInstance(this).logEvent("Contribute Map Location Page");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		// onLog runs before onRelease, matching onInit in onStart; errors are printed so
		// super.onStop still runs.
		try {
			AppHelper.getInstance(this)
					.onLog("Contribute Map Location Page");
			AppHelper.getInstance(this).onRelease(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {
// Runs the same marker and listener setup that the settings check triggers.
moveToCurrentLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whatever the user chose in the settings dialog; even without a last fix, the camera
		// listener still creates a marker.
		if (requestCode==555){
	moveToCurrentLocation();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The caller gets RESULT_CANCELED and no "result" extra; the toolbar's back arrow takes
		// this same path.
		setResult(RESULT_CANCELED,new Intent());
		finish();
	}
}
