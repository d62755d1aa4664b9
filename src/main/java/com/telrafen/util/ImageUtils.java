/*
 * Reads a local image at reduced resolution, and encodes a bitmap as a Base64 string for sending
 * as text.
 */
package com.telrafen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：按 480×800 缩小读入本地图片，图片转 Base64 字符串上传
 */
public class ImageUtils {

	public static Bitmap getimage(String path, ImageView view) {
		final int reqWidth = 480;
		final int reqHeight = 800;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the size, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			// The larger ratio is used so both sides end near or under the target. For example, a
			// 1920×2560 image gives round(3.2) = 3 and round(4.0) = 4, so it decodes at 480×640.
			inSampleSize = Math.max(heightRatio, widthRatio);
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded as an image.
		return BitmapFactory.decodeFile(path, options);
	}

	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		//第二个参数为图像质量
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] b = bStream.toByteArray();
		// Base64.DEFAULT inserts line breaks into long output, and the receiver must accept that.
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
}
