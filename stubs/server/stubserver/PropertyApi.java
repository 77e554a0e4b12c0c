// Stands in for the property office part of the app's back end ({p_entry}/property/...): each
// zone's office and the complaints and repairs its residents send, from property.json and what the
// app sends (kept in memory).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class PropertyApi {
	private final ReplacementServer s;
	private final JSONArray offices;
	private final List<JSONObject> advices = new ArrayList<JSONObject>();
	private int lastId;

	PropertyApi(ReplacementServer s) throws Exception {
		this.s = s;
		JSONObject data = ReplacementServer.load("/property.json");
		offices = data.getJSONArray("offices");
		for (Object o : data.getJSONArray("advices")) {
			JSONObject a = (JSONObject) o;
			advices.add(a);
			lastId = Math.max(lastId, a.getIntValue("id"));
		}
		s.routes.put("/property/intro", this::intro);
		s.routes.put("/property/advicelist", this::adviceList);
		s.routes.put("/property/adviceinfo", this::adviceInfo);
		s.routes.put("/property/addadvice", this::addAdvice);
	}

	/** The office of zone zid. */
	private Object intro(Map<String, String> p) {
		for (Object o : offices) {
			JSONObject office = (JSONObject) o;
			if (office.getString("zid").equals(p.get("zid"))) {
				JSONObject out = new JSONObject(true);
				for (String k : new String[] { "name", "address", "phone", "intro", "image" }) {
					out.put(k, office.getString(k));
				}
				return out;
			}
		}
		throw new ReplacementServer.ApiError("1", "该小区暂无物业信息");
	}

	/** The user's complaints (type 0) or repairs (type 1) in the zone, newest first, by page; an empty
	 * page is no data. */
	private Object adviceList(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		synchronized (advices) {
			for (JSONObject a : advices) {
				if (a.getString("uid").equals(uid) && a.getString("zid").equals(p.get("zid"))
						&& a.getString("type").equals(p.get("type"))) {
					mine.add(a);
				}
			}
		}
		mine.sort((a, b) -> a.getLongValue("create_time") != b.getLongValue("create_time")
				? Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time"))
				: Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
		int nums = Integer.parseInt(p.get("nums"));
		int from = Math.min(mine.size(), (Integer.parseInt(p.get("page")) - 1) * nums);
		JSONArray out = new JSONArray();
		for (JSONObject a : mine.subList(from, Math.min(mine.size(), from + nums))) {
			JSONObject row = new JSONObject(true);
			row.put("id", a.getString("id"));
			row.put("content", a.getString("content"));
			row.put("create_time", a.getString("create_time"));
			out.add(row);
		}
		return out.isEmpty() ? null : out;
	}

	private Object adviceInfo(Map<String, String> p) {
		s.user(p);
		synchronized (advices) {
			for (JSONObject a : advices) {
				if (a.getString("id").equals(p.get("advice_id"))) {
					JSONObject out = new JSONObject(true);
					for (String k : new String[] { "content", "create_time", "image", "reply_content", "reply_time" }) {
						out.put(k, a.getString(k));
					}
					return out;
				}
			}
		}
		throw new ReplacementServer.ApiError("1", "该记录不存在");
	}

	/** Stores a complaint or repair sent by the user (token, zid, type, content). */
	private Object addAdvice(Map<String, String> p) {
		String uid = s.user(p).getString("id");
		String content = p.get("content") == null ? "" : p.get("content").trim();
		if (content.isEmpty()) {
			throw new ReplacementServer.ApiError("1", "请填写内容");
		}
		JSONObject a = new JSONObject(true);
		synchronized (advices) {
			a.put("id", String.valueOf(++lastId));
			a.put("uid", uid);
			a.put("zid", p.get("zid"));
			a.put("type", "1".equals(p.get("type")) ? "1" : "0");
			a.put("content", content);
			a.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			a.put("image", "");
			a.put("reply_content", "");
			a.put("reply_time", "");
			advices.add(a);
		}
		JSONObject out = new JSONObject(true);
		out.put("id", a.getString("id"));
		return out;
	}
}
