/*
 * Replacement of the app's backend, for runs and tests on this machine (the real server can't be had).
 * A small HTTP server on 127.0.0.1: form POSTs under /yyapi/<folder>/<name>, JSON answers {code, message, data},
 * state kept in memory (Db), reference data from data.json. It also takes the Qiniu SDK's form upload and serves
 * the stored files back, and serves the placeholder pictures of images/ under the paths that data.json names.
 */
package backend;

import com.allanix.yyst.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
	/** One endpoint: answers a request with the whole JSON envelope. */
	public interface Endpoint {
		JSONObject answer(Req req) throws Exception;
	}

	public final Db db;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer server;

	public BackendServer(JSONObject data) throws Exception {
		db = new Db(data);
		IndexApi.register(this);
		CommonApi.register(this);
		UserApi.register(this);
		FindApi.register(this);
		TogetherApi.register(this);
		GroupApi.register(this);
		CorporationApi.register(this);
		ActivityApi.register(this);
	}

	/** Registers an endpoint by its folder and name, e.g. "together/listtogether". */
	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public static BackendServer start(int port) throws Exception {
		String file = System.getProperty("yyst.backend.data", "stubs/backend/data.json");
		BackendServer backend = new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
		// 参考数据里的图片（http://images.example/<名字>）：images/ 下同名的占位图，按路径取
		for (File image : Paths.get(file).resolveSibling("images").toFile().listFiles()) {
			backend.files.put(image.getName(), Files.readAllBytes(image.toPath()));
		}
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend.server.createContext("/", backend::handle);
		backend.server.setExecutor(Executors.newCachedThreadPool());
		backend.server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("yyst.backend.port", "8088"));
		BackendServer backend = start(port);
		System.out.println("backend replacement on http://127.0.0.1:" + backend.port());
	}

	private void handle(HttpExchange exchange) {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = files.get(path.substring(1));
				reply(exchange, file == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, file == null ? new byte[0] : file);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				reply(exchange, HttpURLConnection.HTTP_OK, upload(body, type).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, HttpURLConnection.HTTP_OK, answer(path, new String(body, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	/** Answers one form POST to /yyapi/<folder>/<name>. */
	public JSONObject answer(String path, String form) throws Exception {
		String name = path.replaceFirst("^/yyapi/", "").replaceFirst("\\?$", "");
		Endpoint endpoint = endpoints.get(name);
		if (endpoint == null) {
			return fail("4004", "没有这个接口");
		}
		Req req = new Req(name, parse(form));
		if (!name.equals("index/appinfo") && !req.signed(db.key())) {
			return fail("4003", "签名错误");
		}
		synchronized (db) {
			return endpoint.answer(req);
		}
	}

	private static Map<String, List<String>> parse(String form) throws Exception {
		Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			List<String> values = fields.get(key);
			if (values == null) {
				values = new ArrayList<String>();
				fields.put(key, values);
			}
			values.add(value);
		}
		return fields;
	}

	/** Qiniu's form upload: fields token, key and file; answers {key, hash}. */
	private JSONObject upload(byte[] body, String type) throws Exception {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (head < 0 || nameAt < 0 || nameAt > head) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(head + 4, part.length() - 2);
			parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		String key = new String(parts.get("key"), StandardCharsets.UTF_8);
		synchronized (files) {
			files.put(key, parts.get("file"));
		}
		// In this stub, the token field is read but never checked, and hash is the MD5 of the key.
		// Qiniu's form upload instead rejects a missing or invalid upload token, and its hash is
		// the ETag computed from the file's content.
		return new JSONObject().put("key", key).put("hash", MD5.getMd5Value(key));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", "2000").put("message", "成功").put("data", data == null ? "" : data);
	}

	public static JSONObject ok(String message, Object data) throws Exception {
		return ok(data).put("message", message);
	}

	/** 2001: empty list or no more data. */
	public static JSONObject empty() throws Exception {
		return new JSONObject().put("code", "2001").put("message", "没有更多数据了").put("data", new org.json.JSONArray());
	}

	public static JSONObject fail(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message).put("data", "");
	}
}
