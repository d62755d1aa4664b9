// Stand-in for the app's own backend (http://<host>:8080/med/...): a small HTTP server on 127.0.0.1:8080
// that answers the app's endpoints from stubs/backend/seed/*.json and keeps what the app writes in memory.
package medserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MedServer {

	/** One endpoint: the request's parameters in, the answer out (an object or array as JSON, a String as it is). */
	public interface Endpoint {
		Object answer(Map<String, String> p);
	}

	public static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
	public static JSONObject db;
	/** Requests being answered, and when the last one ended: a test waits on them. */
	public static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
	public static volatile long lastDone;
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		db = new JSONObject();
		try (java.util.stream.Stream<java.nio.file.Path> seeds = Files.list(Paths.get("stubs/backend/seed"))) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) seeds.sorted()::iterator)
				for (Map.Entry<String, Object> t : JSON.parseObject(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).entrySet())
					table(t.getKey()).addAll((JSONArray) t.getValue());
		}
		Home.register();
		Account.register();
		Catalog.register();
		News.register();
		Shop.register();
		Store.register();
		Orders.register();
		server = HttpServer.create(new InetSocketAddress(System.getProperty("medserver.host", "127.0.0.1"), 8080), 50);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", MedServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			answer(ex);
		} finally {
			lastDone = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	private static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/html;charset=utf-8";
		Endpoint e = ENDPOINTS.get(path.substring(path.lastIndexOf('/') + 1));
		if (e != null) {
			Map<String, String> p = new HashMap<String, String>();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			java.nio.charset.Charset cs = ct != null && ct.contains("charset=")
					? java.nio.charset.Charset.forName(ct.substring(ct.indexOf("charset=") + 8).trim())
					: StandardCharsets.UTF_8;
			parse(ex.getRequestURI().getRawQuery(), p, StandardCharsets.UTF_8);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), p, cs);
			Object a;
			synchronized (MedServer.class) {
				a = e.answer(p);
			}
			body = (a instanceof String ? (String) a : JSON.toJSONString(a, SerializerFeature.BrowserCompatible))
					.getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith(".jsp")) {
			body = "{\"info\":\"error\"}".getBytes(StandardCharsets.UTF_8);
		} else {
			// a picture the app uploaded is answered as it came; any other picture is the placeholder
			JSONObject up;
			synchronized (MedServer.class) {
				up = find("upload", "path", path);
			}
			body = up != null ? up.getBytes("bytes") : Files.readAllBytes(Paths.get("stubs/backend/placeholder.png"));
			type = up == null || path.endsWith(".png") ? "image/png" : "image/jpeg";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String s, Map<String, String> p, java.nio.charset.Charset cs) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs);
			p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** A table of the data, created empty when the seed has none. */
	public static JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null)
			db.put(name, t = new JSONArray());
		return t;
	}

	/** The first row of a table whose key holds the value, or null. */
	public static JSONObject find(String table, String key, Object value) {
		for (Object o : table(table))
			if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value)))
				return (JSONObject) o;
		return null;
	}

	/** Keeps an uploaded picture's bytes under its path; answer() serves them as they came. */
	static void keepUpload(String path, byte[] bytes) {
		JSONObject f = new JSONObject(true);
		f.put("path", path);
		f.put("bytes", bytes);
		table("upload").add(f);
	}

	/** {"info": info} */
	public static JSONObject info(String info) {
		JSONObject o = new JSONObject(true);
		o.put("info", info);
		return o;
	}

	/** A status-header array: {"info": info} followed by the rows. */
	public static JSONArray headed(String info, Iterable<?> rows) {
		JSONArray a = new JSONArray();
		a.add(info(info));
		if (rows != null)
			for (Object r : rows)
				a.add(r);
		return a;
	}
}
