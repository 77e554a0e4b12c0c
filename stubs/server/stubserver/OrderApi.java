// Stands in for the order side of the app's back end: new orders (table, viewing and service
// bookings, goods orders) stored for the user whose token sent them, that user's orders with the
// state labels of each service process, and that user's delivery addresses, listed, added and
// edited. Orders and addresses are kept in memory; seed addresses and labels from orders.json,
// shop names and images and service processes from shops.json.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

class OrderApi {
	/** Sent with every request; not part of an order or an address. */
	private static final List<String> SIGNED = Arrays.asList("channel", "token", "app_ver", "timestamp", "sig");
	private final ReplacementServer s;
	private final JSONObject shops;
	private final JSONObject states;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();

	OrderApi(ReplacementServer s) throws Exception {
		this.s = s;
		shops = ReplacementServer.load("/shops.json");
		JSONObject data = ReplacementServer.load("/orders.json");
		states = data.getJSONObject("states");
		for (Object o : data.getJSONArray("addresses")) {
			addresses.add((JSONObject) o);
		}
		s.routes.put("/user/neworder", this::newOrder);
		s.routes.put("/user/orderlist", this::orderList);
		s.routes.put("/user/addresslist", this::addressList);
		s.routes.put("/user/addaddress", this::addAddress);
		s.routes.put("/user/editaddress", this::editAddress);
	}

	/** The record of a shops.json list whose field equals the value, or an ApiError. */
	private JSONObject find(String list, String field, String value, String msg) {
		for (Object o : shops.getJSONArray(list)) {
			if (((JSONObject) o).getString(field).equals(value)) {
				return (JSONObject) o;
			}
		}
		throw new ReplacementServer.ApiError("1", msg);
	}

	/** Stores an order of the token's user: every field the caller sent (mid, service_id, money,
	 * express_money, content, address_id, comment, name, phone, user_time, payment ...), with
	 * order_id, uid, state "0", create_time (seconds), merchant_name, merchant_image and
	 * service_process. data: {order_id}. */
	private synchronized Object newOrder(Map<String, String> p) {
		JSONObject user = s.user(p);
		JSONObject shop = find("shops", "mid", p.get("mid"), "商家不存在");
		JSONObject service = find("services", "id", p.get("service_id"), "服务不存在");
		JSONObject order = new JSONObject(true);
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!SIGNED.contains(e.getKey())) {
				order.put(e.getKey(), e.getValue());
			}
		}
		order.put("order_id", String.valueOf(orders.size() + 1));
		order.put("uid", user.getString("id"));
		order.put("state", "0");
		order.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		order.put("merchant_name", shop.getString("name"));
		order.put("merchant_image", shop.getString("image"));
		order.put("service_process", service.getString("process"));
		orders.add(order);
		JSONObject out = new JSONObject(true);
		out.put("order_id", order.getString("order_id"));
		return out;
	}

	/** data: {orders: the token's user's orders, newest first; states: {process: {state: label}}}. */
	private synchronized Object orderList(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("uid").equals(uid)) {
				mine.add(0, o);
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("orders", mine);
		out.put("states", states);
		return out;
	}

	/** data: the token's user's addresses [{address_id, uid, name, phone, address}]. */
	private synchronized Object addressList(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject a : addresses) {
			if (a.getString("uid").equals(uid)) {
				mine.add(a);
			}
		}
		return mine;
	}

	/** Stores name, phone and address as a new address of the token's user; data: {address_id}. */
	private synchronized Object addAddress(Map<String, String> p) {
		JSONObject a = new JSONObject(true);
		a.put("address_id", String.valueOf(addresses.size() + 1));
		a.put("uid", s.user(p).getString("id"));
		addresses.add(a);
		editAddress(p, a);
		JSONObject out = new JSONObject(true);
		out.put("address_id", a.getString("address_id"));
		return out;
	}

	/** Changes name, phone and address of the token's user's address address_id; data: null. */
	private synchronized Object editAddress(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		for (JSONObject a : addresses) {
			if (a.getString("address_id").equals(p.get("address_id")) && a.getString("uid").equals(uid)) {
				editAddress(p, a);
				return null;
			}
		}
		throw new ReplacementServer.ApiError("1", "地址不存在");
	}

	private static void editAddress(Map<String, String> p, JSONObject a) {
		a.put("name", p.get("name"));
		a.put("phone", p.get("phone"));
		a.put("address", p.get("address"));
	}
}
