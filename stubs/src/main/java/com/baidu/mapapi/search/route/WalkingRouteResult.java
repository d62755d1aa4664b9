// Stand-in for Baidu Map SDK: the answer of a walking route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> routeLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines) {
		this.routeLines = routeLines;
		error = routeLines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
