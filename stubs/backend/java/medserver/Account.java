// Stand-in for the app's own backend: registration, SMS codes, password reset and the member profile.
package medserver;

import static medserver.MedServer.*;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSONObject;

class Account {

	private static final Random RND = new Random();
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final int DAY_LIMIT = 15;

	static void register() {
		ENDPOINTS.put("getverify.jsp", p -> {
			if (member(p.get("mobile")) != null)
				return info("repeat");
			return newCode(p, "reg");
		});
		ENDPOINTS.put("getpwdverify.jsp", p -> {
			if (member(p.get("mobile")) == null)
				return info("nouser");
			return newCode(p, "pwd");
		});
		ENDPOINTS.put("reg.jsp", p -> {
			String name = p.get("membername");
			if (empty(name) || empty(p.get("password")))
				return info("error");
			if (member(name) != null)
				return info("repeat");
			String c = checkCode(p, name, "reg");
			if (c != null)
				return info(c);
			JSONObject m = newMember(p);
			m.put("username", name);
			m.put("fmobile", name);
			m.put("password", p.get("password"));
			return account(m);
		});
		ENDPOINTS.put("reg_qq.jsp", p -> {
			if (empty(p.get("from")) || empty(p.get("openid")))
				return info("error");
			JSONObject m = null;
			for (Object o : table("member"))
				if (p.get("from").equals(((JSONObject) o).getString("from")) && p.get("openid").equals(((JSONObject) o).getString("openid")))
					m = (JSONObject) o;
			if ("n".equals(p.get("ignore"))) {
				String name = p.get("membername");
				if (empty(name) || empty(p.get("password")))
					return info("error");
				JSONObject other = member(name);
				if (other != null && other != m)
					return info("repeat");
				String c = checkCode(p, name, "reg");
				if (c != null)
					return info(c);
				if (m == null)
					m = qqMember(p);
				m.put("username", name);
				m.put("fmobile", name);
				m.put("password", p.get("password"));
			} else if (m == null) {
				m = qqMember(p);
			}
			return account(m);
		});
		ENDPOINTS.put("forgetpwd.jsp", p -> {
			JSONObject m = member(p.get("membername"));
			if (m == null)
				return info("nouser");
			if (empty(p.get("password")))
				return info("error");
			String c = checkCode(p, p.get("membername"), "pwd");
			if (c != null)
				return info(c);
			m.put("password", p.get("password"));
			return account(m);
		});
		ENDPOINTS.put("getmemberinfo.jsp", p -> {
			JSONObject m = find("member", "id", p.get("memberid"));
			if (m == null)
				return info("false");
			JSONObject o = info("true");
			o.put("id", m.getString("id"));
			o.put("fmembername", str(m, "username"));
			for (String k : new String[] { "fnickname", "fbirthday", "fsex", "fmobile", "photo", "point", "invitcode" })
				o.put(k, str(m, k));
			return o;
		});
		ENDPOINTS.put("uploadimg.jsp", p -> {
			JSONObject m = find("member", "id", p.get("memberid"));
			if (m == null || empty(p.get("image_base64")))
				return info("false");
			byte[] png;
			try {
				png = Base64.getMimeDecoder().decode(p.get("image_base64"));
			} catch (IllegalArgumentException e) {
				return info("false");
			}
			String path = "/upload/member" + m.getString("id") + "_" + System.currentTimeMillis() + ".png";
			keepUpload(path, png);
			m.put("photo", "http://www.medicine-server.example:8080" + path);
			return info("true");
		});
		ENDPOINTS.put("updatememberinfo.jsp", p -> {
			JSONObject m = find("member", "id", p.get("memberid"));
			String b = p.get("fbirthday") == null ? "" : p.get("fbirthday");
			if (m == null || !b.matches("(\\d{4}-\\d{1,2}-\\d{1,2})?") || !String.valueOf(p.get("fsex")).matches("[12]?"))
				return info("false");
			m.put("fnickname", p.get("fnickname") == null ? "" : p.get("fnickname"));
			m.put("fbirthday", b);
			m.put("fsex", p.get("fsex"));
			return info("true");
		});
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	static String str(JSONObject o, String k) {
		return o.getString(k) == null ? "" : o.getString(k);
	}

	/** The member whose user name or mobile is the given one. */
	static JSONObject member(String name) {
		if (empty(name))
			return null;
		for (Object o : table("member")) {
			JSONObject m = (JSONObject) o;
			if (name.equals(m.getString("username")) || name.equals(m.getString("fmobile")))
				return m;
		}
		return null;
	}

	private static JSONObject newCode(Map<String, String> p, String purpose) {
		String mobile = p.get("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return info("false");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int byMobile = 0, byImei = 0;
		for (Object o : table("verify_code")) {
			JSONObject v = (JSONObject) o;
			if (!today.equals(v.getString("day")))
				continue;
			if (mobile.equals(v.getString("mobile")))
				byMobile++;
			if (!empty(p.get("imei")) && p.get("imei").equals(v.getString("imei")))
				byImei++;
		}
		if (byMobile >= DAY_LIMIT)
			return info("morethan10_1");
		if (byImei >= DAY_LIMIT)
			return info("morethan10_2");
		JSONObject v = new JSONObject(true);
		v.put("id", String.valueOf(table("verify_code").size() + 1));
		v.put("mobile", mobile);
		v.put("imei", p.get("imei"));
		v.put("code", String.format("%06d", RND.nextInt(1000000)));
		v.put("purpose", purpose);
		v.put("day", today);
		v.put("time", System.currentTimeMillis());
		v.put("used", false);
		table("verify_code").add(v);
		System.out.println("SMS to " + mobile + ": verification code " + v.getString("code"));
		JSONObject o = info("true");
		o.put("data", v.getString("id"));
		return o;
	}

	/** null when the code given for the mobile is right, else the reply's info. */
	private static String checkCode(Map<String, String> p, String mobile, String purpose) {
		JSONObject v = find("verify_code", "id", p.get("verifycodeid"));
		if (v == null || v.getBooleanValue("used") || !mobile.equals(v.getString("mobile")) || !purpose.equals(v.getString("purpose"))
				|| !v.getString("code").equals(p.get("verifycode") == null ? null : p.get("verifycode").trim()))
			return "wrongvcode";
		if (System.currentTimeMillis() - v.getLongValue("time") > CODE_LIFE)
			return "outoftime";
		v.put("used", true);
		return null;
	}

	private static JSONObject newMember(Map<String, String> p) {
		int id = 0;
		for (Object o : table("member"))
			id = Math.max(id, ((JSONObject) o).getIntValue("id"));
		JSONObject m = new JSONObject(true);
		m.put("id", id + 1);
		for (String k : new String[] { "username", "password", "fnickname", "fsex", "fbirthday", "fmobile", "photo",
				"order_fmobile", "order_fcontactor", "order_faddress", "order_area", "order_province", "order_city",
				"order_provincename", "order_cityname", "order_areaname" })
			m.put(k, "");
		m.put("point", "0");
		String code;
		do {
			code = Integer.toString(36 * 36 * 36 + RND.nextInt(35 * 36 * 36 * 36), 36).toUpperCase();
		} while (find("member", "invitcode", code) != null);
		m.put("invitcode", code);
		m.put("invitedby", p.get("invitcode") == null ? "" : p.get("invitcode").trim());
		m.put("fromsource", p.get("fromsource"));
		table("member").add(m);
		return m;
	}

	private static JSONObject qqMember(Map<String, String> p) {
		JSONObject m = newMember(p);
		m.put("from", p.get("from"));
		m.put("openid", p.get("openid"));
		m.put("username", p.get("from") + "_" + m.getString("id"));
		m.put("password", Integer.toString(RND.nextInt(Integer.MAX_VALUE), 36));
		m.put("fnickname", p.get("nickname") == null ? "" : p.get("nickname"));
		m.put("photo", p.get("figureurl_qq_1") == null ? "" : p.get("figureurl_qq_1"));
		return m;
	}

	private static JSONObject account(JSONObject m) {
		JSONObject o = info("true");
		o.put("id", m.getString("id"));
		o.put("username", m.getString("username"));
		o.put("password", m.getString("password"));
		return o;
	}
}
