/*
 * Robolectric tests of the map screens: a place's detail map and the markers around it, the nearby
 * list, the external maps intent, the detail rows' adapter, and a route screen. The route screen
 * draws a polyline, walks its points with stop dialogs, and has a speed picker, a wake lock and a
 * street view dialog. Each test installs the test data, starts the local web servers and marks the
 * app online before building its activity. mapOf fetches the GoogleMap through getMapAsync; titles
 * and markerAt read its markers by title or by exact position. Marker and polyline loads are
 * asynchronous, so tests wait through AppRunner before checking them.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.adapters.TermDetailMapAdapter;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServers;

/** A place's map with the places around it, the nearby screen, and a route walk along the Directions route. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void data() throws Exception {
        TestData.install();
        WebServers.start();
        AppRunner.online();
    }

    private static GoogleMap mapOf(FragmentActivity activity) {
        // A one-element array lets the callback lambda store the map; if the fragment never calls
        // back, the method returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idling the main looper delivers the getMapAsync callback before the array is read.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        // Titles come in the order getMarkers returns them, so callers compare them as a set or as
        // a single-item list.
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }

    /** Bo-Kaap and its museum stand at one point, under one marker that counts them. */
    private static final LatLng BO_KAAP = new LatLng(-33.9206, 18.4146);

    private static Marker markerAt(GoogleMap map, LatLng point) {
        // LatLng equality is exact, so only a marker at exactly that coordinate matches; with
        // none, the result is null.
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().equals(point))
                return marker;
        return null;
    }

    @Test
    public void aPlaceShowsThePlacesWithinTenKilometresAndOpensThemOrTheMapsApp() throws Exception {
        MapViewDetailActivity place = Robolectric.buildActivity(MapViewDetailActivity.class, new Intent()
                .putExtra("table_name", "places").putExtra("term_id", 101).putExtra("detail_view_type", "map_view")).setup().get();
        GoogleMap map = mapOf(place);
        // Markers for the surrounding places arrive asynchronously, so the check waits for one of
        // them first.
        AppRunner.waitFor(() -> titles(map).contains("Kirstenbosch Garden"));
        List<String> titles = titles(map);
        // Bo-Kaap is found by position because its marker stands for two places rather than
        // carrying one place's title.
        assertTrue(titles.toString(), titles.contains("Kirstenbosch Garden") && markerAt(map, BO_KAAP) != null);
        // A place outside the ten-kilometre radius must not get a marker.
        assertFalse(titles.toString(), titles.contains("Robben Island"));

        place.findViewById(R.id.btn_goto_map).performClick();
        Intent nearby = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NearByActivity.class.getName(), nearby.getComponent().getClassName());
        NearByActivity around = Robolectric.buildActivity(NearByActivity.class, nearby).setup().get();
        ListView list = around.findViewById(R.id.nearby_list);
        // The nearby list must hold at least the three places found around the place.
        assertTrue(list.getAdapter().getCount() >= 3);

        place.findViewById(R.id.goto_google_map).performClick();
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // The maps app receives the place's name and city in the query parameter q.
        assertEquals("Table Mountain, Cape Town, South Africa", maps.getData().getQueryParameter("q"));
    }

    @Test
    public void aRouteWalkFollowsTheDirectionsRoute() throws Exception {
        // Puts a <<>> marker and two line breaks into the first route point's description, to
        // check how the stop dialog formats them.
        TestData.content("update routepoint set rtept_longdesc = 'planted in 1652<<>> by the company' || char(10) || char(10)"
                + " || 'it still grows vegetables' where rtept_id = 1");
        ActivityController<RouteDetailViewActivity> screen = Robolectric.buildActivity(RouteDetailViewActivity.class, new Intent()
                .putExtra("table_name", "route").putExtra("term_id", 401).putExtra("term_name", "City Bowl Walk")
                .putExtra("detail_view_type", "route_view")).setup();
        RouteDetailViewActivity route = screen.get();
        GoogleMap map = mapOf(route);
        // The route is drawn after an asynchronous fetch, so the test waits until a polyline
        // exists.
        AppRunner.waitFor(() -> !map.getPolylines().isEmpty());
        for (int i = 1; i < route.routePoints.size(); i++) // each point of the walk is passed once
            assertNotEquals(route.routePoints.get(i - 1), route.routePoints.get(i));
        assertEquals(1, map.getPolylines().size());
        // The single polyline must start at the first stop's coordinates, which also carries one
        // of the markers checked below.
        assertEquals(new LatLng(-33.9275, 18.4172), map.getPolylines().get(0).getPoints().get(0));
        List<LatLng> stops = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            stops.add(marker.getPosition());
        assertTrue(stops.toString(), stops.containsAll(List.of(new LatLng(-33.9275, 18.4172), new LatLng(-33.9221, 18.4194),
                new LatLng(-33.9206, 18.4146))));

        route.findViewById(R.id.iv_route_play).performClick();
        // Three seconds of looper time let the walk reach the first stop and show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DialogFragment stop = (DialogFragment) route.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog");
        assertTrue(stop != null && stop.getDialog().isShowing());
        // The sentence is capitalised, the <<>> marker is removed, a full stop closes each
        // paragraph, and a lone full stop stands between the blank lines.
        assertEquals("Planted in 1652 by the company.\n\n.\n\nIt still grows vegetables",
                ((TextView) stop.getView().findViewById(R.id.tv_description)).getText().toString());
        LatLng first = map.getCameraPosition().target;
        stop.dismiss();
        // Ten more seconds after dismissing let the walk move on, so the camera target differs
        // from the first stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(first, map.getCameraPosition().target);

        // paused by the user, the walk stays paused when the screen comes back
        if (!route.running)
            route.findViewById(R.id.iv_route_play).performClick();
        route.findViewById(R.id.iv_route_play).performClick();
        // Pausing and resuming the activity must not restart a walk that the user paused.
        screen.pause().resume();
        assertFalse(route.running);
        // the walk's end lets the screen sleep again
        route.findViewById(R.id.iv_route_play).performClick();
        // Read by reflection because the activity keeps the lock in a private field.
        PowerManager.WakeLock screenOn = ReflectionHelpers.getField(route, "mWakeLock");
        assertTrue(route.running && screenOn.isHeld());
        ((RouteDetailViewActivity.RouteRunner) ReflectionHelpers.getField(route, "r")).finishRoute();
        // Finishing the walk must release the wake lock that was held while it ran.
        assertFalse(screenOn.isHeld());
    }
    @Test
    public void aWalkOfOneHopPlaysAndPauses() throws Exception {
        RouteDetailViewActivity route = Robolectric.buildActivity(RouteDetailViewActivity.class, new Intent()
                .putExtra("table_name", "route").putExtra("term_id", 401).putExtra("term_name", "City Bowl Walk")
                .putExtra("detail_view_type", "route_view")).setup().get();
        GoogleMap map = mapOf(route);
        AppRunner.waitFor(() -> !map.getPolylines().isEmpty());
        // as a route shorter than one step gives: its start and its end
        route.routePoints = new ArrayList<>(List.of(route.routePoints.get(0), route.routePoints.get(route.routePoints.size() - 1)));
        // Play then pause on a two-point route; the walk must end up paused rather than stuck
        // running.
        route.findViewById(R.id.iv_route_play).performClick();
        route.findViewById(R.id.iv_route_play).performClick();
        assertFalse(route.running);
    }

    @Test
    public void aPlacesDetailRowsKeepTheirOwnColourTextAndLinks() throws Exception {
        MapViewDetailActivity place = Robolectric.buildActivity(MapViewDetailActivity.class, new Intent()
                .putExtra("table_name", "places").putExtra("term_id", 101).putExtra("detail_view_type", "map_view")).setup().get();
        // The adapter shifts indices by one: group 0 is painted with 2, the list's second colour.
        ArrayList<Integer> colours = new ArrayList<>(List.of(1, 2, 3, 4));
        android.os.Bundle cities = new android.os.Bundle();
        cities.putBoolean("fromCities", true); // opened from a city: its category links to the city's places
        TermDetailMapAdapter rows = new TermDetailMapAdapter(place, new ArrayList<>(List.of("Type", "Category", "Phone", "Description")),
                colours, new ArrayList<>(List.of("Park", "Nature", "+27 21 000 0000", "top<<>> of the city\n\nby cable car")),
                "places", cities);
        FrameLayout parent = new FrameLayout(place);
        View group = rows.getGroupView(0, false, null, parent);
        assertEquals(2, ((android.graphics.drawable.ColorDrawable) group.findViewById(R.id.main_parent_layout).getBackground()).getColor());

        // Child views are requested per group; the first group's child must get a click listener
        // because fromCities is set.
        View link = rows.getChildView(0, 0, false, null, parent);
        assertTrue(link.findViewById(R.id.text_label).hasOnClickListeners());
        // Passing link as convertView checks that a reused row drops the earlier listener and
        // colour; child 1 shows the third value, the phone number.
        TextView phone = rows.getChildView(1, 0, false, link, parent).findViewById(R.id.text_label);
        assertEquals("+27 21 000 0000", phone.getText().toString());
        assertFalse(phone.hasOnClickListeners());
        assertEquals(place.getColor(R.color.black), phone.getCurrentTextColor());
        TextView description = rows.getChildView(2, 0, false, null, parent).findViewById(R.id.text_label);
        // As in the route dialog, the description starts capitalised and loses its <<>> marker.
        assertTrue(description.getText().toString(), description.getText().toString().startsWith("Top of the city"));
    }

    @Test
    public void theCategoryFilterHidesAndShowsThePlacesAround() throws Exception {
        MapViewDetailActivity place = Robolectric.buildActivity(MapViewDetailActivity.class, new Intent()
                .putExtra("table_name", "places").putExtra("term_id", 101).putExtra("detail_view_type", "map_view")).setup().get();
        GoogleMap map = mapOf(place);
        AppRunner.waitFor(() -> markerAt(map, BO_KAAP) != null);
        place.findViewById(R.id.createEt).performClick();
        PopupWindow selector = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(selector.isShowing());
        ViewGroup items = (ViewGroup) selector.getContentView();
        ArrayList<View> places = new ArrayList<>();
        items.findViewsWithText(places, "Places", View.FIND_VIEWS_WITH_TEXT);
        // The click target is the row holding the "Places" label, not the label's TextView.
        View item = (View) places.get(0).getParent();

        item.performClick();
        AppRunner.settle(200);
        // With Places toggled off, after 200 ms only the place's own marker is left.
        assertEquals(List.of("Table Mountain"), titles(map));
        item.performClick();
        // A second click on the same row toggles the category back on, so the Bo-Kaap marker
        // returns.
        AppRunner.waitFor(() -> markerAt(map, BO_KAAP) != null);
        assertTrue(markerAt(map, BO_KAAP) != null);
    }
    @Test
    public void theExpandedMapsMarkerOfSeveralPlacesOffersThemAndOpensTheChosenOne() throws Exception {
        MapViewDetailActivity place = Robolectric.buildActivity(MapViewDetailActivity.class, new Intent()
                .putExtra("table_name", "places").putExtra("term_id", 101).putExtra("detail_view_type", "map_view")).setup().get();
        GoogleMap map = mapOf(place);
        AppRunner.waitFor(() -> markerAt(map, BO_KAAP) != null);
        map.clickMarker(markerAt(map, BO_KAAP)); // the first tap expands the map
        // Waits a second for the expansion; the second tap on the shared marker then opens a
        // chooser listing its two places.
        AppRunner.settle(1000);
        map.clickMarker(markerAt(map, BO_KAAP));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // Row 1 chooses the second place, and the screen's name switches to it.
        shadowOf(chooser).clickOnItem(1);
        AppRunner.settle(200);
        assertEquals("Bo-Kaap Museum", ((TextView) place.findViewById(R.id.txt_entityName)).getText().toString());
    }
    @Test
    public void theWalksSpeedIsChosenAndStreetViewOpens() throws Exception {
        RouteDetailViewActivity route = Robolectric.buildActivity(RouteDetailViewActivity.class, new Intent()
                .putExtra("table_name", "route").putExtra("term_id", 401).putExtra("term_name", "City Bowl Walk")
                .putExtra("detail_view_type", "route_view")).setup().get();
        View speed = route.findViewById(R.id.btn_popup);
        speed.performClick();
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(speeds.isShowing());
        ((ViewGroup) speeds.getContentView()).getChildAt(4).performClick();
        assertFalse(speeds.isShowing());
        assertEquals(R.drawable.ic_fivex, shadowOf(((ImageView) speed).getDrawable()).getCreatedFromResId());
        assertTrue(route.findViewById(R.id.iv_streetview).isEnabled());

        route.findViewById(R.id.iv_streetview).performClick();
        // Runs queued main-thread work, so the fragment tagged TAG_STREETVIEW_DIALOG is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment streetView = (DialogFragment) route.getSupportFragmentManager().findFragmentByTag("TAG_STREETVIEW_DIALOG");
        assertTrue(streetView != null && streetView.getDialog().isShowing());
    }
}
