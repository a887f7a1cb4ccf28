// Stand-in for the app service at http://appservice.example/service/... (the maker's server):
// it answers the two promoted-app lists (Utils.strURLSplashHalf, Utils.strURLExitHalf) with the
// JSON data file apps.json beside it, serves a plain privacy-policy page, and records each
// device-token registration that SendAppToken posts (form fields app_id and device_token): in
// memory (registrations()) and as a line on stdout.
// It listens on 127.0.0.1:80; the app's JVM maps appservice.example to it with
// -Djdk.net.hosts.file=stubs/appservice/hosts. Run it alone with main() from the project folder.
package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppService {

	public static final int PORT = 80;
	static final String DATA_FILE = "stubs/appservice/apps.json";

	private static HttpServer server;
	private static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/**
	 * Starts the service unless it runs already. A second call, or a port already held (for
	 * example by a service started on its own), leaves things as they are.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.createContext("/service/Gstore/splash_apps", AppService::serveList);
			s.createContext("/service/Gstore/exit_apps", AppService::serveList);
			s.createContext("/service/Gstore/register_token", AppService::registerToken);
			s.createContext("/service/privacy_policy", AppService::servePrivacyPolicy);
			s.start();
			server = s;
			System.out.println("appservice: listening on 127.0.0.1:" + PORT);
		} catch (BindException e) {
			System.out.println("appservice: port " + PORT + " already in use, using the service there");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The token registrations received so far, oldest first: maps with app_id and device_token. */
	public static List<Map<String, String>> registrations() {
		synchronized (registrations) {
			return new ArrayList<Map<String, String>>(registrations);
		}
	}

	private static void serveList(HttpExchange exchange) throws IOException {
		byte[] body = Files.readAllBytes(Paths.get(DATA_FILE));
		send(exchange, "application/json", body);
	}

	private static void servePrivacyPolicy(HttpExchange exchange) throws IOException {
		byte[] body = "<html><body><h1>Privacy policy</h1><p>Stand-in page of the app service.</p></body></html>"
				.getBytes(StandardCharsets.UTF_8);
		send(exchange, "text/html", body);
	}

	private static void registerToken(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Map<String, String> registration = new LinkedHashMap<String, String>();
		registration.put("app_id", form.get("app_id"));
		registration.put("device_token", form.get("device_token"));
		registrations.add(registration);
		System.out.println("appservice: token registered app_id=" + registration.get("app_id")
				+ " device_token=" + registration.get("device_token"));
		send(exchange, "application/json", "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Runs the service alone (from the project directory) until the process is stopped. */
	public static void main(String[] args) {
		start();
	}
}
