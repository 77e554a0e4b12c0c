// Stands in for the buying side of the app's back end: a shop service's goods categories, the goods
// of a category by page, its special offers and what the user has bought of them, one goods item
// with its comments (shops.json), and the user's vouchers for a shop (goods.json).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class GoodsApi {
	private final ReplacementServer s;
	private final JSONObject shops;
	private final JSONObject data;

	GoodsApi(ReplacementServer s) throws Exception {
		this.s = s;
		shops = ReplacementServer.load("/shops.json");
		data = ReplacementServer.load("/goods.json");
		s.routes.put("/merchant/type", this::types);
		s.routes.put("/merchant/goodslist", this::goodsList);
		s.routes.put("/merchant/specialgoods", this::specialGoods);
		s.routes.put("/user/specialgoods", this::bought);
		s.routes.put("/merchant/goodsinfo", this::goodsInfo);
		s.routes.put("/user/myvouncher", this::vouchers);
	}

	/** The records of a list whose fields equal the values (field, value, field, value ...). */
	private static List<JSONObject> where(JSONArray list, String... fv) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : list) {
			boolean all = true;
			for (int i = 0; i < fv.length; i += 2) {
				all &= fv[i + 1] != null && fv[i + 1].equals(((JSONObject) o).getString(fv[i]));
			}
			if (all) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	/** The goods record with its special offer's fields, if it has one. */
	private JSONObject goods(String id) {
		JSONObject g = new JSONObject(true);
		g.putAll(where(shops.getJSONArray("goods"), "id", id).get(0));
		for (JSONObject sp : where(shops.getJSONArray("specials"), "goods_id", id)) {
			g.putAll(sp);
		}
		return g;
	}

	/** The shop service's categories; none is no data. */
	private Object types(Map<String, String> p) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : where(shops.getJSONArray("types"), "mid", p.get("mid"), "service_id", p.get("service_id"))) {
			JSONObject row = new JSONObject(true);
			row.put("id", t.getString("id"));
			row.put("name", t.getString("name"));
			out.add(row);
		}
		return out.isEmpty() ? null : out;
	}

	/** One page (page from 1, nums rows) of a category's goods; an empty page is no data. */
	private Object goodsList(Map<String, String> p) {
		List<JSONObject> found = where(shops.getJSONArray("types"), "id", p.get("type_id"), "mid", p.get("mid"),
				"service_id", p.get("service_id"));
		List<Object> ids = found.isEmpty() ? new ArrayList<Object>() : found.get(0).getJSONArray("goods");
		int nums = Integer.parseInt(p.get("nums"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = (Integer.parseInt(p.get("page")) - 1) * nums; i < ids.size() && out.size() < nums; i++) {
			out.add(where(shops.getJSONArray("goods"), "id", (String) ids.get(i)).get(0));
		}
		return out.isEmpty() ? null : out;
	}

	/** The shop service's special offers, each its goods with special_id, special_price and its
	 * quota a user, stock, sold and times. */
	private Object specialGoods(Map<String, String> p) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sp : where(shops.getJSONArray("specials"), "mid", p.get("mid"), "service_id", p.get("service_id"))) {
			out.add(goods(sp.getString("goods_id")));
		}
		return out.isEmpty() ? null : out;
	}

	/** special: how many of each of the shop service's special offers the user has bought. */
	private Object bought(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		JSONArray special = new JSONArray();
		for (JSONObject sp : where(shops.getJSONArray("specials"), "mid", p.get("mid"), "service_id", p.get("service_id"))) {
			for (JSONObject b : where(data.getJSONArray("bought"), "uid", uid, "special_id", sp.getString("special_id"))) {
				JSONObject row = new JSONObject(true);
				row.put("special_id", b.getString("special_id"));
				row.put("nums", b.getIntValue("nums"));
				special.add(row);
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("special", special);
		return out;
	}

	/** A goods item of the shop service, with its comments. */
	private Object goodsInfo(Map<String, String> p) {
		if (where(shops.getJSONArray("goods"), "id", p.get("id"), "mid", p.get("mid"), "service_id", p.get("service_id")).isEmpty()) {
			throw new ReplacementServer.ApiError("1", "商品不存在");
		}
		JSONObject out = goods(p.get("id"));
		out.put("comment", where(shops.getJSONArray("comments"), "goods_id", p.get("id")));
		return out;
	}

	/** The user's vouchers for the shop: {id, detail: the voucher coupon with its close_time}. */
	private Object vouchers(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		JSONArray out = new JSONArray();
		for (JSONObject v : where(data.getJSONArray("vouchers"), "uid", uid)) {
			for (JSONObject c : where(shops.getJSONArray("coupons"), "id", v.getString("coupon_id"), "mid", p.get("mid"))) {
				JSONObject detail = new JSONObject(true);
				detail.putAll(c);
				detail.put("close_time", v.getString("close_time"));
				JSONObject row = new JSONObject(true);
				row.put("id", v.getString("id"));
				row.put("detail", detail);
				out.add(row);
			}
		}
		return out;
	}
}
