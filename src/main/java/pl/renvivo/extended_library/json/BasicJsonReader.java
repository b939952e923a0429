/*
 * Fetches an address with a plain GET through HttpURLConnection and parses the whole body as one
 * JSON object.
 */
package pl.renvivo.extended_library.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicJsonReader {

	/**
	 * GETs the address and parses the body. A network failure arrives as a JSONException too.
	 */
	public static JSONObject getJsonFrom(String url) throws JSONException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The whole body is read into memory as UTF-8; an error status makes getInputStream
			// throw IOException, which becomes a JSONException below.
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				// Runs after the stream closes, whether parsing succeeded or threw.
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new JSONException("Cannot read " + url + ": " + e);
		}
	}
}
