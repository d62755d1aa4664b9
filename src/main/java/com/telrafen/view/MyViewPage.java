/*
 * A ViewPager subclass that only adds a constructor taking a context.
 */
package com.telrafen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

// 自定义ViewPager
public class MyViewPage extends ViewPager {

	public MyViewPage(Context context) {
		super(context);
	}
	
}
