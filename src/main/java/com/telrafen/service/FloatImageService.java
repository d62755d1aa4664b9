/*
 * Defines a service that can only be started, not bound, and adds nothing beyond the platform
 * defaults.
 */
package com.telrafen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 悬浮图片服务（ContentActivity.startService 可启动它）；应用退到后台时由 BaseFragment 停止
 */
public class FloatImageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; only startService and stopService can control it.
		return null;
	}
}
