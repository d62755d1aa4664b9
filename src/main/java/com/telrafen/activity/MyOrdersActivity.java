/*
 * Shows the 药品 and 赠品 order tabs in a ViewPager backed by SimpleFragmentPagerAdapter, and the back
 * button closes the screen.
 */
package com.telrafen.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telrafen.BaseActivity;
import com.telrafen.adapter.SimpleFragmentPagerAdapter;
import com.caldador.medicine.R;

import java.util.HashMap;

/**
 * 我的订单：药品订单、赠品订单
 */
public class MyOrdersActivity extends BaseActivity {

	private ViewPager viewPager;
	private SimpleFragmentPagerAdapter adapter;
	private String[] tabTitles = { "药品", "赠品" };

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_orders);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.myorders_viewpager);
	}

	@Override
	protected void initData() {
		// The tab titles array sets the page order; an empty map and an empty string are passed,
		// so no prebuilt fragments are handed over from here.
		adapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this, tabTitles,
				new HashMap<String, Fragment>(), "");
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		}
	}
}
