/*
 * Stand-in for the reviews service: setccdata stores a review sent with its fields in the query, in place of the same
 * user's earlier review of the entity, and answers {"result":"1"}; getccdata returns
 * the stored reviews of an app as {"details":[{appKey, email, userRating, userComments, date}]}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReviewsService implements HttpHandler {

    private static final List<String> SAME_REVIEW = List.of("appid", "keyid", "datasetcode", "emailid");

    private final List<Map<String, String>> reviews = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/setccdata")) {
            query.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            synchronized (reviews) {
                // A user's review of an entity replaces the one that user gave it before.
                reviews.removeIf(review -> SAME_REVIEW.stream().allMatch(key -> String.valueOf(review.get(key)).equals(String.valueOf(query.get(key)))));
                reviews.add(query);
            }
            WebServers.reply(exchange, 200, "application/json", "{\"result\":\"1\"}");
        } else if (path.endsWith("/getccdata")) {
            StringBuilder json = new StringBuilder("{\"status\":\"1\",\"details\":[");
            synchronized (reviews) {
                for (Map<String, String> review : reviews) {
                    if (!review.getOrDefault("appid", "").equals(query.get("appid"))) {
                        continue;
                    }
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"appKey\":")
                            .append(Integer.parseInt(review.getOrDefault("keyid", "0"))).append(",\"email\":")
                            .append(quote(review.get("emailid"))).append(",\"name\":").append(quote(review.get("name")))
                            .append(",\"userRating\":").append(quote(review.get("rating")))
                            .append(",\"userComments\":").append(quote(review.get("comment")))
                            .append(",\"date\":").append(quote(review.get("date"))).append('}');
                }
            }
            WebServers.reply(exchange, 200, "application/json", json.append("]}").toString());
        } else {
            WebServers.reply(exchange, 404, "text/plain", "unknown path " + path);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String quote(String text) {
        if (text == null) {
            return "\"\"";
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
