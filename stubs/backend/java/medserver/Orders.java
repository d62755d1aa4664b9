// Stand-in for the app's own backend: drug orders (checkout, list, detail, cancel/receive/reject, return)
// and the payment requests of WeChat pay and Alipay for drug and gift orders. Payments stay unpaid here.
package medserver;

import static medserver.MedServer.*;
import static medserver.Shop.*;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Orders {

	private static final String[] TIMES = { "fpaytime", "fpaytype", "fsendtime", "fexpressname", "fexpressno", "freceivetime",
			"fcanceltime", "frejecttime", "frejectreason", "freturntime", "freturnreason", "freturnmoneytime" };
	private static final String PARTNER = "1230000109";

	static void register() {
		ENDPOINTS.put("drugorder.jsp", p -> {
			String member = p.get("fmember");
			JSONObject a = find("address", "fid", p.get("fcontactorid"));
			if (find("member", "id", member) == null || a == null || !same(a.get("memberid"), member))
				return info("false");
			JSONArray groups;
			try {
				groups = JSON.parseArray(p.get("drugs"));
			} catch (RuntimeException e) {
				return info("error");
			}
			JSONArray subs = new JSONArray();
			int count = 0, kinds = 0;
			BigDecimal total = BigDecimal.ZERO;
			String first = null;
			for (Object go : groups == null ? new JSONArray() : groups) {
				JSONObject g = (JSONObject) go;
				JSONArray lines = new JSONArray();
				for (Object lo : g.getJSONArray("products") == null ? new JSONArray() : g.getJSONArray("products")) {
					JSONObject l = (JSONObject) lo, d = find("drug", "id", l.get("fproductid")), offer = offer(g.get("fplatform"), l.get("fproductid"));
					int n = l.getIntValue("fcount");
					if (d == null || offer == null || n < 1)
						return info("false");
					BigDecimal price = money(offer, "price"), sum = price.multiply(BigDecimal.valueOf(n));
					JSONObject r = new JSONObject(true);
					r.put("fproductid", d.get("id"));
					r.put("fproductname", str(d, "commonname"));
					r.put("fmodel", str(d, "spec"));
					r.put("fcount", String.valueOf(n));
					r.put("famount", price.toString());
					r.put("ftotalamount", sum.toString());
					r.put("fpicture", str(d, "imageurl"));
					lines.add(r);
					count += n;
					kinds++;
					total = total.add(sum);
					if (first == null)
						first = str(d, "commonname");
				}
				if (lines.isEmpty())
					continue;
				JSONObject s = new JSONObject(true);
				s.put("fplatform", g.getIntValue("fplatform"));
				s.put("fremark", str(g, "fremark"));
				s.put("orderdrugs", lines);
				subs.add(s);
			}
			if (subs.isEmpty())
				return info("false");
			int id = nextId("drug_order", "fid");
			JSONObject o = new JSONObject(true);
			o.put("fid", id);
			o.put("fnumber", number("YP", id));
			o.put("fordername", kinds > 1 ? first + "等" + kinds + "种药品" : first);
			o.put("fmember", member);
			o.put("fcontactorid", str(a, "fid"));
			o.put("fcontactor", str(a, ADDRESS[0]));
			o.put("fmobile", str(a, ADDRESS[2]));
			o.put("faddress", fullAddress(a.get("fprovince"), a.get("fcity"), a.get("farea"), str(a, ADDRESS[1])));
			o.put("ftotalcount", String.valueOf(count));
			o.put("ftotalamount", total.toString());
			o.put("fstatus", "1");
			o.put("fcreatetime", now());
			boolean receipt = "true".equals(p.get("needreceipt"));
			o.put("fneedreceipt", String.valueOf(receipt));
			o.put("freceipttitle", receipt ? get(p, "receipt_title") : "");
			o.put("orders", subs);
			table("drug_order").add(o);
			JSONObject r = info("true");
			r.put("fnumber", o.getString("fnumber"));
			r.put("fname", o.getString("fordername"));
			r.put("ftotal", o.getString("ftotalamount"));
			return r;
		});
		ENDPOINTS.put("drugorderlist.jsp", p -> {
			if (find("member", "id", p.get("memberid")) == null)
				return info("error");
			JSONArray rows = new JSONArray();
			for (JSONObject o : rows("drug_order", "fmember", p.get("memberid"))) {
				JSONObject r = new JSONObject(true);
				r.put("fid", o.getIntValue("fid"));
				for (String k : new String[] { "fnumber", "fcreatetime", "fstatus", "ftotalamount" })
					r.put(k, str(o, k));
				rows.add(0, r);
			}
			JSONObject r = info(rows.isEmpty() ? "false" : "true");
			r.put("drugorders", rows);
			return r;
		});
		ENDPOINTS.put("drugorderinfo.jsp", p -> {
			JSONObject o = find("drug_order", "fid", p.get("forderid"));
			if (o == null)
				return info("false");
			JSONObject r = info("true");
			r.put("ftotalorderid", str(o, "fid"));
			r.put("fnumbertotal", str(o, "fnumber"));
			for (String k : new String[] { "fordername", "ftotalcount", "ftotalamount", "fcreatetime", "fstatus", "fcontactor", "fmobile",
					"faddress", "fneedreceipt", "freceipttitle" })
				r.put(k, str(o, k));
			for (String k : TIMES)
				r.put(k, str(o, k));
			JSONArray subs = new JSONArray();
			for (Object x : o.getJSONArray("orders")) {
				JSONObject s = new JSONObject(true), pf = find("platform", "pid", ((JSONObject) x).get("fplatform"));
				s.putAll((JSONObject) x);
				s.put("fplatform", pf == null ? "" : str(pf, "pname"));
				subs.add(s);
			}
			r.put("orders", subs);
			return r;
		});
		ENDPOINTS.put("drugorderdeal.jsp", p -> {
			JSONObject o = find("drug_order", "fid", p.get("forderid"));
			if (o == null)
				return info("false");
			String op = get(p, "operation"), st = str(o, "fstatus");
			if (op.equals("cancel") && (st.equals("0") || st.equals("1"))) {
				o.put("fstatus", "6");
				o.put("fcanceltime", now());
			} else if (op.equals("receive") && st.equals("3")) {
				o.put("fstatus", "4");
				o.put("freceivetime", now());
			} else if (op.equals("reject") && st.equals("3") && !empty(p.get("rejectreason"))) {
				o.put("fstatus", "7");
				o.put("frejecttime", now());
				o.put("frejectreason", p.get("rejectreason"));
			} else
				return info("false");
			return info("true");
		});
		ENDPOINTS.put("drugorderreturn.jsp", p -> {
			JSONObject o = find("drug_order", "fid", p.get("forderid"));
			if (o == null || !same(o.get("fmember"), p.get("fmemberid")) || !"4".equals(o.getString("fstatus")) || empty(p.get("returnreason")))
				return info("false");
			o.put("fstatus", "10");
			o.put("freturntime", now());
			o.put("freturnreason", p.get("returnreason"));
			return info("true");
		});
		ENDPOINTS.put("wxpay.jsp", p -> {
			JSONObject pay = pay(p.get("out_trade_no"), "wx");
			if (pay == null)
				return info("false");
			JSONObject r = new JSONObject(true);
			r.put("partnerid", PARTNER);
			r.put("prepayid", pay.getString("prepayid"));
			r.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder s = new StringBuilder("noncestr=" + r.get("noncestr") + "&package=Sign=WXPay&partnerid=" + PARTNER);
			s.append("&prepayid=").append(r.get("prepayid")).append("&timestamp=").append(r.get("timestamp"));
			r.put("sign", md5(s.toString()));
			return r;
		});
		ENDPOINTS.put("closeorder.jsp", p -> {
			boolean closed = false;
			for (JSONObject x : rows("payment", "out_trade_no", p.get("out_trade_no")))
				if ("unpaid".equals(x.getString("status"))) {
					x.put("status", "closed");
					closed = true;
				}
			return info(String.valueOf(closed));
		});
		ENDPOINTS.put("alipayapi.jsp", p -> {
			JSONObject pay = pay(p.get("WIDout_trade_no"), "alipay");
			String body = pay == null ? "<p>订单不存在或不能支付</p>"
					: "<p>订单号：" + pay.getString("out_trade_no") + "</p><p>商品：" + pay.getString("subject") + "</p><p>金额：￥"
							+ pay.getString("amount") + "</p><p>订单尚未支付</p>";
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<title>支付宝</title></head><body><h3>支付宝收银台</h3>" + body + "</body></html>";
		});
	}

	private static JSONObject offer(Object pid, Object drug) {
		for (JSONObject o : rows("drug_offer", "pid", pid))
			if (same(o.get("drugid"), drug))
				return o;
		return null;
	}

	/** A new unpaid payment of an order waiting for payment (drug order "1", gift order 已提交), or null. */
	private static JSONObject pay(String number, String channel) {
		JSONObject o = find("drug_order", "fnumber", number), pay = new JSONObject(true);
		boolean drug = o != null;
		if (o == null)
			o = find("gift_order", "fnumber", number);
		if (empty(number) || o == null || !(drug ? "1" : "已提交").equals(o.getString("fstatus")))
			return null;
		int id = nextId("payment", "id");
		pay.put("id", id);
		pay.put("out_trade_no", number);
		pay.put("ftype", drug ? "drug" : "gift");
		pay.put("subject", str(o, drug ? "fordername" : "fname"));
		pay.put("amount", str(o, drug ? "ftotalamount" : "famount"));
		pay.put("channel", channel);
		pay.put("prepayid", channel.equals("wx") ? "wx" + number + String.format("%04d", id) : "");
		pay.put("status", "unpaid");
		pay.put("time", now());
		table("payment").add(pay);
		return pay;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
