/*
 * Part of the web-server stand-ins: answers every request with the content of one data file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class FileHandler implements HttpHandler {

    private final String file;
    private final String type;

    FileHandler(String file, String type) {
        this.file = file;
        this.type = type;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        WebServers.reply(exchange, 200, type, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }
}
