// Stand-in for Baidu overlayutil: the markers of a POI result on a map (kept as state; marker index = getAllPoi() index).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public void addToMap() {
		if (poiResult != null && poiResult.getAllPoi() != null)
			baiduMap.addOverlay(this);
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(int index) {
		if (poiResult == null || poiResult.getAllPoi() == null || index < 0 || index >= poiResult.getAllPoi().size())
			return false;
		return onPoiClick(index);
	}
}
