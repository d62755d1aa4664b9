// Stand-in for Baidu overlayutil: a walking route drawn on a map (kept as state).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay {
	private final BaiduMap baiduMap;
	private WalkingRouteLine routeLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public void addToMap() {
		if (routeLine != null)
			baiduMap.addOverlay(this);
	}
}
