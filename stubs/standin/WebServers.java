/*
 * Stand-in for the web servers that the app calls, none of which can be reached here: small servers on the JDK's
 * com.sun.net.httpserver, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, that answer each host the app names.
 * The test JVM and the start map those host names to 127.0.0.1 (-Djdk.net.hosts.file=target/hosts) and trust the
 * certificate that the build makes (-Djavax.net.ssl.trustStore=target/standin.jks).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServers {

    static final String KEY_STORE = "target/standin.jks";
    static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    static {
        HANDLERS.put("feeds.bbci.co.uk", new FileHandler("data/standin/news.rss", "application/rss+xml"));
        ReviewsService reviews = new ReviewsService();
        HANDLERS.put("api.reviews.example", reviews);
        HANDLERS.put("api.contribution-service.example", reviews);
    }

    private WebServers() {
    }

    /** Starts both servers, unless they run already (in this class loader, or in another one of the JVM). */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        http.createContext("/", WebServers::dispatch);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", WebServers::dispatch);
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        HttpHandler handler = host == null ? null : HANDLERS.get(host.replaceFirst(":\\d+$", ""));
        if (handler == null) {
            reply(exchange, 404, "text/plain", "no stand-in for " + host);
        } else {
            handler.handle(exchange);
        }
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }
}
