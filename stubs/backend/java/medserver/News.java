// Stand-in for the app's own backend: news lists, topics and news detail.
package medserver;

import static medserver.Account.empty;
import static medserver.Catalog.*;
import static medserver.MedServer.*;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class News {

	static void register() {
		ENDPOINTS.put("newslist_2016.jsp", p -> {
			List<Object> r = new ArrayList<Object>();
			for (JSONObject n : rows("news"))
				if ((empty(p.get("ftype")) || p.get("ftype").equals(n.getString("ftype"))) && like(n.getString("cjtitle"), p.get("query_android"))) {
					JSONObject o = row(n);
					o.put("newstype", n.getString("newstype"));
					r.add(o);
				}
			return page(r, p.get("pageNo"), PAGE);
		});
		ENDPOINTS.put("newstopiclist.jsp", p -> {
			JSONObject t = find("news", "cjid", p.get("topicid"));
			if (t == null || !"topic".equals(t.getString("newstype")))
				return info("false");
			JSONObject o = info("true");
			o.put("ftitle", t.getString("cjtitle"));
			o.put("fcontentpic", t.getString("fcontentpic"));
			o.put("fsummary", t.getString("fsummary"));
			List<Object> items = new ArrayList<Object>();
			for (Object id : t.getJSONArray("items")) {
				JSONObject n = find("news", "cjid", id);
				if (n != null)
					items.add(row(n));
			}
			o.put("newslist", slice(items, p.get("pageNo"), PAGE));
			return o;
		});
		ENDPOINTS.put("newsinfo.jsp", p -> {
			JSONObject n = find("news", "cjid", p.get("cjid"));
			if (n == null)
				return info("false");
			List<String> dis = new ArrayList<String>();
			for (Object d : n.getJSONArray("disease"))
				dis.add(String.valueOf(d));
			int likes = 0;
			for (JSONObject r : rows("praise"))
				if ("T_CAIJINEWS".equals(r.getString("ftype")) && same(r.get("fbussid"), n.get("cjid")))
					likes++;
			JSONObject o = info("true");
			o.put("cjtitle", n.getString("cjtitle"));
			o.put("content", n.getString("content"));
			o.put("news", related(dis, n.getString("cjid")));
			o.put("isfav", favourite(p.get("memberid"), "xw", n.getString("cjid")) == null ? "no" : "yes");
			o.put("islike", praise("T_CAIJINEWS", n.getString("cjid"), p.get("memberid")) == null ? "no" : "yes");
			o.put("liketotal", likes);
			return o;
		});
	}

	/** {cjid, cjtitle, cjsrc, photo} of a news row. */
	static JSONObject row(JSONObject n) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "cjid", "cjtitle", "cjsrc", "photo" })
			o.put(k, n.getString(k));
		return o;
	}

	/** News about any of the diseases, other than the one news given, at most 5. */
	static JSONArray related(List<String> diseases, String except) {
		JSONArray a = new JSONArray();
		for (JSONObject n : rows("news"))
			for (String d : diseases)
				if (a.size() < 5 && !n.getString("cjid").equals(except) && has(n.getJSONArray("disease"), d) && !a.contains(row(n)))
					a.add(row(n));
		return a;
	}
}
