// Stands in for the entry server's login (LoginSecret.LoginPath): checks the phone and password
// against seed.json's users and answers the user with the property zone of their zone.
package stubserver;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

class LoginApi {
	private final ReplacementServer s;

	LoginApi(ReplacementServer s) {
		this.s = s;
		s.routes.put("/user/login", this::login);
	}

	private Object login(Map<String, String> p) {
		for (Object o : s.seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			if (!u.getString("phone").equals(p.get("phone"))) {
				continue;
			}
			if (!u.getString("password").equals(p.get("password"))) {
				throw new ReplacementServer.ApiError("1", "密码错误");
			}
			JSONObject data = new JSONObject(true);
			data.put("id", u.getString("id"));
			data.put("token", u.getString("token"));
			data.put("phone", u.getString("phone"));
			data.put("zid", u.getString("zid"));
			data.put("address", zoneName(u.getString("zid")));
			data.put("p_entry", "http://wy.kuaida.example");
			return data;
		}
		throw new ReplacementServer.ApiError("1", "用户不存在");
	}

	private String zoneName(String zid) {
		for (Object o : s.seed.getJSONArray("zones")) {
			JSONObject z = (JSONObject) o;
			if (z.getString("zid").equals(zid)) {
				return z.getString("name");
			}
		}
		return "";
	}
}
