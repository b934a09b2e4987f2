package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's server (www.lockapp-server.example), which cannot be had here. It
 * listens on 127.0.0.1; the app reaches it through the JVM's http.proxyHost/http.proxyPort
 * settings, which start() points at it. Every form posted (error.php, action.php, ...) is
 * stored as one record, readable afterwards with records(page). A page whose name is a file in
 * the data folder (adconfig8.php, house.php, images) is answered with that file; another post
 * gets an empty answer, another get a 404.
 */
public class LockServer {
	private final File dataDir;
	private final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer server;

	public LockServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public LockServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The forms posted to page (e.g. "error.php"), oldest first, each with its fields in order. */
	public List<Map<String, String>> records(String page) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (records) {
			for (Map<String, String> r : records)
				if (page.equals(r.get("page")))
					found.add(r);
		}
		return found;
	}

	private void handle(HttpExchange ex) throws IOException {
		String page = ex.getRequestURI().getPath().substring(1);
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("page", page);
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					record.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			records.add(record);
		}
		File file = new File(dataDir, page);
		byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		int status = file.isFile() || ex.getRequestMethod().equals("POST") ? 200 : 404;
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}
}
