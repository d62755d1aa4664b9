/*
 * Converts sizes measured on a fixed design canvas into sizes for the current screen. The whole
 * design is shrunk or grown to fit inside the screen.
 */
package com.telrafen.alarm;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按设计稿尺寸（如 640×960）换算到当前屏幕的尺寸
 */
public class MyLayoutAdapter {

	private double scale;
	private float scaledDensity;

	public MyLayoutAdapter(Context context, double designWidth, double designHeight) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The smaller ratio keeps both dimensions on screen. For example, a 1080×1920 screen with
		// a 640×960 design gives min(1.6875, 2.0) = 1.6875.
		scale = Math.min(dm.widthPixels / designWidth, dm.heightPixels / designHeight);
		scaledDensity = dm.scaledDensity;
	}

	/**
	 * 设计稿上的字号（像素）换算成当前屏幕的 sp 值
	 */
	public float scaleTextSize(int size) {
		// Dividing by scaledDensity turns pixels into sp. For example, 30 design px × 1.6875 / 3.0
		// = 16.875 sp.
		return (float) (size * scale / scaledDensity);
	}
}
