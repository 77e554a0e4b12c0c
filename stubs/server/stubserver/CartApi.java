// Stands in for the cart side of the app's back end: each user's shopping cart (seeded from cart.json,
// set a shop and service at a time by /user/updatecart), listed by shop, process and service with the
// goods' names, prices and images from shops.json. An order's goods leave the cart: this wraps
// OrderApi's /user/neworder, so it is registered after OrderApi. Cart lines are kept in memory.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CartApi {
	private final ReplacementServer s;
	private final JSONObject shops;
	/** The cart lines {uid, mid, service_id, goods_id, nums}. */
	private final List<JSONObject> lines = new ArrayList<JSONObject>();

	CartApi(ReplacementServer s) throws Exception {
		this.s = s;
		shops = ReplacementServer.load("/shops.json");
		for (Object o : ReplacementServer.load("/cart.json").getJSONArray("lines")) {
			lines.add((JSONObject) o);
		}
		s.routes.put("/user/allmycart", this::allMyCart);
		s.routes.put("/user/updatecart", this::updateCart);
		final ReplacementServer.Handler newOrder = s.routes.get("/user/neworder");
		s.routes.put("/user/neworder", p -> {
			Object out = newOrder.handle(p);
			ordered(p);
			return out;
		});
	}

	/** The record of a shops.json list whose field equals the value, or null. */
	private JSONObject one(String list, String field, String value) {
		for (Object o : shops.getJSONArray(list)) {
			if (((JSONObject) o).getString(field).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private boolean mine(JSONObject line, String uid, Map<String, String> p) {
		return line.getString("uid").equals(uid) && line.getString("mid").equals(p.get("mid"))
				&& line.getString("service_id").equals(p.get("service_id"));
	}

	/** data: the token's user's cart, a shop an entry: [{merchant: {name, mid, express_money,
	 * order_money}, "H"|"S" (its services' process): {service_id: [{goods_id, service_id, name,
	 * price, nums, sku, image}]}}]. */
	private synchronized Object allMyCart(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
		for (JSONObject line : lines) {
			if (!line.getString("uid").equals(uid)) {
				continue;
			}
			String mid = line.getString("mid");
			JSONObject entry = byShop.get(mid);
			if (entry == null) {
				JSONObject merchant = new JSONObject(true);
				merchant.put("name", one("shops", "mid", mid).getString("name"));
				merchant.put("mid", mid);
				merchant.put("express_money", one("details", "mid", mid).getString("express_money"));
				merchant.put("order_money", one("details", "mid", mid).getString("order_money"));
				entry = new JSONObject(true);
				entry.put("merchant", merchant);
				byShop.put(mid, entry);
			}
			String sId = line.getString("service_id");
			String process = one("services", "id", sId).getString("process");
			if (!entry.containsKey(process)) {
				entry.put(process, new JSONObject(true));
			}
			if (!entry.getJSONObject(process).containsKey(sId)) {
				entry.getJSONObject(process).put(sId, new JSONArray());
			}
			JSONObject g = one("goods", "id", line.getString("goods_id"));
			JSONObject row = new JSONObject(true);
			row.put("goods_id", g.getString("id"));
			row.put("service_id", sId);
			row.put("name", g.getString("name"));
			row.put("price", g.getString("price"));
			row.put("nums", line.getString("nums"));
			row.put("sku", g.getString("sku"));
			row.put("image", g.getJSONArray("image").getString(0));
			entry.getJSONObject(process).getJSONArray(sId).add(row);
		}
		return new ArrayList<JSONObject>(byShop.values());
	}

	/** content ("goodsId,num,serviceId|...", goods of the shop and service) becomes the whole of
	 * the token's user's cart for that shop and service; data: null. */
	private synchronized Object updateCart(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		List<JSONObject> content = new ArrayList<JSONObject>();
		for (String item : p.get("content").split("\\|")) {
			if (item.isEmpty()) {
				continue;
			}
			String[] f = item.split(",");
			JSONObject g = one("goods", "id", f[0]);
			if (g == null || !g.getString("mid").equals(p.get("mid")) || !g.getString("service_id").equals(p.get("service_id"))) {
				throw new ReplacementServer.ApiError("1", "商品不存在");
			}
			JSONObject line = new JSONObject(true);
			line.put("uid", uid);
			line.put("mid", p.get("mid"));
			line.put("service_id", p.get("service_id"));
			line.put("goods_id", f[0]);
			line.put("nums", f[1]);
			content.add(line);
		}
		lines.removeIf(line -> mine(line, uid, p));
		lines.addAll(content);
		return null;
	}

	/** The goods of an order (content "goodsId,num,serviceId|...") leave the user's cart of that
	 * shop and service. */
	private synchronized void ordered(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		List<String> ids = new ArrayList<String>();
		for (String item : String.valueOf(p.get("content")).split("\\|")) {
			ids.add(item.split(",")[0]);
		}
		lines.removeIf(line -> mine(line, uid, p) && ids.contains(line.getString("goods_id")));
	}
}
