/*
 * Stand-in for the web servers that the app calls, none of which can be reached here: a small server on the JDK's
 * com.sun.net.httpserver, behind HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, that answers each host the app
 * names.
 * The test JVM and the start map those host names to 127.0.0.1 (-Djdk.net.hosts.file=target/hosts) and trust the
 * certificate that the build makes (-Djavax.net.ssl.trustStore=target/standin.jks).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    private static ServerSocket plainFront;
    private static ServerSocket tlsFront;

    static {
        HANDLERS.put("feeds.bbci.co.uk", new FileHandler("data/standin/news.rss", "application/rss+xml"));
        ReviewsService reviews = new ReviewsService();
        HANDLERS.put("api.reviews.example", reviews);
        HANDLERS.put("api.contribution-service.example", reviews);
        HANDLERS.put("maps.googleapis.com", new DirectionsService());
        HANDLERS.put("promotions.example", new FileHandler("data/standin/promotions.json", "application/json"));
        HANDLERS.put("images.example", files("data/standin/images"));
        HANDLERS.put("storage.googleapis.com", files("target/packs"));
        HANDLERS.put("1-dot-inapppackages.appspot.com",
                exchange -> reply(exchange, 403, "application/json", "{\"status\":\"denied\"}"));
    }

    private WebServers() {
    }

    /** Starts both servers, unless they run already (in this class loader, or in another one of the JVM). */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try {
            plainFront = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException alreadyRunning) {
            return;
        }
        SSLContext ssl = sslContext();
        tlsFront = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", WebServers::dispatch);
        http.start();
        front(plainFront, http.getAddress().getPort());
        front(tlsFront, http.getAddress().getPort());
    }

    /**
     * Hands each connection of a public port on to a server, with its request line as Android's HTTP client and
     * real servers take it: '|' percent-encoded and a doubled leading '/' made single (the JDK's server refuses
     * both).
     */
    private static void front(ServerSocket front, int serverPort) {
        Thread acceptor = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    Socket server = new Socket("127.0.0.1", serverPort);
                    InputStream in = client.getInputStream();
                    StringBuilder line = new StringBuilder();
                    for (int c; (c = in.read()) != -1 && c != '\n';) {
                        line.append((char) c);
                    }
                    // One request a connection: the server closes it after answering, so a client's next request comes
                    // on a new connection, whose request line is rewritten in turn.
                    String requestLine = line.toString().replace("|", "%7C").replaceFirst(" //+", " /") + "\nConnection: close\r\n";
                    server.getOutputStream().write(requestLine.getBytes(StandardCharsets.ISO_8859_1));
                    pipe(in, server.getOutputStream(), server);
                    pipe(server.getInputStream(), client.getOutputStream(), client);
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void pipe(InputStream from, OutputStream to, Socket closeWhenDone) {
        Thread copier = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = from.read(buffer)) > 0;) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException closed) {
                // the other side closed the connection
            } finally {
                try {
                    closeWhenDone.shutdownOutput();
                } catch (IOException alreadyClosed) {
                    // nothing left to end
                }
            }
        });
        copier.setDaemon(true);
        copier.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            try {
                plainFront.close();
                tlsFront.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            http = null;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        HttpHandler handler = host == null ? null : HANDLERS.get(host.replaceFirst(":\\d+$", ""));
        // The server closes each connection after its answer (see front), so the client is told not to keep it.
        exchange.getResponseHeaders().set("Connection", "close");
        if (handler == null) {
            reply(exchange, 404, "text/plain", "no stand-in for " + host);
        } else {
            handler.handle(exchange);
        }
    }

    /**
     * The files that the app's links name, from a folder by their file name: the images of the promotions
     * (data/standin/images) and the image packs that the build zips from data/category (target/packs).
     */
    private static HttpHandler files(String folder) {
        return exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last path segment picks the file, so the bucket and folder parts of a
            // storage.googleapis.com link are ignored here, unlike the real service, which serves
            // each object by its full path.
            java.io.File file = new java.io.File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!file.isFile()) {
                reply(exchange, 404, "text/plain", "no file " + path);
                return;
            }
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            // Sent as plain bytes: for image/* the JDK's URL.getContent() under Robolectric hands back an image
            // object rather than the stream that Android's gives and the app decodes.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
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
