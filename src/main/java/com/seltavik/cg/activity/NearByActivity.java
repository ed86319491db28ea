package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;

import java.util.ArrayList;

/**
 * The places of the chosen categories around a point, within about 10 km: on a map and in a list; a place opens
 * its detail.
 */
public class NearByActivity extends NavigationDrawerActivity implements OnMapReadyCallback {

	/** Half the side of the square searched, in degrees of latitude (about 10 km). */
	private static final float RADIUS_DEGREES = 0.09f;

	private LatLng center;
	private ArrayList<Category2> places;
	private GoogleMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_by);
		setupToolbar(true, (Toolbar) findViewById(R.id.custom_toolbar));
		Bundle extras = getIntent().getExtras();
		setToolbarTitle(extras.getString("term_name"));
		center = extras.getParcelable("term_lat_lng");
		ArrayList<Category> categories = extras.getParcelableArrayList("intent_selected_category_list");
		places = GuideDataProvider.getInstance().getEntitiesInBounds(categories, (float) center.latitude + RADIUS_DEGREES,
				(float) center.latitude - RADIUS_DEGREES, (float) center.longitude + RADIUS_DEGREES,
				(float) center.longitude - RADIUS_DEGREES);
		ArrayList<String> names = new ArrayList<String>();
		for (Category2 place : places)
			names.add(place.getName());
		ListView list = findViewById(R.id.nearby_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener((parent, view, position, id) -> openPlace(places.get(position)));
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		for (Category2 place : places)
			map.addMarker(new MarkerOptions().position(place.getLatLng()).title(place.getName()));
		map.setOnInfoWindowClickListener(marker -> {
			for (Category2 place : places)
				if (place.getName().equals(marker.getTitle()))
					openPlace(place);
		});
		resumeRouteIfActive();
	}

	/** Brings the map back to the point the places are around, after a dialog over it closes. */
	public void resumeRouteIfActive() {
		if (map != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
	}

	private void openPlace(Category2 place) {
		startActivity(new Intent(this, MapViewDetailActivity.class).putExtra("term_id", place.getId())
				.putExtra("term_name", place.getName()).putExtra("table_name", place.getTableName()));
	}
}
