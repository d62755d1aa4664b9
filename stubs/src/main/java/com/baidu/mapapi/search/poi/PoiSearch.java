// Stand-in for Baidu Map SDK: the POI search server, answered from the list in /baidu/poi.json on the classpath.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static JSONArray data;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (destroyed || option == null || option.keyword == null || option.location == null)
			return false;
		final PoiResult result = new PoiResult(find(option.keyword, option.location, option.radius));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private static List<PoiInfo> find(String keyword, final LatLng center, int radius) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		try {
			JSONArray all = load();
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				boolean match = o.getString("name").contains(keyword);
				JSONArray tags = o.getJSONArray("keywords");
				for (int j = 0; j < tags.length() && !match; j++)
					match = keyword.equals(tags.getString(j));
				LatLng at = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
				if (!match || DistanceUtil.getDistance(center, at) > radius)
					continue;
				PoiInfo poi = new PoiInfo();
				poi.uid = o.getString("uid");
				poi.name = o.getString("name");
				poi.address = o.getString("address");
				poi.city = o.getString("city");
				poi.phoneNum = o.getString("phoneNum");
				poi.location = at;
				found.add(poi);
			}
		} catch (Exception e) {
			throw new IllegalStateException("bad /baidu/poi.json", e);
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(center, a.location), DistanceUtil.getDistance(center, b.location));
			}
		});
		return found;
	}

	private static synchronized JSONArray load() throws Exception {
		if (data == null) {
			InputStream in = PoiSearch.class.getResourceAsStream("/baidu/poi.json");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				data = new JSONArray(out.toString("UTF-8"));
			} finally {
				in.close();
			}
		}
		return data;
	}
}
