// Stand-in for Baidu Map SDK: the map's state (centre, zoom, my location, overlays, marker listener); nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		// index: the marker's position in the overlay's data
		boolean onMarkerClick(int index);
	}

	private LatLng target;
	private float zoom = 12.0f;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private final List<Object> overlays = new ArrayList<Object>();
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null)
			return;
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = Math.max(3.0f, Math.min(21.0f, update.zoom));
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void clear() {
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void addOverlay(Object overlay) {
		if (!overlays.contains(overlay))
			overlays.add(overlay);
	}
}
