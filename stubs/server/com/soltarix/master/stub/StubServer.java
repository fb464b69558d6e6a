// Local stand-in for the app's .example web hosts (passport, update check, home feed, web pages), answering from stubs/data/
// over HTTP and HTTPS.
package com.soltarix.master.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves on 127.0.0.1:80 and, with a certificate of its own for these hosts, on 127.0.0.1:443 (stubs/hosts points
 * the hosts here), reading stubs/data/ relative to the working directory:
 * <ul>
 * <li>passport.example: POST /oauth/access_token (username, password in passport.json) gives
 * {"access_token","expires"}, else 401 {"msg"}; /resource/userinfo?access_token= gives the user's id,
 * username, email and avatar, else 401; /resource/synlogin?access_token= and /register are small pages.</li>
 * <li>www.game-portal.example: /api/version gives version.json; /api/get_posts (offset, count) gives
 * {"count":n,"posts":[{"id":…}]} from the ids in feed.json; /img/NAME.png is a small solid PNG.</li>
 * <li>bbs.gamesite.example, activity.gamesite.example, activity.static.gamesite.example: a small page for any path.</li>
 * </ul>
 */
public final class StubServer {
	private static final String DATA = "stubs/data/";
	private static final long TOKEN_SECONDS = 30L * 24 * 3600;
	/** Issued access tokens -> the passport user. */
	private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
	/** The HTTPS key and certificate, made by the JDK's keytool when missing. */
	private static final String KEYSTORE = "target/stub-tls.p12";
	private static final String KEYSTORE_PASSWORD = "stub-tls";
	private static final String HOSTS = "dns:passport.example,dns:www.game-portal.example,dns:bbs.gamesite.example,"
			+ "dns:activity.gamesite.example,dns:activity.static.gamesite.example";

	private StubServer() {
	}

	/**
	 * Starts the servers once per JVM (the flag is a system property, as each Robolectric sandbox loads this
	 * class anew); their threads are daemons. Each call makes this JVM's HTTPS clients trust the certificate.
	 */
	public static synchronized void start() throws IOException {
		SSLContext tls = tls();
		if (System.getProperty("stubserver.started") != null) {
			return;
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer server;
		HttpsServer secure;
		try {
			server = HttpServer.create(new InetSocketAddress(local, 80), 0);
			secure = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		} catch (BindException e) {
			System.setProperty("stubserver.started", "elsewhere");
			return;
		}
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		for (HttpServer each : new HttpServer[] { server, secure }) {
			each.createContext("/", StubServer::handle);
			each.setExecutor(executor);
			// the dispatcher thread takes its daemon flag from the thread that starts the server
			Thread starter = new Thread(each::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		System.setProperty("stubserver.started", "true");
	}

	/**
	 * The servers' TLS context, whose certificate names the hosts above; this JVM's clients trust it beside the
	 * JDK's own authorities.
	 */
	private static SSLContext tls() throws IOException {
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		try {
			File file = new File(KEYSTORE);
			if (!file.isFile()) {
				file.getAbsoluteFile().getParentFile().mkdirs();
				Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=passport.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
						"-keystore", KEYSTORE, "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
						.inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool could not make " + KEYSTORE);
				}
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(file.toPath())) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
				trusted.load(in, null);
			}
			trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			SSLContext.setDefault(context);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			if (host.equals("passport.example")) {
				passport(exchange, path, params);
			} else if (host.equals("www.game-portal.example")) {
				portal(exchange, path, params);
			} else if (host.equals("bbs.gamesite.example") || host.equals("activity.gamesite.example")
					|| host.equals("activity.static.gamesite.example")) {
				send(exchange, 200, "text/html", page(host + path, "这是 " + host + " 的本地替身页面。"));
			} else {
				send(exchange, 404, "text/plain", "no such host here: " + host);
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", "bad data in " + DATA + ": " + e.getMessage());
		} finally {
			exchange.close();
		}
	}

	private static void passport(HttpExchange exchange, String path, Map<String, String> params)
			throws IOException, JSONException {
		if (path.equals("/oauth/access_token")) {
			JSONArray users = new JSONObject(read("passport.json")).getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (user.getString("username").equals(params.get("username"))
						&& user.getString("password").equals(params.get("password"))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					long expires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
					TOKENS.put(token, new JSONObject(user.toString()).put("expires", expires));
					sendJson(exchange, 200, new JSONObject().put("access_token", token).put("expires", expires));
					return;
				}
			}
			sendJson(exchange, 401, new JSONObject().put("msg", "用户名或密码错误"));
			return;
		}
		JSONObject user = TOKENS.get(String.valueOf(params.get("access_token")));
		if (user != null && user.getLong("expires") < System.currentTimeMillis() / 1000) {
			user = null;
		}
		if (path.equals("/resource/userinfo")) {
			if (user == null) {
				sendJson(exchange, 401, new JSONObject().put("msg", "access_token 无效"));
			} else {
				sendJson(exchange, 200, new JSONObject().put("id", user.getString("id"))
						.put("username", user.getString("username")).put("email", user.optString("email"))
						.put("avatar", user.optString("avatar")));
			}
		} else if (path.equals("/resource/synlogin")) {
			if (user == null) {
				send(exchange, 401, "text/html", page("登录失败", "access_token 无效"));
			} else {
				exchange.getResponseHeaders().add("Set-Cookie",
						"passport=" + params.get("access_token") + "; Path=/; Domain=passport.example");
				send(exchange, 200, "text/html", page("已登录", user.getString("username")));
			}
		} else if (path.equals("/register")) {
			send(exchange, 200, "text/html", page("注册", "本地替身不开放注册，请用 stubs/data/passport.json 里的账号登录。"));
		} else {
			send(exchange, 404, "text/plain", "no such page: " + path);
		}
	}

	private static void portal(HttpExchange exchange, String path, Map<String, String> params)
			throws IOException, JSONException {
		if (path.equals("/api/version")) {
			send(exchange, 200, "application/json", read("version.json"));
		} else if (path.equals("/api/get_posts")) {
			JSONArray ids = new JSONObject(read("feed.json")).getJSONArray("ids");
			int offset = number(params.get("offset"), 0);
			int count = number(params.get("count"), 10);
			JSONArray posts = new JSONArray();
			for (int i = Math.max(offset, 0); i < ids.length() && posts.length() < count; i++) {
				posts.put(new JSONObject().put("id", ids.getInt(i)));
			}
			sendJson(exchange, 200, new JSONObject().put("count", posts.length()).put("posts", posts));
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} else {
			send(exchange, 404, "text/plain", "no such page: " + path);
		}
	}

	/** The query string's and the url-encoded form body's parameters. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String text : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>";
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json", json.toString());
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
