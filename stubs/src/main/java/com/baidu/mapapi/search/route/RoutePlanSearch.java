// Stand-in for Baidu Map SDK: the route search server; a walking route is the straight way between the two points.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (destroyed || option == null || option.from == null || option.to == null)
			return false;
		List<WalkingRouteLine> lines = null;
		if (option.from.location != null && option.to.location != null)
			lines = Collections.singletonList(new WalkingRouteLine(option.from.location, option.to.location));
		final WalkingRouteResult result = new WalkingRouteResult(lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
