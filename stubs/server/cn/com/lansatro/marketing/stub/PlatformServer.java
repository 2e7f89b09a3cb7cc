/*
 * Stub: a small replacement of the platform server (wx-platform), which can't be had here. It runs
 * on this machine at the address of the setting marketing.app_url and answers the AppInterface
 * calls the app makes from its own data file (data.json beside this folder's files/), serves the
 * files those answers name (files/) and stores the images posted to FtpAction (uploads/).
 */
package cn.com.lansatro.marketing.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
	private static PlatformServer running;
	private final HttpServer server;
	private final File dir = new File(System.getProperty("stub.dir", "stubs/server"));
	private final Path uploads;
	private final String host;
	/** the data the answers come from; tests may change it */
	public JsonObject data;
	/** the paths asked for, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private PlatformServer() throws IOException {
		URI uri = URI.create(System.getProperty("marketing.app_url", "http://127.0.0.1:18089/"));
		host = "http://" + uri.getHost() + ":" + uri.getPort();
		uploads = Files.createTempDirectory("uploads");
		reset();
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The running server with its data loaded afresh, started when none runs. */
	public static synchronized PlatformServer start() throws IOException {
		if (running == null) {
			running = new PlatformServer();
		} else {
			running.reset();
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	private void reset() throws IOException {
		String json = new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
				StandardCharsets.UTF_8);
		data = new Gson().fromJson(json.replace("${host}", host), JsonObject.class);
		requests.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		try {
			if (path.startsWith("/files/")) {
				sendFile(exchange, new File(dir, path.substring(1)));
			} else if (path.startsWith("/uploads/")) {
				sendFile(exchange, uploads.resolve(path.substring(9)).toFile());
			} else if (path.equals("/wx-platform/FtpAction")) {
				sendJson(exchange, upload(exchange));
			} else if (path.startsWith("/wx-platform/ws/rs/wxcms/")) {
				// split before decoding, so an encoded / stays inside its segment
				sendJson(exchange, answer(exchange.getRequestURI().getRawPath().substring(25).split("/")));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** action/key1/value1/key2/value2... */
	private JsonObject answer(String[] parts) {
		Map<String, String> args = new HashMap<String, String>();
		for (int i = 1; i + 1 < parts.length; i += 2) {
			args.put(parts[i], URLDecoder.decode(parts[i + 1].replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		switch (parts[0]) {
		case "checkLogin":
			for (JsonElement user : data.getAsJsonArray("users")) {
				JsonObject u = user.getAsJsonObject();
				if (u.get("userCode").getAsString().equals(args.get("userCode"))
						&& u.get("passWord").getAsString().equals(args.get("passWord"))) {
					JsonObject value = u.deepCopy();
					value.remove("passWord");
					return ok(value);
				}
			}
			return fail("账号或者密码错误");
		case "getDataVersions":
			return ok(select("dataVersions", args.get("orgCode"), null));
		case "getAppPages":
			return ok(select("pages", args.get("orgCode"), args.get("type")));
		case "getSidebarOrBottombarDatas":
			return ok(select("bars", args.get("orgCode"), args.get("type")));
		case "getLatestAppVersionInfo":
			for (JsonElement version : data.getAsJsonArray("appVersions")) {
				JsonObject v = version.getAsJsonObject();
				if (v.get("appId").getAsString().equals(args.get("appId"))
						&& v.get("appType").getAsString().equals(args.get("appType"))) {
					return ok(v);
				}
			}
			return fail("没有该应用的版本信息");
		default:
			return fail("未知的请求");
		}
	}

	/** The rows of the list of that org, and of that type when given. */
	private JsonArray select(String list, String orgCode, String type) {
		JsonArray rows = new JsonArray();
		for (JsonElement row : data.getAsJsonArray(list)) {
			JsonObject r = row.getAsJsonObject();
			if (r.get("org_code").getAsString().equals(orgCode)
					&& (type == null || r.get("type").getAsString().equals(type))) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** Stores the multipart field "image" and answers its address. */
	private JsonObject upload(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps every byte as one char, so the file comes back unchanged
		String body = new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"image\"")) {
				continue;
			}
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
			String name = m.find() ? m.group(1) : "image.jpg";
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			Files.write(uploads.resolve(name), part.substring(headerEnd + 4, part.length() - 2)
					.getBytes(StandardCharsets.ISO_8859_1));
			return ok(new Gson().toJsonTree(host + "/uploads/" + name));
		}
		return fail("没有上传的图片");
	}

	private static JsonObject ok(JsonElement value) {
		JsonObject response = new JsonObject();
		response.addProperty("code", "1");
		response.add("value", value);
		return response;
	}

	private static JsonObject fail(String msg) {
		JsonObject response = new JsonObject();
		response.addProperty("code", "0");
		response.addProperty("msg", msg);
		return response;
	}

	private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		send(exchange, body);
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		send(exchange, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
