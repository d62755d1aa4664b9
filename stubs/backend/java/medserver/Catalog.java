// Stand-in for the app's own backend: drug and disease catalogue, guides, comments, favourites, likes,
// feedback, settings pages and search suggestions.
package medserver;

import static medserver.Account.empty;
import static medserver.MedServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Catalog {

	static final int PAGE = 10;
	private static final int COMMENT_PAGE = 50;
	/** Favourite type → table, key, title field, key of the title in favouritelist. */
	private static final String[][] FAV = { { "yp", "drug", "id", "commonname", "drug" }, { "zn", "guide", "id", "title", "guide" },
			{ "jb", "disease", "id", "name", "disease" }, { "xw", "news", "cjid", "cjtitle", "news" },
			{ "yd", "drugstore", "fid", "fname", "drugstore" } };

	static void register() {
		ENDPOINTS.put("favouritelist.jsp", p -> {
			String[] f = fav(p.get("type"));
			if (f == null || empty(p.get("memberid")))
				return headed("false", null);
			JSONArray a = new JSONArray();
			for (JSONObject r : rows("favourite")) {
				JSONObject t = find(f[1], f[2], r.get("id"));
				if (same(r.get("memberid"), p.get("memberid")) && f[0].equals(r.getString("type")) && t != null) {
					JSONObject o = new JSONObject(true);
					o.put("id", r.getString("id"));
					o.put(f[4], t.getString(f[3]));
					a.add(0, o);
				}
			}
			return a;
		});
		ENDPOINTS.put("favouriteadd.jsp", p -> {
			String[] f = fav(p.get("type"));
			if (f == null || empty(p.get("memberid")) || find("member", "id", p.get("memberid")) == null || empty(p.get("id"))
					|| find(f[1], f[2], p.get("id")) == null)
				return info("false");
			if (favourite(p.get("memberid"), f[0], p.get("id")) != null)
				return info("exist");
			JSONObject r = new JSONObject(true);
			r.put("memberid", p.get("memberid"));
			r.put("type", f[0]);
			r.put("id", p.get("id"));
			r.put("created", now("yyyy-MM-dd HH:mm:ss"));
			table("favourite").add(r);
			return info("true");
		});
		ENDPOINTS.put("favouritecancel.jsp", p -> {
			JSONObject r = favourite(p.get("memberid"), p.get("type"), p.get("id"));
			return info(r != null && table("favourite").remove(r) ? "true" : "false");
		});
		ENDPOINTS.put("praiseadd.jsp", p -> {
			if (empty(p.get("memberid")) || empty(p.get("fbussid")) || empty(p.get("ftype")))
				return info("false");
			JSONObject r = praise(p.get("ftype"), p.get("fbussid"), p.get("memberid"));
			if ("1".equals(p.get("operation")) && r == null) {
				r = new JSONObject(true);
				r.put("ftype", p.get("ftype"));
				r.put("fbussid", p.get("fbussid"));
				r.put("memberid", p.get("memberid"));
				table("praise").add(r);
				return info("true");
			}
			return info("2".equals(p.get("operation")) && r != null && table("praise").remove(r) ? "true" : "false");
		});
		ENDPOINTS.put("feedbackadd.jsp", p -> {
			if (empty(p.get("content")))
				return info("false");
			JSONObject r = new JSONObject(true);
			r.put("memberid", p.get("memberid"));
			r.put("content", p.get("content"));
			r.put("time", now("yyyy-MM-dd HH:mm:ss"));
			table("feedback").add(r);
			return info("true");
		});
		ENDPOINTS.put("settinginfo.jsp", p -> {
			JSONObject s = find("static_page", "id", p.get("id"));
			if (s == null)
				return headed("false", null);
			JSONObject o = new JSONObject(true);
			o.put("content", s.getString("content"));
			return headed("true", List.of(o));
		});
		ENDPOINTS.put("keywordslist.jsp", p -> {
			String q = p.get("fkeyword") == null ? "" : p.get("fkeyword").trim();
			Set<String> words = new LinkedHashSet<String>();
			for (JSONObject d : rows("drug"))
				words.addAll(Arrays.asList(d.getString("commonname"), d.getString("tradename")));
			for (JSONObject d : rows("disease"))
				words.add(d.getString("name"));
			JSONArray w = new JSONArray();
			for (String s : words)
				if (!q.isEmpty() && s.contains(q) && w.size() < PAGE)
					w.add(s);
			JSONObject o = info(w.isEmpty() ? "false" : "true");
			o.put("words", w);
			return o;
		});
		ENDPOINTS.put("drugtype.jsp", p -> {
			List<JSONObject> g = new ArrayList<JSONObject>();
			for (JSONObject t : rows("drug_type"))
				if (t.getString("flag").equals(p.get("flag"))) {
					JSONObject o = new JSONObject(true);
					o.put("name", t.getString("name"));
					o.put("iconurl", t.getString("iconurl"));
					o.put("children", t.getJSONArray("children"));
					g.add(o);
				}
			if (g.isEmpty())
				return headed("false", null);
			g.add(new JSONObject());
			return headed("true", g);
		});
		ENDPOINTS.put("diseasetype.jsp", p -> headed("true", table("disease_type")));
		ENDPOINTS.put("druglist2.jsp", p -> {
			List<Object> r = new ArrayList<Object>();
			for (JSONObject d : drugs(p)) {
				JSONArray row = new JSONArray();
				row.add(pair("id", d.getString("id")));
				row.add(pair("名称", d.getString("commonname")));
				row.add(pair("属性", d.getString("spec")));
				row.add(pair("属性2", d.getString("indication")));
				row.add(pair("图片", d.getString("imageurl")));
				r.add(row);
			}
			return page(r, p.get("pageNo"), PAGE);
		});
		ENDPOINTS.put("druglist_query.jsp", p -> {
			Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
			for (JSONObject d : drugs(p)) {
				JSONObject g = groups.get(d.getString("commonname"));
				if (g == null) {
					groups.put(d.getString("commonname"), g = new JSONObject(true));
					g.put("commonname", d.getString("commonname"));
					g.put("drugs", new JSONArray());
				}
				JSONObject o = new JSONObject(true);
				o.put("name", d.getString("tradename") + " " + d.getString("commonname"));
				o.put("imageurl", d.getString("imageurl"));
				o.put("property", d.getString("spec"));
				o.put("property2", d.getString("productionenterprise"));
				o.put("id", d.getString("id"));
				g.getJSONArray("drugs").add(o);
			}
			return page(new ArrayList<Object>(groups.values()), p.get("pageNo"), PAGE);
		});
		ENDPOINTS.put("diseaselist.jsp", p -> {
			List<Object> r = new ArrayList<Object>();
			for (JSONObject d : rows("disease"))
				if ((empty(p.get("id")) || p.get("id").equals(d.getString("typeid"))) && like(d.getString("name"), p.get("query")))
					r.add(idName(d.getString("id"), d.getString("name")));
			return page(r, p.get("pageNo"), PAGE);
		});
		ENDPOINTS.put("recommendlist.jsp", p -> {
			JSONObject d = find("drug", "id", p.get("id"));
			if (d == null)
				return headed("false", null);
			List<Object> r = new ArrayList<Object>();
			for (JSONObject o : rows("drug"))
				if (o != d && o.getString("cf").equals(d.getString("cf")))
					r.add(idName(o.getString("id"), o.getString("commonname")));
			return page(r, p.get("pageNo"), PAGE);
		});
		ENDPOINTS.put("recommendlist2.jsp", p -> {
			JSONObject d = find("drug", "id", p.get("id"));
			if (d == null)
				return headed("false", null);
			List<Object> groups = new ArrayList<Object>();
			for (Object tag : d.getJSONArray("syz")) {
				JSONArray children = new JSONArray();
				for (JSONObject o : rows("drug"))
					if (o != d && o.getJSONArray("syz").contains(tag)) {
						JSONObject c = new JSONObject(true);
						c.put("childname", o.getString("commonname"));
						c.put("id", o.getString("id"));
						children.add(c);
					}
				if (!children.isEmpty()) {
					JSONObject g = new JSONObject(true);
					g.put("name", tag);
					g.put("children", children);
					groups.add(g);
				}
			}
			return headed("true", groups);
		});
		ENDPOINTS.put("guidelist_fordisease.jsp", p -> {
			List<Object> r = new ArrayList<Object>();
			for (JSONObject g : rows("guide"))
				if (has(g.getJSONArray("disease"), p.get("id"))) {
					JSONObject o = new JSONObject(true);
					o.put("id", g.getString("id"));
					o.put("title", g.getString("title"));
					r.add(o);
				}
			return page(r, p.get("pageNo"), PAGE);
		});
		ENDPOINTS.put("guideinfo.jsp", p -> {
			JSONObject g = find("guide", "id", p.get("id"));
			if (g == null)
				return info("false");
			JSONObject o = info("true");
			o.put("title", g.getString("title"));
			o.put("url", "/med/android/guidedownload.jsp?id=" + g.getString("id"));
			o.put("content", g.getString("content"));
			o.put("isfav", favourite(p.get("memberid"), "zn", g.getString("id")) == null ? "no" : "yes");
			return o;
		});
		ENDPOINTS.put("guidedownload.jsp", p -> {
			JSONObject g = find("guide", "id", p.get("id"));
			return g == null ? "<html><body><p>指南不存在</p></body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + g.getString("title") + "</title></head><body><h3>"
							+ g.getString("title") + "</h3>" + g.getString("content") + "</body></html>";
		});
		ENDPOINTS.put("diseaseinfo.jsp", p -> {
			JSONObject d = find("disease", "id", p.get("id"));
			if (d == null)
				return info("false");
			JSONObject o = info("true");
			o.put("name", d.getString("name"));
			o.put("isfav", favourite(p.get("memberid"), "jb", d.getString("id")) == null ? "no" : "yes");
			o.put("pics", d.getJSONArray("pics"));
			o.put("content", d.getString("content"));
			o.put("news", News.related(List.of(d.getString("id")), null));
			return o;
		});
		ENDPOINTS.put("druginfo2016_1.jsp", p -> {
			JSONObject d = find("drug", "id", p.get("id"));
			if (d == null)
				return info("false");
			JSONObject o = info("true");
			o.put("id", d.getIntValue("id"));
			o.put("isfav", favourite(p.get("memberid"), "yp", d.getString("id")) == null ? "no" : "yes");
			for (String k : new String[] { "isotc", "medical_insurance", "tradename", "commonname", "spec", "productionenterprise", "indication" })
				o.put(k, d.getString(k));
			o.put("images", d.getJSONArray("images"));
			return o;
		});
		ENDPOINTS.put("druginfo2016_2.jsp", p -> {
			JSONObject d = find("drug", "id", p.get("id"));
			if (d == null)
				return info("false");
			JSONObject o = info("true");
			JSONArray label = new JSONArray();
			String[][] sections = { { "通用名称", "Generic Name", "commonname" }, { "商品名称", "Trade Name", "tradename" },
					{ "成份", "Ingredients", "cf" }, { "适应症", "Indications", "indication" }, { "规格", "Specification", "spec" },
					{ "用法用量", "Dosage", "usage" }, { "生产企业", "Manufacturer", "productionenterprise" },
					{ "批准文号", "Approval Number", "approval" } };
			for (String[] s : sections) {
				JSONObject l = new JSONObject(true);
				l.put("cname", s[0]);
				l.put("ename", s[1]);
				l.put("value", d.getString(s[2]) == null ? "" : d.getString(s[2]));
				l.put("visible", String.valueOf(!l.getString("value").isEmpty()));
				label.add(l);
			}
			o.put("druginfo", label);
			JSONArray cf = new JSONArray();
			for (String k : new String[] { "cf", "cat" })
				for (JSONObject r : rows("drug"))
					if (r != d && cf.size() < 3 && r.getString(k).equals(d.getString(k)) && !cf.contains(relDrug(r)))
						cf.add(relDrug(r));
			o.put("drugs_cf", cf);
			JSONArray dis = new JSONArray();
			List<String> disIds = new ArrayList<String>();
			for (JSONObject r : rows("disease"))
				if (has(r.getJSONArray("drugs"), d.getString("id"))) {
					disIds.add(r.getString("id"));
					if (dis.size() < 4)
						dis.add(idName(r.getString("id"), r.getString("name")));
				}
			o.put("disease", dis);
			JSONArray guide = new JSONArray();
			for (JSONObject g : rows("guide"))
				for (String id : disIds)
					if (has(g.getJSONArray("disease"), id)) {
						JSONObject t = new JSONObject(true);
						t.put("id", g.getString("id"));
						t.put("title", g.getString("title"));
						if (!guide.contains(t))
							guide.add(t);
					}
			o.put("guide", guide);
			o.put("news", News.related(disIds, null));
			return o;
		});
		ENDPOINTS.put("druginfo2016_3.jsp", p -> {
			JSONObject d = find("drug", "id", p.get("id"));
			if (d == null)
				return info("false");
			JSONObject o = info("true");
			o.put("imageurl", d.getString("imageurl"));
			JSONArray source = new JSONArray();
			String[] names = { "网上药店", "官方销售" };
			for (int i = 0; i < 2; i++) {
				JSONArray buy = new JSONArray();
				for (JSONObject f : rows("drug_offer")) {
					JSONObject pf = find("platform", "pid", f.get("pid"));
					if (same(f.get("drugid"), d.get("id")) && pf != null && pf.getString("source").equals(String.valueOf(i))) {
						JSONObject b = new JSONObject(true);
						b.put("pid", pf.getIntValue("pid"));
						b.put("pname", pf.getString("pname"));
						b.put("pic", pf.getString("pic"));
						b.put("url", pf.getString("url"));
						b.put("price", f.getString("price"));
						b.put("drugid", d.getString("id"));
						b.put("drugname", d.getString("commonname"));
						buy.add(b);
					}
				}
				JSONObject s = new JSONObject(true);
				s.put("sname", names[i]);
				s.put("purchase", buy);
				source.add(s);
			}
			o.put("source", source);
			return o;
		});
		ENDPOINTS.put("druginfo2016_4.jsp", p -> {
			List<JSONObject> c = comments("drugid", p.get("id"));
			JSONObject o = new JSONObject(true);
			o.put("info", find("drug", "id", p.get("id")) == null ? "药品不存在"
					: c.isEmpty() ? "暂无用户评论" : "有" + c.size() + "位用户评论，平均评分：" + averages(c));
			o.put("totalPageCount", (c.size() + COMMENT_PAGE - 1) / COMMENT_PAGE);
			JSONArray a = new JSONArray();
			for (Object r : slice(new ArrayList<Object>(c), p.get("pageNo"), COMMENT_PAGE)) {
				JSONObject m = (JSONObject) r, e = new JSONObject(true);
				e.put("id", m.getString("id"));
				e.put("member", memberName(m.get("memberid")));
				e.put("commtime", m.getString("commtime"));
				e.put("content", m.getString("content"));
				e.put("photo", m.getString("photo"));
				for (String k : new String[] { "point1", "point2", "point3" })
					e.put(k, m.getString(k));
				a.add(e);
			}
			o.put("comments", a);
			return o;
		});
		ENDPOINTS.put("commentlist2.jsp", p -> {
			List<JSONObject> c = comments("drugid", p.get("id"));
			if (c.isEmpty())
				return info("false");
			JSONObject o = info("true");
			for (int i = 1; i <= 3; i++)
				o.put("point" + i, avg(c, "point" + i));
			JSONArray a = new JSONArray();
			for (JSONObject m : c) {
				JSONObject e = new JSONObject(true);
				e.put("member", memberName(m.get("memberid")));
				e.put("commtime", m.getString("commtime"));
				e.put("content", m.getString("content"));
				a.add(e);
			}
			o.put("commentlist", a);
			return o;
		});
		ENDPOINTS.put("commentadd.jsp", p -> {
			JSONObject d = find("drug", "id", p.get("id"));
			boolean ok = d != null && !empty(p.get("memberid")) && find("member", "id", p.get("memberid")) != null && !empty(p.get("content"));
			for (int i = 1; i <= 3 && ok; i++)
				ok = p.get("point" + i) != null && p.get("point" + i).matches("\\d+(\\.\\d+)?");
			if (ok) {
				JSONObject c = new JSONObject(true);
				c.put("id", table("comment").size() + 1);
				c.put("drugid", d.getIntValue("id"));
				c.put("memberid", Integer.parseInt(p.get("memberid")));
				for (String k : new String[] { "point1", "point2", "point3", "content" })
					c.put(k, p.get(k).trim());
				c.put("commtime", now("yyyy-MM-dd"));
				c.put("photo", "");
				table("comment").add(c);
			}
			return headed(ok ? "true" : "false", null);
		});
		ENDPOINTS.put("mycommentlist.jsp", p -> {
			List<Object> r = new ArrayList<Object>();
			for (JSONObject m : comments("memberid", p.get("memberid"))) {
				JSONObject d = find("drug", "id", m.get("drugid")), e = new JSONObject(true);
				e.put("id", m.getString("id"));
				e.put("drug", d == null ? "" : d.getString("commonname"));
				e.put("commtime", m.getString("commtime"));
				for (String k : new String[] { "point1", "point2", "point3", "content" })
					e.put(k, m.getString(k));
				r.add(e);
			}
			return headed(r.isEmpty() ? "false" : "true", r);
		});
	}

	static List<JSONObject> rows(String table) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (Object o : table(table))
			r.add((JSONObject) o);
		return r;
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	static boolean has(JSONArray a, Object v) {
		for (Object o : a)
			if (same(o, v))
				return true;
		return false;
	}

	static boolean like(String s, String q) {
		return empty(q) || s.contains(q.trim());
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** One page of rows as a status-header array: "true", or "false" (nothing on page 1) / "end" (past the end). */
	static JSONArray page(List<Object> all, String pageNo, int size) {
		List<Object> r = slice(all, pageNo, size);
		return headed(!r.isEmpty() ? "true" : pageNo(pageNo) <= 1 ? "false" : "end", r);
	}

	static List<Object> slice(List<Object> all, String pageNo, int size) {
		int from = (pageNo(pageNo) - 1) * size;
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static int pageNo(String s) {
		try {
			return Math.max(1, Integer.parseInt(s.trim()));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	static JSONObject favourite(String memberid, String type, String id) {
		for (JSONObject r : rows("favourite"))
			if (same(r.get("memberid"), memberid) && (type == null || type.equals(r.getString("type"))) && same(r.get("id"), id))
				return r;
		return null;
	}

	static JSONObject praise(String ftype, String fbussid, String memberid) {
		for (JSONObject r : rows("praise"))
			if (same(r.get("ftype"), ftype) && same(r.get("fbussid"), fbussid) && same(r.get("memberid"), memberid))
				return r;
		return null;
	}

	private static String[] fav(String type) {
		for (String[] f : FAV)
			if (f[0].equals(type))
				return f;
		return null;
	}

	/** Drugs matching the list filters: category id, drug type, keyword (names, ingredient, indication), otc/insur/drugform sets. */
	private static List<JSONObject> drugs(Map<String, String> p) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject d : rows("drug"))
			if ((empty(p.get("id")) || p.get("id").equals(d.getString("cat")))
					&& (empty(p.get("drugtype")) || p.get("drugtype").equals(d.getString("drugtype")))
					&& like(d.getString("commonname") + " " + d.getString("tradename") + " " + d.getString("cf") + " " + d.getString("indication"), p.get("query"))
					&& in(p.get("otc"), d.getString("otc")) && in(p.get("insur"), d.getString("insur"))
					&& in(p.get("drugform"), d.getString("drugform")))
				r.add(d);
		return r;
	}

	private static boolean in(String set, String v) {
		if (empty(set))
			return true;
		for (String s : set.split(","))
			if (s.trim().equals(v))
				return true;
		return false;
	}

	private static JSONObject pair(String cname, String value) {
		JSONObject o = new JSONObject(true);
		o.put("cname", cname);
		o.put("value", value);
		return o;
	}

	private static JSONObject idName(String id, String name) {
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("name", name);
		return o;
	}

	private static JSONObject relDrug(JSONObject d) {
		JSONObject o = new JSONObject(true);
		o.put("id", d.getIntValue("id"));
		o.put("name", d.getString("commonname"));
		o.put("picurl", d.getString("imageurl"));
		return o;
	}

	/** Comments whose key holds the value, newest first. */
	private static List<JSONObject> comments(String key, String value) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject c : rows("comment"))
			if (same(c.get(key), value))
				r.add(0, c);
		return r;
	}

	private static String avg(List<JSONObject> c, String k) {
		double s = 0;
		for (JSONObject m : c)
			s += m.getDoubleValue(k);
		return String.format("%.1f", s / c.size());
	}

	private static String averages(List<JSONObject> c) {
		return "疗效" + avg(c, "point1") + " 安全" + avg(c, "point2") + " 价格" + avg(c, "point3");
	}

	private static String memberName(Object memberid) {
		JSONObject m = find("member", "id", memberid);
		return m == null || empty(m.getString("fnickname")) ? "匿名用户" : m.getString("fnickname");
	}
}
