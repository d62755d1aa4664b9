/*
 * Checks connectivity and builds URL-encoded query values.
 */
package com.telrafen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络检查：有网络时给 handler 发送 101
 */
public class NetUtil {

	public static boolean checkNet(Context context, Handler handler) {
		// A missing ConnectivityManager counts the same as having no network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Message 101 is sent only when a network is connected, before true is returned. When
			// there is no network, the handler receives nothing and the user sees a toast.
			handler.sendEmptyMessage(101);
			return true;
		}
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}

	/** A value for a URL's query string, UTF-8 encoded; none is sent empty. */
	public static String encode(String value) {
		try {
			// For example, "a b" becomes "a+b", since URLEncoder encodes spaces as plus signs.
			return value == null ? "" : URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
