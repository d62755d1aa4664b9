/*
 * Logs errors using the simple name of the given class as the tag.
 */
package com.telrafen.util;

import android.util.Log;

/**
 * 日志：以类名为标签
 */
public class LG {

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}
}
