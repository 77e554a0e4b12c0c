// Stands in for the app's own back end (city list, zones and the rest), which cannot be had:
// a small server that answers the paths the app calls from seed.json and from what the app sends.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReplacementServer {

	/** Answers one path: returns the envelope's data, or throws ApiError. */
	interface Handler {
		Object handle(Map<String, String> p) throws Exception;
	}

	/** A non-zero result with its msg. */
	static class ApiError extends RuntimeException {
		final String result;

		ApiError(String result, String msg) {
			super(msg);
			this.result = result;
		}
	}

	/** An answer sent as it is, without the envelope (search, the card host). */
	static class Raw {
		final Object body;

		Raw(Object body) {
			this.body = body;
		}
	}

	private final HttpServer server;
	final JSONObject seed;
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	private byte[] png;

	private ReplacementServer(int port) throws Exception {
		seed = load("/seed.json");
		routes.put("/city/list", this::cityList);
		routes.put("/zone/list", this::zoneList);
		new LoginApi(this);
		new CardApi(this);
		new PropertyApi(this);
		new ShopApi(this);
		new ActivityApi(this);
		new OrderApi(this);
		new GoodsApi(this);
		new CartApi(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static ReplacementServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new ReplacementServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.setProperty("java.awt.headless", "true");
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("replacement server on port " + s.port());
	}

	// ---- handlers ----

	private Object cityList(Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (Object o : seed.getJSONArray("cities")) {
			JSONObject c = (JSONObject) o;
			JSONObject city = new JSONObject(true);
			city.put("city", Base64.getEncoder().encodeToString(c.getString("name").getBytes(StandardCharsets.UTF_8)));
			city.put("city_id", c.getIntValue("city_id"));
			city.put("top", c.getIntValue("top"));
			city.put("loc_entry", "http://" + c.getString("code") + ".kuaida.example");
			out.add(city);
		}
		return out;
	}

	private Object zoneList(Map<String, String> p) {
		String cityId = p.get("city_id");
		JSONArray zones = new JSONArray();
		for (Object o : seed.getJSONArray("zones")) {
			JSONObject z = (JSONObject) o;
			if (!z.getString("city_id").equals(cityId)) {
				continue;
			}
			JSONArray pts = z.getJSONArray("points");
			StringBuilder polys = new StringBuilder();
			for (int i = 0; i <= pts.size(); i++) {
				JSONArray pt = pts.getJSONArray(i % pts.size());
				polys.append(i == 0 ? "" : ",").append(pt.getString(0)).append(',').append(pt.getString(1));
			}
			JSONObject zone = new JSONObject(true);
			zone.put("zid", z.getString("zid"));
			zone.put("name", z.getString("name"));
			zone.put("address", z.getString("address"));
			zone.put("polys", polys.toString());
			zones.add(zone);
		}
		JSONObject data = new JSONObject(true);
		data.put("file_url", seed.getString("file_url"));
		data.put("zones", zones);
		return data;
	}

	/** The user whose token sent the request; an unknown token asks for a new login (result 3). */
	JSONObject user(Map<String, String> p) {
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getString("token").equals(p.get("token"))) {
				return u;
			}
		}
		throw new ApiError("3", "请重新登录");
	}

	// ---- plumbing ----

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.matches("(?i).*\\.(jpg|jpeg|png|gif)$")) {
				send(ex, 200, "image/png", placeholderPng());
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			try {
				answer = h.handle(params(ex));
				answer = answer instanceof Raw ? ((Raw) answer).body : envelope("0", "", answer);
			} catch (ApiError e) {
				answer = envelope(e.result, e.getMessage(), null);
			}
			send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** A seed data file of stubs/data. */
	static JSONObject load(String resource) throws Exception {
		try (InputStream in = ReplacementServer.class.getResourceAsStream(resource)) {
			return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
	}

	static JSONObject envelope(String result, String msg, Object data) {
		JSONObject info = new JSONObject(true);
		info.put("result", result);
		info.put("msg", msg);
		JSONObject out = new JSONObject(true);
		out.put("info", info);
		out.put("data", data);
		return out;
	}

	/** Query and body (JSON or form text) merged, values as strings. */
	static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet()) {
				p.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		} else {
			parseForm(body, p);
		}
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private synchronized byte[] placeholderPng() throws Exception {
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xDD, 0xDD, 0xDD));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
