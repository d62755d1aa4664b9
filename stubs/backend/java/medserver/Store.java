// Stand-in for the app's own backend: consultations, drugstores (detail, claim) and the owner's store management.
package medserver;

import static medserver.MedServer.*;
import static medserver.Shop.*;

import java.math.BigDecimal;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Store {

	private static final int PAGE = 10;
	private static int uploads;

	static void register() {
		ENDPOINTS.put("consultlist.jsp", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : rows("consult", "memberid", p.get("memberid")))
				rows.add(0, consult(c));
			return headed(rows.isEmpty() ? "false" : "true", rows);
		});
		ENDPOINTS.put("consultadd.jsp", p -> {
			if (find("member", "id", p.get("memberid")) == null || empty(p.get("content")))
				return info("false");
			JSONObject c = new JSONObject(true);
			c.put("id", nextId("consult", "id"));
			c.put("memberid", p.get("memberid"));
			c.put("drugid", get(p, "id"));
			c.put("content", p.get("content"));
			c.put("consulttime", now());
			for (String k : new String[] { "answer", "answertime", "answeruser" })
				c.put(k, "");
			table("consult").add(c);
			return info("true");
		});
		ENDPOINTS.put("consultinfo.jsp", p -> {
			JSONObject c = find("consult", "id", p.get("id"));
			return c == null ? headed("false", null) : headed("true", List.of(consult(c)));
		});
		ENDPOINTS.put("drugstoreinfo.jsp", p -> {
			JSONObject s = find("drugstore", "fuid", p.get("uid"));
			if (s == null)
				return info("false");
			JSONObject o = info("true");
			o.put("fid", str(s, "fid"));
			o.put("fuid", str(s, "fuid"));
			o.put("fpic", pics(s));
			o.put("fname", str(s, "fname"));
			o.put("isfav", isfav(s, p.get("memberid")));
			JSONArray service = new JSONArray();
			for (Object d : s.getJSONArray("services"))
				service.add(new JSONObject(java.util.Map.of("fdes", d)));
			o.put("fservice", service);
			o.put("fworktime", str(s, "fworktime1") + "-" + str(s, "fworktime2"));
			for (String k : new String[] { "faddress", "ftel", "flng", "flat", "fcity", "fstatus" })
				o.put(k, str(s, k));
			o.put("fperson", persons(s));
			o.put("allservice", services(s));
			return o;
		});
		ENDPOINTS.put("drugstorerequest.jsp", p -> {
			if (find("member", "id", p.get("fmemberid")) == null || empty(p.get("fuid")) || empty(p.get("fname")))
				return info("false");
			JSONObject r = new JSONObject(true);
			r.put("id", nextId("claim_request", "id"));
			for (String k : new String[] { "fdrugstoreid", "fmemberid", "fuid", "fname", "faddress", "ftel", "fopentime", "fservice",
					"fpersonpost", "fpersonname", "fpersontel" })
				r.put(k, get(p, k));
			for (String k : new String[] { "fyyzzpic", "fgsppic", "fypjyxkpic", "flogo" })
				r.put(k, upload("claim", p.get(k)));
			r.put("fstatus", "0");
			r.put("time", now());
			table("claim_request").add(r);
			return info("true");
		});
		ENDPOINTS.put("mydrugstore.jsp", p -> {
			List<JSONObject> mine = rows("drugstore", "memberid", p.get("memberid"));
			if (mine.isEmpty())
				return info("false");
			JSONObject s = mine.get(0), o = info("true");
			for (String k : new String[] { "fid", "fuid", "fname", "faddress", "ftel", "fworktime1", "fworktime2", "flogo", "fcity",
					"fstatus", "flat", "flng" })
				o.put(k, str(s, k));
			o.put("isfav", isfav(s, p.get("memberid")));
			o.put("allservice", services(s));
			o.put("fpic", pics(s));
			o.put("fperson", persons(s));
			return o;
		});
		ENDPOINTS.put("mydrugstore_save.jsp", p -> {
			JSONObject s = find("drugstore", "fuid", p.get("fuid"));
			if (s == null)
				return info("false");
			for (String k : new String[] { "fname", "faddress", "ftel" })
				if (p.get(k) != null)
					s.put(k, p.get(k));
			if (p.get("fopentime") != null) {
				String[] t = p.get("fopentime").split("至", -1);
				s.put("fworktime1", t[0].trim());
				s.put("fworktime2", t.length > 1 ? t[1].trim() : "");
			}
			if (p.get("fservice") != null) {
				JSONArray sv = new JSONArray();
				for (String d : p.get("fservice").split(","))
					if (!d.trim().isEmpty())
						sv.add(d.trim());
				s.put("services", sv);
			}
			if (!empty(p.get("flogo")))
				s.put("flogo", upload("store", p.get("flogo")));
			if (!empty(p.get("fpic")))
				for (Object x : JSON.parseArray(p.get("fpic"))) {
					String url = upload("store", ((JSONObject) x).getString("image_base64"));
					if (url.isEmpty())
						continue;
					JSONObject pic = new JSONObject(true);
					pic.put("picid", nextId("store_pic", "picid"));
					pic.put("fstoreid", str(s, "fid"));
					pic.put("url", url);
					table("store_pic").add(pic);
				}
			return info("true");
		});
		ENDPOINTS.put("mydrugstore_deletepic.jsp", p -> info(table("store_pic").remove(find("store_pic", "picid", p.get("picid"))) ? "true" : "false"));
		ENDPOINTS.put("mydrugstoreperson_save.jsp", p -> {
			if (find("drugstore", "fid", p.get("fstoreid")) == null)
				return info("false");
			JSONObject m;
			if (empty(p.get("fpersonid"))) {
				m = new JSONObject(true);
				m.put("fpersonid", nextId("store_person", "fpersonid"));
				m.put("fstoreid", p.get("fstoreid"));
				m.put("fplogo", "");
				table("store_person").add(m);
			} else if ((m = find("store_person", "fpersonid", p.get("fpersonid"))) == null || !same(m.get("fstoreid"), p.get("fstoreid")))
				return info("false");
			m.put("fname", get(p, "fname"));
			m.put("fptel", get(p, "ftel"));
			m.put("fpost", get(p, "fpost"));
			if (!empty(p.get("flogo")))
				m.put("fplogo", upload("person", p.get("flogo")));
			return info("true");
		});
		ENDPOINTS.put("drugstore_druglist.jsp", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject sd : rows("store_drug", "fstoreid", p.get("fdrugstoreid"))) {
				JSONObject d = find("drug", "id", sd.get("fdrugid"));
				if (d != null)
					rows.add(drugRow(d, str(sd, "fprice")));
			}
			return page(rows, p.get("pageNo"));
		});
		ENDPOINTS.put("drugstore_querydruglist.jsp", p -> {
			JSONArray rows = new JSONArray();
			for (Object x : table("drug")) {
				JSONObject d = (JSONObject) x;
				if (!empty(p.get("fbarcode")) && str(d, "barcode").startsWith(p.get("fbarcode").trim()))
					rows.add(drugRow(d, ""));
			}
			return page(rows, p.get("pageNo"));
		});
		ENDPOINTS.put("mydrugstore_deletedrug.jsp", p -> {
			JSONObject sd = storeDrug(p.get("fstoreid"), p.get("fdrugid"));
			return info(sd != null && table("store_drug").remove(sd) ? "true" : "false");
		});
		ENDPOINTS.put("mydrugstore_savedrug.jsp", p -> {
			JSONObject s = find("drugstore", "fid", p.get("fstoreid"));
			if (s == null || !same(s.get("memberid"), p.get("fmemberid")) || find("drug", "id", p.get("fdrugid")) == null || !price(p.get("fprice")))
				return info("false");
			JSONObject sd = storeDrug(p.get("fstoreid"), p.get("fdrugid"));
			if (sd == null) {
				sd = new JSONObject(true);
				sd.put("fstoreid", p.get("fstoreid"));
				sd.put("fdrugid", p.get("fdrugid"));
				table("store_drug").add(sd);
			}
			sd.put("fprice", new BigDecimal(p.get("fprice").trim()).setScale(2, java.math.RoundingMode.HALF_UP).toString());
			sd.put("fkucun", empty(p.get("fkucun")) ? "999" : p.get("fkucun").trim());
			return info("true");
		});
		ENDPOINTS.put("mydrugstore_savedrugreq.jsp", p -> {
			JSONObject s = find("drugstore", "fid", p.get("fstoreid"));
			if (s == null || !same(s.get("memberid"), p.get("fmemberid")) || empty(p.get("fdrugname")))
				return info("false");
			JSONObject r = new JSONObject(true);
			r.put("id", nextId("drug_request", "id"));
			for (String k : new String[] { "fstoreid", "fmemberid", "fdrugname", "fspec", "fenterprise", "fprice", "fkucun" })
				r.put(k, get(p, k));
			r.put("time", now());
			table("drug_request").add(r);
			return info("true");
		});
	}

	private static JSONObject consult(JSONObject c) {
		JSONObject r = new JSONObject(true), d = find("drug", "id", c.get("drugid"));
		r.put("id", str(c, "id"));
		r.put("drug", d == null ? "" : str(d, "commonname"));
		for (String k : new String[] { "answer", "answertime", "answeruser", "consulttime", "content" })
			r.put(k, str(c, k));
		return r;
	}

	private static String isfav(JSONObject s, String member) {
		for (JSONObject f : rows("favourite", "memberid", member))
			if ("yd".equals(f.getString("type")) && same(f.get("id"), s.get("fid")))
				return "true";
		return "false";
	}

	private static JSONArray pics(JSONObject s) {
		JSONArray a = new JSONArray();
		for (JSONObject x : rows("store_pic", "fstoreid", s.get("fid"))) {
			JSONObject r = new JSONObject(true);
			r.put("url", str(x, "url"));
			r.put("picid", str(x, "picid"));
			a.add(r);
		}
		return a;
	}

	private static JSONArray persons(JSONObject s) {
		JSONArray a = new JSONArray();
		for (JSONObject x : rows("store_person", "fstoreid", s.get("fid"))) {
			JSONObject r = new JSONObject(true);
			for (String k : new String[] { "fpersonid", "fname", "fpost", "fptel", "fplogo", "fstoreid" })
				r.put(k, str(x, k));
			a.add(r);
		}
		return a;
	}

	/** Every service a store can offer, with "ismy" for this store's. */
	private static JSONArray services(JSONObject s) {
		JSONArray a = new JSONArray();
		for (Object x : table("store_service")) {
			JSONObject r = new JSONObject(true);
			String des = ((JSONObject) x).getString("des");
			r.put("des", des);
			r.put("ismy", String.valueOf(s.getJSONArray("services").contains(des)));
			a.add(r);
		}
		return a;
	}

	private static JSONObject drugRow(JSONObject d, String price) {
		JSONObject r = new JSONObject(true);
		r.put("id", str(d, "id"));
		r.put("fname", str(d, "commonname"));
		r.put("spec", str(d, "spec"));
		String otc = str(d, "isotc");
		r.put("isotc", otc.equals("1") ? "处方药" : otc.equals("2") ? "甲类OTC" : otc.equals("3") ? "乙类OTC" : "");
		r.put("medical_insurance", "true".equals(d.getString("medical_insurance")) ? "医保" : "非医保");
		r.put("price", price);
		r.put("image", str(d, "imageurl"));
		r.put("productionenterprise", str(d, "productionenterprise"));
		return r;
	}

	/** DrugStoreDrugBean: one page of rows with the page count. */
	private static JSONObject page(JSONArray rows, String pageNo) {
		int n = Math.max(1, intOf(pageNo)), total = (rows.size() + PAGE - 1) / PAGE;
		JSONArray list = new JSONArray();
		list.addAll(rows.subList(Math.min(rows.size(), (n - 1) * PAGE), Math.min(rows.size(), n * PAGE)));
		JSONObject o = info(list.isEmpty() ? (n == 1 ? "false" : "end") : "true");
		o.put("totalpage", total);
		o.put("druglist", list);
		return o;
	}

	private static JSONObject storeDrug(String store, String drug) {
		for (JSONObject sd : rows("store_drug", "fstoreid", store))
			if (same(sd.get("fdrugid"), drug))
				return sd;
		return null;
	}

	private static boolean price(String s) {
		try {
			return new BigDecimal(s.trim()).signum() >= 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The path an uploaded Base64 image is kept under ("" when none or not Base64); its bytes are kept as the avatar's are. */
	private static String upload(String dir, String base64) {
		byte[] bytes;
		try {
			if (empty(base64) || (bytes = java.util.Base64.getMimeDecoder().decode(base64.trim())).length == 0)
				return "";
		} catch (IllegalArgumentException e) {
			return "";
		}
		String path = "/upload/" + dir + "/" + System.currentTimeMillis() + "_" + (++uploads) + ".jpg";
		keepUpload(path, bytes);
		return path;
	}
}
