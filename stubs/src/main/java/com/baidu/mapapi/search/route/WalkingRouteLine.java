// Stand-in for Baidu Map SDK: one walking route (here the straight way from start to end).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class WalkingRouteLine {
	private final LatLng starting;
	private final LatLng terminal;

	WalkingRouteLine(LatLng starting, LatLng terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}
}
