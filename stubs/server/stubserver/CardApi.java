// Stands in for the card host http://m.coupons.example (MyCoupon's card wallet): lists a phone's
// cards from cards.json and gives available cards to another phone, kept in memory.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CardApi {
	private final JSONArray cards;

	CardApi(ReplacementServer s) throws Exception {
		cards = ReplacementServer.load("/cards.json").getJSONArray("cards");
		s.routes.put("/getcarduserinfo.php", this::list);
		s.routes.put("/changecarduser.php", this::give);
	}

	private synchronized Object list(Map<String, String> p) {
		JSONArray data = new JSONArray();
		for (Object o : cards) {
			JSONObject c = (JSONObject) o;
			if (c.getString("phone").equals(p.get("phone"))) {
				JSONObject card = new JSONObject(true);
				card.put("card_id", c.getString("card_id"));
				card.put("cardnum", c.getString("cardnum"));
				card.put("image", c.getString("image"));
				card.put("state", c.getString("state"));
				data.add(card);
			}
		}
		return answer("0", "", data);
	}

	/** Each given card is marked "2" (given) for the old phone and added as available for the new one. */
	private synchronized Object give(Map<String, String> p) {
		String newPhone = p.get("new_phone");
		if (newPhone == null || !newPhone.matches("^1\\d{10}$") || newPhone.equals(p.get("old_phone"))) {
			return answer("1", "手机号不正确", null);
		}
		List<JSONObject> given = new ArrayList<JSONObject>();
		for (String id : String.valueOf(p.get("card_id")).split(",")) {
			JSONObject card = null;
			for (Object o : cards) {
				JSONObject c = (JSONObject) o;
				if (c.getString("card_id").equals(id) && c.getString("phone").equals(p.get("old_phone"))
						&& "0".equals(c.getString("state"))) {
					card = c;
				}
			}
			if (card == null) {
				return answer("1", "卡券不可赠送", null);
			}
			given.add(card);
		}
		int next = 0;
		for (Object o : cards) {
			next = Math.max(next, ((JSONObject) o).getIntValue("card_id"));
		}
		for (JSONObject card : given) {
			JSONObject moved = new JSONObject(true);
			moved.putAll(card);
			moved.put("card_id", String.valueOf(++next));
			moved.put("phone", newPhone);
			cards.add(moved);
			card.put("state", "2");
		}
		return answer("0", "", null);
	}

	/** The card host's form: result and msg at the top level. */
	private static ReplacementServer.Raw answer(String result, String msg, Object data) {
		JSONObject out = new JSONObject(true);
		out.put("result", result);
		out.put("msg", msg);
		out.put("data", data);
		return new ReplacementServer.Raw(out);
	}
}
