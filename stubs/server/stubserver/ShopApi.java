// Stands in for the shop side of the app's back end: a zone's home page (trades, services,
// recommendations, shops), the shops of one trade in a zone, the search of shops and goods, a
// shop's page and the claiming of its discount coupons, answered from shops.json.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ShopApi {
	final JSONObject data;
	private final ReplacementServer s;
	/** "userId,couponId" of the coupons claimed. */
	private final Set<String> claimed = new HashSet<String>();

	ShopApi(ReplacementServer s) throws Exception {
		this.s = s;
		data = ReplacementServer.load("/shops.json");
		s.routes.put("/zone/index", this::index);
		s.routes.put("/zone/trademerchant", this::tradeMerchant);
		s.routes.put("/search", this::search);
		s.routes.put("/merchant/info", this::info);
		s.routes.put("/coupon/buy", this::buyCoupon);
	}

	/** The records of a shops.json list whose field equals the value. */
	List<JSONObject> where(String list, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray(list)) {
			if (((JSONObject) o).getString(field).equals(value)) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	/** data: cbanner (the city's banners), zbanner (the zone's recommendations), merchant (its
	 * shops), trade (all trades), trade_merchant (ids of the trades it has shops of, "1,3"),
	 * service (the services its shops offer). */
	private Object index(Map<String, String> p) {
		String zid = p.get("zid");
		String cityId = "";
		for (Object o : s.seed.getJSONArray("zones")) {
			if (((JSONObject) o).getString("zid").equals(zid)) {
				cityId = ((JSONObject) o).getString("city_id");
			}
		}
		List<JSONObject> shops = where("shops", "zid", zid);
		Set<String> trades = new TreeSet<String>();
		Set<String> services = new TreeSet<String>();
		for (JSONObject shop : shops) {
			trades.add(shop.getString("trade_id"));
			services.addAll(Arrays.asList(shop.getString("service").split(",")));
		}
		JSONArray service = new JSONArray();
		for (String id : services) {
			service.addAll(where("services", "id", id));
		}
		JSONObject out = new JSONObject(true);
		out.put("cbanner", where("banners", "city_id", cityId));
		out.put("zbanner", where("recommends", "zid", zid));
		out.put("merchant", shops);
		out.put("trade", data.getJSONArray("trades"));
		out.put("trade_merchant", String.join(",", trades));
		out.put("service", service);
		return out;
	}

	/** The zone's shops of one trade; restaurants (shops with scores) also carry the
	 * merchant_name, merchant_image and merchant_opentime of a shop list row. */
	private Object tradeMerchant(Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (JSONObject shop : where("shops", "zid", p.get("zid"))) {
			if (shop.getString("trade_id").equals(p.get("trade_id"))) {
				JSONObject row = new JSONObject(true);
				row.putAll(shop);
				if (shop.containsKey("taste")) {
					String open = shop.getString("open_time"), close = shop.getString("close_time");
					row.put("merchant_name", shop.getString("name"));
					row.put("merchant_image", shop.getString("image"));
					row.put("merchant_opentime", open.substring(0, 2) + ":" + open.substring(2) + "-"
							+ close.substring(0, 2) + ":" + close.substring(2));
				}
				out.add(row);
			}
		}
		return out;
	}

	/** Shops (zid given) and goods of the zone's shops or of one shop (mid given) whose name holds
	 * the key: {result: found or not, merchants, goods}, an empty group left out. */
	private Object search(Map<String, String> p) {
		String key = p.get("key");
		JSONArray merchants = new JSONArray();
		JSONArray goods = new JSONArray();
		List<JSONObject> shops = p.containsKey("zid") ? where("shops", "zid", p.get("zid"))
				: where("shops", "mid", p.get("mid"));
		for (JSONObject shop : shops) {
			if (p.containsKey("zid") && shop.getString("name").contains(key)) {
				merchants.add(hit(shop, null));
			}
			for (JSONObject g : where("goods", "mid", shop.getString("mid"))) {
				if (g.getString("name").contains(key)) {
					goods.add(hit(shop, g));
				}
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("result", !merchants.isEmpty() || !goods.isEmpty());
		if (!merchants.isEmpty()) {
			out.put("merchants", merchants);
		}
		if (!goods.isEmpty()) {
			out.put("goods", goods);
		}
		return new ReplacementServer.Raw(out);
	}

	/** data: the shop's record and its details (phone, images, order terms), with services (the
	 * records of its services), goods (its recommended goods), house (its goods that are booked,
	 * not bought: houses to view, home services), coupon and vouncher (its discount coupons and
	 * vouchers, with the shop's address) and evaluate (its evaluations). */
	private Object info(Map<String, String> p) {
		List<JSONObject> shops = where("shops", "mid", p.get("mid"));
		if (shops.isEmpty()) {
			throw new ReplacementServer.ApiError("1", "商家不存在");
		}
		JSONObject shop = shops.get(0);
		JSONObject out = new JSONObject(true);
		out.putAll(shop);
		out.putAll(where("details", "mid", shop.getString("mid")).get(0));
		List<String> recommend = Arrays.asList(out.getString("recommend").split(","));
		JSONArray services = new JSONArray();
		for (String id : shop.getString("service").split(",")) {
			services.addAll(where("services", "id", id));
		}
		JSONArray goods = new JSONArray();
		JSONArray house = new JSONArray();
		for (JSONObject g : where("goods", "mid", shop.getString("mid"))) {
			JSONObject row = new JSONObject(true);
			row.putAll(g);
			row.put("image", g.getJSONArray("image").getString(0));
			if ("S".equals(where("services", "id", g.getString("service_id")).get(0).getString("process"))) {
				house.add(row);
			} else if (recommend.contains(g.getString("id"))) {
				goods.add(row);
			}
		}
		JSONArray coupon = new JSONArray();
		JSONArray vouncher = new JSONArray();
		for (JSONObject c : where("coupons", "mid", shop.getString("mid"))) {
			JSONObject row = new JSONObject(true);
			row.putAll(c);
			row.put("address", shop.getString("address"));
			("discount".equals(c.getString("type")) ? coupon : vouncher).add(row);
		}
		out.put("services", services);
		out.put("goods", goods);
		out.put("house", house);
		out.put("coupon", coupon);
		out.put("vouncher", vouncher);
		out.put("evaluate", where("evaluations", "mid", shop.getString("mid")));
		return out;
	}

	/** Claims a discount coupon for the user of token_agent, once. */
	private synchronized Object buyCoupon(Map<String, String> p) {
		JSONObject user = s.user(Collections.singletonMap("token", p.get("token_agent")));
		if (where("coupons", "id", p.get("id")).isEmpty()) {
			throw new ReplacementServer.ApiError("1", "优惠券不存在");
		}
		if (!claimed.add(user.getString("id") + "," + p.get("id"))) {
			throw new ReplacementServer.ApiError("1", "您已领取过该优惠券");
		}
		return null;
	}

	private static JSONObject hit(JSONObject shop, JSONObject g) {
		JSONObject hit = new JSONObject(true);
		hit.put("mid", shop.getString("mid"));
		if (g != null) {
			hit.put("goods_id", g.getString("id"));
			hit.put("service_id", g.getString("service_id"));
		}
		hit.put("name", (g == null ? shop : g).getString("name"));
		hit.put("image", g == null ? shop.getString("image") : g.getJSONArray("image").getString(0));
		hit.put("open_time", shop.getString("open_time"));
		hit.put("close_time", shop.getString("close_time"));
		hit.put("trade_id", shop.getString("trade_id"));
		return hit;
	}
}
