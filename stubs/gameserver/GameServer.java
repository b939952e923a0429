// Stand-in for the game's server (not rebuilt here): a small HTTP server on this machine that
// answers the level sync and serves level images and thumbnails from one data folder.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data folder holds <table>.json ({"data": [...], "deleted": [...], "revision": R}),
 * img/<res>/<name> and thumb/<name>. A sync from revision N gets the file's lists while N is
 * below R, and empty lists once N has reached R.
 */
public class GameServer {

	private static final Pattern SYNC = Pattern.compile("/api/[^/]+/get/([a-z_]+)/rev/(-?\\d+)");

	private final HttpServer server;
	private final File data;

	public GameServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		try {
			Matcher sync = SYNC.matcher(path);
			if (sync.matches()) {
				body = sync(sync.group(1), Integer.parseInt(sync.group(2)));
			} else if ((path.startsWith("/img/") || path.startsWith("/thumb/")) && !path.contains("..")) {
				File file = new File(data, path.substring(1));
				if (file.isFile()) body = Files.readAllBytes(file.toPath());
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private byte[] sync(String table, int revision) throws IOException, JSONException {
		File file = new File(data, table + ".json");
		if (!file.isFile()) return null;
		JSONObject answer = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		if (revision >= answer.getInt("revision")) {
			answer.put("data", new JSONArray());
			answer.put("deleted", new JSONArray());
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}
}
