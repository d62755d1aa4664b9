// Stand-in for Baidu LocSDK: receives location fixes on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
