/*
 * Stand-in for the Directions web service: a route through the requested origin, waypoints ("lat,lng" separated
 * by '|', an "optimize:true" flag allowed) and destination, in straight legs, each with its great-circle
 * distance, a duration at a fixed walking speed, and the encoded polyline of its two ends.
 */
package standin;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DirectionsService implements HttpHandler {

    /** Metres per second. */
    static final double SPEED = 1.4;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<LatLng> points = new ArrayList<>();
        String origin = null;
        String destination = null;
        String waypoints = "";
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "";
            switch (keyValue[0]) {
                case "origin":
                    origin = value;
                    break;
                case "destination":
                    destination = value;
                    break;
                case "waypoints":
                    waypoints = value;
                    break;
                default:
                    break;
            }
        }
        if (origin == null || destination == null) {
            WebServers.reply(exchange, 200, "application/json", "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }
        points.add(point(origin));
        // The optimize:true flag is dropped and waypoints keep request order, whereas the
        // Directions API may reorder them and reports waypoint_order.
        for (String waypoint : waypoints.split("\\|")) {
            if (!waypoint.isEmpty() && !waypoint.startsWith("optimize:")) {
                points.add(point(waypoint));
            }
        }
        points.add(point(destination));
        StringBuilder legs = new StringBuilder();
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng from = points.get(i);
            LatLng to = points.get(i + 1);
            long metres = Math.round(SphericalUtil.computeDistanceBetween(from, to));
            // Legs lack the text fields, locations and overview_polyline that the Directions API
            // returns.
            legs.append(i == 0 ? "" : ",").append("{\"distance\":{\"value\":").append(metres)
                    .append("},\"duration\":{\"value\":").append(Math.round(metres / SPEED))
                    .append("},\"steps\":[{\"polyline\":{\"points\":")
                    .append(quote(PolyUtil.encode(Arrays.asList(from, to)))).append("}}]}");
        }
        WebServers.reply(exchange, 200, "application/json",
                "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "]}]}");
    }

    /**
     * Takes only "lat,lng"; addresses or place IDs, which the Directions API accepts, throw
     * NumberFormatException here.
     */
    private static LatLng point(String latLng) {
        String[] parts = latLng.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
