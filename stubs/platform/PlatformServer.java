/*
 * Stand-in for the game platform's server: the API host app.pop.PopApi talks to
 * (https://api.game-sdk.example/ in production). It runs on 127.0.0.1 over HTTPS with a key made
 * at start, keeps accounts, tokens, mail codes, orders, rewards and reports in memory, and serves
 * the content in stubs/platform/platform-data.json (read from the project root).
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer {

	private static final String DATA = "stubs/platform/platform-data.json";
	private static final char[] PASS = "platform".toCharArray();

	private static class Account {
		String id;
		String email;
		String password;
		boolean bound;
		long registered = System.currentTimeMillis() / 1000;
	}

	private static class Order {
		String account;
		String productId;
		boolean paid;
	}

	private static HttpsServer server;
	private static JSONObject data;
	private static int nextId;
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, Account> byEmail = new HashMap<String, Account>();
	private static final Map<String, Account> byDevice = new HashMap<String, Account>();
	private static final Map<String, Account> byPlatform = new HashMap<String, Account>();
	private static final Map<String, Account> byToken = new HashMap<String, Account>();
	private static final Map<String, String> mailCodes = new HashMap<String, String>();
	private static final Set<String> rewards = new HashSet<String>();
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private static final List<String> requests = new ArrayList<String>();

	/**
	 * Starts the server (once) and points PopApi at it through the "popsdk.api" property.
	 */
	public static synchronized String start() throws Exception {
		if (server == null) {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					PlatformServer.handle(exchange);
				}
			});
			// one thread per exchange: a slow or dropped connection holds up no other request
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("popsdk.api", url);
		return url;
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
		byEmail.clear();
		byDevice.clear();
		byPlatform.clear();
		byToken.clear();
		mailCodes.clear();
		rewards.clear();
		orders.clear();
		reports.clear();
		requests.clear();
		System.clearProperty("popsdk.api");
	}

	/** The last code "mailed" to this address, or null. */
	public static synchronized String mailCode(String email) {
		return mailCodes.get(email);
	}

	/** Every report received: its kind ("app_online", "role", "log", "event", ...) and its fields. */
	public static synchronized List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	/** The paths requested, in order (a sandbox host configured as .../sandbox/ shows that prefix). */
	public static synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The game account that logs in with this email, or null. */
	public static synchronized String accountForEmail(String email) {
		Account account = byEmail.get(email);
		return account == null ? null : account.id;
	}

	public static synchronized boolean orderPaid(String orderId) {
		Order order = orders.get(orderId);
		return order != null && order.paid;
	}

	// A self-signed key for 127.0.0.1, made by keytool into a temporary PKCS12 file.
	private static SSLContext sslContext() throws Exception {
		File dir = Files.createTempDirectory("platform").toFile();
		File store = new File(dir, "key.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "platform", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS),
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, PASS);
		}
		store.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) return map;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
			in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			JSONObject out;
			synchronized (PlatformServer.class) {
				requests.add(path);
				if (path.startsWith("sandbox/")) path = path.substring("sandbox/".length());
				String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
				out = dispatch(path, in, token, byToken.get(token));
			}
			if (out == null) {
				status = 404;
				out = answer(404, "no such endpoint");
			}
			body = out.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static JSONObject answer(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject ok(Object data) throws Exception {
		return answer(0, "ok").put("data", data == null ? new JSONObject() : data);
	}

	private static String get(Map<String, String> in, String key) {
		String value = in.get(key);
		return value == null ? "" : value.trim();
	}

	private static JSONObject dispatch(String path, Map<String, String> in, String token, Account me) throws Exception {
		if (path.startsWith("report/")) {
			Map<String, String> report = new HashMap<String, String>(in);
			report.put("kind", path.substring("report/".length()));
			reports.add(report);
			return ok(null);
		}
		switch (path) {
			case "sdk/init": {
				String deviceCountry = get(in, "device_country");
				JSONObject country = null;
				JSONArray countries = data.getJSONArray("countries");
				for (int i = 0; i < countries.length(); i++) {
					if (countries.getJSONObject(i).getString("code").equals(deviceCountry)) country = countries.getJSONObject(i);
				}
				return ok(new JSONObject()
						.put("country", country != null ? deviceCountry : data.getString("defaultCountry"))
						.put("new_country", country != null ? country.getString("code") : "")
						.put("new_country_en", country != null ? country.getString("en") : "")
						.put("ads", data.getJSONArray("ads"))
						.put("videos", data.getJSONArray("videos"))
						.put("video_num", nextVideo(me)));
			}
			case "user/guest": {
				String device = get(in, "device_id");
				if (device.isEmpty()) return answer(1, "no device id");
				Account account = byDevice.get(device);
				if (account == null) {
					account = newAccount();
					byDevice.put(device, account);
				}
				return session(account);
			}
			case "user/login": {
				String email = get(in, "account");
				String password = get(in, "password");
				if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) return answer(1, "bad email");
				if ("1".equals(get(in, "bind"))) {
					if (me == null) return answer(4, "not logged in");
					if (me.email != null) return answer(4, "account already bound");
					if (byEmail.containsKey(email)) return answer(1, "email already in use");
					if (password.length() < 6) return answer(2, "password too short");
					me.email = email;
					me.password = password;
					me.bound = true;
					byEmail.put(email, me);
					return session(me);
				}
				Account account = byEmail.get(email);
				if ("2".equals(get(in, "type"))) {
					if (account != null) return answer(1, "email already in use");
					if (password.length() < 6) return answer(2, "password too short");
					account = newAccount();
					account.email = email;
					account.password = password;
					account.bound = true;
					byEmail.put(email, account);
				} else {
					if (account == null) return answer(1, "no such account");
					if (!account.password.equals(password)) return answer(2, "wrong password");
				}
				return session(account);
			}
			case "user/other": {
				String uid = get(in, "uid");
				if (uid.isEmpty()) return answer(1, "no platform id");
				String key = get(in, "platform") + ":" + uid;
				Account account = byPlatform.get(key);
				if ("1".equals(get(in, "bind")) && me != null) {
					if (account != null && account != me) return answer(4, "platform id already bound");
					me.bound = true;
					account = me;
				} else if (account == null) {
					account = newAccount();
					account.bound = true;
				}
				byPlatform.put(key, account);
				return session(account);
			}
			case "user/mailcode": {
				String email = get(in, "email");
				if (!byEmail.containsKey(email)) return answer(1, "no such account");
				String code = String.format("%06d", random.nextInt(1000000));
				mailCodes.put(email, code);
				System.out.println("[platform] mail code for " + email + ": " + code);
				return ok(null);
			}
			case "user/resetpwd": {
				String email = get(in, "email");
				String password = get(in, "password");
				Account account = byEmail.get(email);
				if (account == null) return answer(1, "no such account");
				String code = mailCodes.get(email);
				if (code == null || !code.equals(get(in, "code"))) return answer(3, "wrong mail code");
				if (password.length() < 6 || !password.equals(get(in, "repassword"))) return answer(2, "bad password");
				account.password = password;
				mailCodes.remove(email);
				return ok(null);
			}
			case "user/refresh": {
				// a new token; the old one stays valid, as requests sent before the refresh may still use it
				if (me == null) return answer(4, "not logged in");
				return session(me);
			}
			case "content/news":
				return ok(new JSONObject().put("news", data.getJSONArray("news")).put("articles", data.getJSONArray("articles")));
			case "content/activity": {
				String type = get(in, "type");
				JSONObject activity = data.getJSONObject("activities").optJSONObject(type);
				if (activity == null) return answer(1, "no such activity");
				return ok(new JSONObject(activity.toString()).put("claimed", me != null && rewards.contains(me.id + ":" + type)));
			}
			case "content/carousel":
				return ok(data.getJSONObject("carousel"));
			case "reward/claim": {
				if (me == null) return answer(4, "not logged in");
				String type = get(in, "type");
				String key = me.id + ":" + type;
				if ("video".equals(type)) {
					if (!isVideo(get(in, "id"))) return answer(4, "no such video");
					key += ":" + get(in, "id");
				} else if (!data.getJSONObject("activities").has(type)) {
					return answer(4, "no such reward");
				}
				JSONObject out = rewards.add(key) ? ok(null) : answer(5, "reward already claimed");
				return out.put("data", new JSONObject().put("video_num", nextVideo(me)));
			}
			case "pay/order": {
				if (me == null) return answer(4, "not logged in");
				if (get(in, "pay_id").isEmpty() || get(in, "product_id").isEmpty()) return answer(4, "no product");
				Order order = new Order();
				order.account = me.id;
				order.productId = get(in, "product_id");
				String orderId = "O" + (++nextId);
				orders.put(orderId, order);
				return ok(new JSONObject().put("order_id", orderId));
			}
			case "pay/verify": {
				Order order = orders.get(get(in, "order_id"));
				if (order == null) return answer(4, "unknown order");
				if (get(in, "receipt").isEmpty() || get(in, "signature").isEmpty()) return answer(4, "no receipt");
				if (!order.productId.equals(get(in, "product_id"))) return answer(4, "product does not match the order");
				boolean repeat = order.paid;
				order.paid = true;
				return ok(new JSONObject().put("repeat", repeat));
			}
			case "pay/channels": {
				JSONObject channels = data.getJSONObject("payChannels");
				JSONArray list = channels.optJSONArray(get(in, "country"));
				return ok(new JSONObject().put("channels", list != null ? list : channels.getJSONArray("default")));
			}
			default:
				return null;
		}
	}

	private static Account newAccount() {
		Account account = new Account();
		account.id = "P" + (100000 + ++nextId);
		return account;
	}

	private static JSONObject session(Account account) throws Exception {
		String token = UUID.randomUUID().toString();
		byToken.put(token, account);
		return ok(new JSONObject().put("game_account", account.id).put("token", token).put("expires_in", 7200)
				.put("status", 1).put("is_bound", account.bound ? 1 : 0).put("area", data.getString("defaultCountry"))
				.put("registration_date", String.valueOf(account.registered)));
	}

	private static boolean isVideo(String id) throws Exception {
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			if (String.valueOf(videos.getJSONObject(i).getInt("id")).equals(id)) return true;
		}
		return false;
	}

	// The first video this account has not been rewarded for; 0 when none is left.
	private static int nextVideo(Account me) throws Exception {
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			int id = videos.getJSONObject(i).getInt("id");
			if (me == null || !rewards.contains(me.id + ":video:" + id)) return id;
		}
		return 0;
	}
}
