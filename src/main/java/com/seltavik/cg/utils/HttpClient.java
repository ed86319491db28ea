package com.seltavik.cg.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET that returns the response body as text.
 */
public class HttpClient {

	public HttpURLConnection createRequest(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection;
	}

	public String execute(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Returns the body of a GET (or with post, an empty POST) of url, or "" when the request fails. */
	public String getResponse(String url, boolean post) {
		try {
			HttpURLConnection connection = createRequest(url);
			if (post)
				connection.setRequestMethod("POST");
			return execute(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
