package com.seltavik.cg.parser;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions answer: for each route, its points in order ("lat", "lng"), each also holding the route's
 * whole duration in seconds ("duration") and length in metres ("distance").
 */
public class DirectionsParser {

	public List<List<HashMap<String, String>>> parse(JSONObject directions) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray routeArray = directions.getJSONArray("routes");
		for (int r = 0; r < routeArray.length(); r++) {
			JSONArray legs = routeArray.getJSONObject(r).getJSONArray("legs");
			long duration = 0;
			long distance = 0;
			List<LatLng> points = new ArrayList<LatLng>();
			for (int l = 0; l < legs.length(); l++) {
				JSONObject leg = legs.getJSONObject(l);
				duration += leg.getJSONObject("duration").getLong("value");
				distance += leg.getJSONObject("distance").getLong("value");
				JSONArray steps = leg.getJSONArray("steps");
				for (int s = 0; s < steps.length(); s++)
					points.addAll(PolyUtil.decode(steps.getJSONObject(s).getJSONObject("polyline").getString("points")));
			}
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			for (LatLng point : points) {
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("lat", Double.toString(point.latitude));
				values.put("lng", Double.toString(point.longitude));
				values.put("duration", Long.toString(duration));
				values.put("distance", Long.toString(distance));
				path.add(values);
			}
			routes.add(path);
		}
		return routes;
	}
}
