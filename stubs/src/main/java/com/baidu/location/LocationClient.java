// Stand-in for Baidu LocSDK: the device position comes from the system properties baidu.location.lat / baidu.location.lng.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			// Radius is always 30 m here, while LocSDK reports each fix's measured accuracy.
			BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("baidu.location.lat", "39.9087")),
					Double.parseDouble(System.getProperty("baidu.location.lng", "116.3975")), 30.0f);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				if (!started)
					return;
				l.onReceiveLocation(location);
			}
			// a scan span under 1000 ms means a single fix
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/**
	 * The context goes unused here; LocSDK needs it to run its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
