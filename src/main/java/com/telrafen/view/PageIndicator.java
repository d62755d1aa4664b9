/*
 * A contract for indicators that follow a ViewPager's page changes, select items, and refresh when
 * the data changes.
 */
package com.telrafen.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager viewPager);

	void setViewPager(ViewPager viewPager, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

}
