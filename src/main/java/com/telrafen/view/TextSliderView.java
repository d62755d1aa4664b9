/*
 * Adds nothing to DefaultSliderView beyond the one constructor, so it behaves exactly like its
 * parent.
 */
package com.telrafen.view;

import android.content.Context;

import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

/**
 * 药品、药店的轮播图页：只显示图片，没有描述栏
 */
public class TextSliderView extends DefaultSliderView {

	public TextSliderView(Context context) {
		super(context);
	}
}
