// Stand-in for the app's own backend: addresses and regions, gift products and gift orders (pay by points, receipt).
package medserver;

import static medserver.MedServer.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Shop {

	static void register() {
		ENDPOINTS.put("getaddress.jsp", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject a : rows("address", "memberid", p.get("memberid"))) {
				JSONObject r = new JSONObject(true);
				r.put("fid", str(a, "fid"));
				r.put("fprovince", str(a, "fprovince"));
				r.put("fprovincename", region("region_province", "pcode", a.get("fprovince")));
				r.put("fcity", str(a, "fcity"));
				r.put("fcityname", region("region_city", "ccode", a.get("fcity")));
				r.put("farea", str(a, "farea"));
				r.put("fareaname", region("region_area", "acode", a.get("farea")));
				for (String k : ADDRESS)
					r.put(k, str(a, k));
				rows.add(r);
			}
			JSONObject o = info("true");
			o.put("address", rows);
			return o;
		});
		ENDPOINTS.put("saveaddress_new.jsp", p -> {
			if (find("member", "id", p.get("memberid")) == null)
				return info("false");
			JSONObject a;
			if (empty(p.get("fid"))) {
				a = new JSONObject(true);
				a.put("fid", nextId("address", "fid"));
				a.put("memberid", p.get("memberid"));
				table("address").add(a);
			} else if ((a = find("address", "fid", p.get("fid"))) == null || !same(a.get("memberid"), p.get("memberid")))
				return info("false");
			for (String k : new String[] { "fprovince", "fcity", "farea", ADDRESS[0], ADDRESS[1], ADDRESS[2] })
				if (p.get(k) != null)
					a.put(k, p.get(k));
				else
					a.putIfAbsent(k, "");
			JSONObject o = info("true");
			o.put("fid", str(a, "fid"));
			return o;
		});
		ENDPOINTS.put("getpca2.jsp", p -> {
			if (p.get("pcode") != null)
				return regions("region_city", "pcode", p.get("pcode"), "ccode");
			if (p.get("ccode") != null)
				return regions("region_area", "ccode", p.get("ccode"), "acode");
			return regions("region_province", null, null, "pcode");
		});
		ENDPOINTS.put("productinfo.jsp", p -> {
			JSONObject g = find("gift_product", "id", p.get("id"));
			if (g == null)
				return info("false");
			JSONObject o = info("true");
			for (String k : new String[] { "fpicture2", "fname", "fprice", "foldprice", "fkdprice", "needpoint", "fmodel", "fdescription" })
				o.put(k, str(g, k));
			return o;
		});
		ENDPOINTS.put("checkorder.jsp", p -> {
			if (find("gift_product", "id", p.get("id")) == null || find("member", "id", p.get("memberid")) == null)
				return info("error");
			return info(giftOrder(p.get("memberid"), p.get("id")) == null ? "true" : "false");
		});
		ENDPOINTS.put("order.jsp", p -> {
			JSONObject g = find("gift_product", "id", p.get("fproduct"));
			int count = intOf(p.get("fcount"));
			if (g == null || count < 1 || find("member", "id", p.get("fmember")) == null
					|| giftOrder(p.get("fmember"), p.get("fproduct")) != null)
				return info("false");
			int id = nextId("gift_order", "fid");
			JSONObject o = new JSONObject(true);
			o.put("fid", id);
			o.put("fnumber", number("ZP", id));
			o.put("fproduct", g.get("id"));
			o.put("fname", str(g, "fname"));
			o.put("fcount", String.valueOf(count));
			for (String k : new String[] { "fprice", "foldprice", "fkdprice", "needpoint" })
				o.put(k, str(g, k));
			o.put("famount", money(g, "fprice").multiply(BigDecimal.valueOf(count)).add(money(g, "fkdprice")).toString());
			for (String k : new String[] { "fmember", "fcontactor", "fmobile", "faddress", "pcode", "ccode", "acode", "fremark" })
				o.put(k, p.getOrDefault(k, ""));
			o.put("fstatus", "已提交");
			o.put("fcreatetime", now());
			o.put("picture", str(g, "fpicture2"));
			o.put("model", str(g, "fmodel"));
			table("gift_order").add(o);
			JSONObject r = info("true");
			r.put("number", o.getString("fnumber"));
			r.put("id", String.valueOf(id));
			r.put("fname", o.getString("fname"));
			return r;
		});
		ENDPOINTS.put("orderlist.jsp", p -> {
			if (find("member", "id", p.get("memberid")) == null)
				return headed("error", null);
			JSONArray rows = new JSONArray();
			for (JSONObject o : rows("gift_order", "fmember", p.get("memberid"))) {
				JSONObject r = new JSONObject(true);
				r.put("fid", o.getIntValue("fid"));
				for (String k : new String[] { "fmobile", "fcontactor", "fnumber", "fstatus", "fmember", "famount", "fremark", "fcount",
						"fcreatetime", "picture", "model", "fname", "fprice", "foldprice", "fkdprice", "fsendtime", "fexpress",
						"fexpressnum", "frecvtime", "needpoint" })
					r.put(k, str(o, k));
				r.put("fproduct", str(o, "fname"));
				r.put("faddress", fullAddress(o.get("pcode"), o.get("ccode"), o.get("acode"), str(o, "faddress")));
				rows.add(0, r);
			}
			return headed(rows.isEmpty() ? "false" : "true", rows);
		});
		ENDPOINTS.put("pay_point.jsp", p -> {
			JSONObject o = find("gift_order", "fnumber", p.get("trade_no")), m = find("member", "id", p.get("memberid"));
			if (o == null || m == null || !same(o.get("fmember"), p.get("memberid")) || !"已提交".equals(o.getString("fstatus")))
				return info("error");
			int need = intOf(o.getString("needpoint")), have = intOf(m.getString("point"));
			if (have < need)
				return info("false");
			m.put("point", String.valueOf(have - need));
			o.put("fstatus", "已付款");
			o.put("fpaytime", now());
			o.put("fpaytype", "积分支付");
			return info("true");
		});
		ENDPOINTS.put("order_shouhuo.jsp", p -> {
			JSONObject o = find("gift_order", "fnumber", p.get("number"));
			if (o == null)
				return info("error");
			if (!"已发货".equals(o.getString("fstatus")))
				return info("false");
			o.put("fstatus", "已收货");
			o.put("frecvtime", now());
			return info("true");
		});
	}

	static final String[] ADDRESS = { "order_contactor", "order_faddress", "order_fmobile" };

	/** The member's gift order for a product, or null. */
	private static JSONObject giftOrder(String member, String product) {
		for (JSONObject o : rows("gift_order", "fmember", member))
			if (same(o.get("fproduct"), product))
				return o;
		return null;
	}

	/** Status-header array of {name, code} rows of a region table, under a parent code when given. */
	private static JSONArray regions(String table, String parentKey, String parent, String codeKey) {
		JSONArray rows = new JSONArray();
		String nameKey = codeKey.charAt(0) + "name";
		for (Object x : table(table)) {
			JSONObject t = (JSONObject) x, r = new JSONObject(true);
			if (parentKey != null && !same(t.get(parentKey), parent))
				continue;
			r.put(nameKey, str(t, nameKey));
			r.put(codeKey, str(t, codeKey));
			rows.add(r);
		}
		return headed(rows.isEmpty() ? "false" : "true", rows);
	}

	static String region(String table, String codeKey, Object code) {
		JSONObject r = find(table, codeKey, code);
		return r == null ? "" : str(r, codeKey.charAt(0) + "name");
	}

	/** "北京 北京市 东城区 长安街1号" from region codes and the street. */
	static String fullAddress(Object pcode, Object ccode, Object acode, String street) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { region("region_province", "pcode", pcode), region("region_city", "ccode", ccode),
				region("region_area", "acode", acode), street })
			if (!s.isEmpty())
				sb.append(sb.length() > 0 ? " " : "").append(s);
		return sb.toString();
	}

	// small helpers shared by Shop, Store and Orders

	static java.util.List<JSONObject> rows(String table, String key, Object value) {
		java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
		if (!empty(value == null ? null : value.toString()))
			for (Object o : table(table))
				if (same(((JSONObject) o).get(key), value))
					l.add((JSONObject) o);
		return l;
	}

	static String str(JSONObject o, String k) {
		String s = o.getString(k);
		return s == null ? "" : s;
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static BigDecimal money(JSONObject o, String k) {
		try {
			return new BigDecimal(str(o, k).trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static int nextId(String table, String key) {
		int max = 0;
		for (Object o : table(table))
			max = Math.max(max, ((JSONObject) o).getIntValue(key));
		return max + 1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String number(String prefix, int id) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", id % 1000);
	}

	static String get(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}
}
