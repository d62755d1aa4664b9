/*
 * Pages through the image paths passed in the intent extra "photos", starting at "current_item",
 * and shows an "n/total" index. PhotoAdapter creates one ImageView per page and has FinalBitmap
 * load the path into it. onPageSelected keeps the index text in step with the pager.
 */
package com.telrafen.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrafen.BaseActivity;
import com.caldador.medicine.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片浏览：网络图片或本地图片
 */
public class MyPhotoPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView tv_index;
	private ArrayList<String> photos;
	private FinalBitmap finalBitmap;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_photo_pager);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		tv_index = (TextView) findViewById(R.id.tv_index);
		viewPager = (ViewPager) findViewById(R.id.photo_viewpager);
		finalBitmap = FinalBitmap.create(this);
	}

	@Override
	protected void initData() {
		photos = getIntent().getStringArrayListExtra("photos");
		// A missing extra becomes an empty list, so getCount and onPageSelected can use photos
		// without null checks.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		int current = getIntent().getIntExtra("current_item", 0);
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(current);
		// Called directly because moving to page 0, where the pager already is, fires no
		// selection; e.g. current 2 of 5 photos shows 3/5.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Position is zero-based, so one is added; with no photos the index is blank instead of
		// 1/0.
		tv_index.setText(photos.isEmpty() ? "" : (position + 1) + "/" + photos.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(MyPhotoPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			finalBitmap.display(imageView, photos.get(position));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView that instantiateItem added, so it can be removed as
			// a view.
			container.removeView((View) object);
		}
	}
}
