/*
 * Puts a loaded bitmap into whichever kind of view asked for it, and fades it in once loading
 * succeeds.
 */
package com.telrafen.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import net.tsz.afinal.bitmap.display.Displayer;

/**
 * 图片加载完成后渐变显示；可缩放的大图（SubsamplingScaleImageView）也由这里设置
 */
public class MySimpleDisplayer implements Displayer {

	@Override
	public void loadCompletedisplay(View view, Bitmap bitmap) {
		setBitmap(view, bitmap);
		// The fade runs from 30% to full opacity over 300 ms, after the bitmap is already set.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	@Override
	public void loadFailDisplay(View view, Bitmap bitmap) {
		// A failed load with no fallback bitmap leaves the view as it was.
		if (bitmap != null) {
			setBitmap(view, bitmap);
		}
	}

	/**
	 * Chooses the setter by view type. Any view that is neither a zoomable image nor an ImageView
	 * gets the bitmap as its background.
	 */
	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof SubsamplingScaleImageView) {
			// 图片在缓存中，不能被控件回收
			((SubsamplingScaleImageView) view).setImage(ImageSource.cachedBitmap(bitmap));
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
