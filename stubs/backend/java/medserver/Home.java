// Stand-in for the app's own backend: start-up and home screen endpoints.
package medserver;

import static medserver.MedServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Home {

	static void register() {
		ENDPOINTS.put("installstati.jsp", p -> {
			JSONObject row = new JSONObject(true);
			row.put("fmobile", p.get("fmobile"));
			row.put("fimei", p.get("fimei"));
			row.put("from", p.get("from"));
			row.put("time", System.currentTimeMillis());
			table("install_stat").add(row);
			return info("true");
		});
		ENDPOINTS.put("version.jsp", p -> {
			JSONObject v = (JSONObject) table("app_version").get(0);
			return headed("true", java.util.List.of(v));
		});
		ENDPOINTS.put("login.jsp", p -> {
			JSONObject m = find("member", "username", p.get("username"));
			if (m == null || !m.getString("password").equals(p.get("password")))
				return info("false");
			if (p.get("fpushcode") != null)
				m.put("fpushcode", p.get("fpushcode"));
			JSONObject o = info("true");
			o.put("id", m.getIntValue("id"));
			for (String k : new String[] { "order_fmobile", "order_fcontactor", "order_faddress", "order_area",
					"order_province", "order_city", "order_provincename", "order_cityname", "order_areaname",
					"invitcode", "point", "photo" })
				o.put(k, m.getString(k) == null ? "" : m.getString(k));
			return o;
		});
		ENDPOINTS.put("product_sy_list.jsp", p -> {
			JSONArray rows = new JSONArray();
			for (Object o : table("gift_product")) {
				JSONObject g = (JSONObject) o, r = new JSONObject(true);
				r.put("id", g.getIntValue("id"));
				r.put("url", g.getString("url"));
				r.put("fname", g.getString("fname"));
				rows.add(r);
			}
			return headed("true", rows);
		});
		ENDPOINTS.put("disease_sy_list.jsp", p -> headed("true", table("home_tile")));
	}
}
