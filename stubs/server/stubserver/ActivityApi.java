// Stands in for the activities part of the app's back end: a zone's activities page (its banner
// and its cheapest shop), its activities by page and one activity (activities.json), and its
// shops newest first by page (shops.json).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;

class ActivityApi {
	/** A value written as JSON null (fastjson leaves out null values). */
	private static final JSONAware NULL = () -> "null";
	private final JSONObject data;
	private final JSONObject shops;

	ActivityApi(ReplacementServer s) throws Exception {
		data = ReplacementServer.load("/activities.json");
		shops = ReplacementServer.load("/shops.json");
		s.routes.put("/zone/actindex", this::index);
		s.routes.put("/zone/actilist", this::list);
		s.routes.put("/zone/actinfo", this::info);
		s.routes.put("/zone/newsmerchant", this::newShops);
	}

	private static List<JSONObject> where(JSONArray list, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : list) {
			if (((JSONObject) o).getString(field).equals(value)) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject out = new JSONObject(true);
		for (String k : keys) {
			out.put(k, from.get(k));
		}
		return out;
	}

	/** One page (page from 1, nums rows); an empty page is no data, which the app reads as such. */
	private static Object page(List<JSONObject> rows, Map<String, String> p) {
		int nums = Integer.parseInt(p.get("nums"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.get("page")) - 1) * nums);
		List<JSONObject> out = rows.subList(from, Math.min(rows.size(), from + nums));
		return out.isEmpty() ? null : out;
	}

	/** zBanner: the zone's banner; lows: the zone's shop that sells its cheapest goods; each null
	 * if none (the app reads lows before asking whether it is there). */
	private Object index(Map<String, String> p) {
		JSONObject out = new JSONObject(true);
		out.put("zBanner", NULL);
		for (JSONObject b : where(data.getJSONArray("banners"), "zid", p.get("zid"))) {
			out.put("zBanner", pick(b, "banner"));
		}
		Object lows = NULL;
		double lowest = Double.MAX_VALUE;
		for (JSONObject shop : where(shops.getJSONArray("shops"), "zid", p.get("zid"))) {
			for (JSONObject g : where(shops.getJSONArray("goods"), "mid", shop.getString("mid"))) {
				if (g.getDoubleValue("price") < lowest) {
					lowest = g.getDoubleValue("price");
					lows = pick(shop, "mid", "name");
				}
			}
		}
		out.put("lows", lows);
		return out;
	}

	private Object list(Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : where(data.getJSONArray("activities"), "zid", p.get("zid"))) {
			rows.add(pick(a, "id", "name", "end_time", "address", "images"));
		}
		return page(rows, p);
	}

	private Object info(Map<String, String> p) {
		List<JSONObject> found = where(data.getJSONArray("activities"), "id", p.get("id"));
		if (found.isEmpty()) {
			throw new ReplacementServer.ApiError("1", "该活动不存在");
		}
		return pick(found.get(0), "id", "name", "start_time", "end_time", "address", "introduction", "images");
	}

	/** The zone's shops, newest first; images: the shop's picture, then its goods' pictures. */
	private Object newShops(Map<String, String> p) {
		List<JSONObject> zone = where(shops.getJSONArray("shops"), "zid", p.get("zid"));
		zone.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject shop : zone) {
			JSONArray images = new JSONArray();
			images.add(shop.getString("image"));
			for (JSONObject g : where(shops.getJSONArray("goods"), "mid", shop.getString("mid"))) {
				images.addAll(g.getJSONArray("image"));
			}
			JSONObject row = pick(shop, "mid", "name", "address", "star");
			row.put("images", images.subList(0, Math.min(3, images.size())));
			rows.add(row);
		}
		return page(rows, p);
	}
}
