// Stand-in for PhotoPicker 0.2.x: shows the "photos" full screen, "删除" removes one; returns the rest.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.tsz.afinal.FinalBitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends Activity {
	private final ArrayList<String> photos = new ArrayList<String>();
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable extra = getIntent().getSerializableExtra("photos");
		if (extra instanceof List)
			for (Object o : (List<?>) extra)
				photos.add(String.valueOf(o));
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(v -> {
			if (!photos.isEmpty())
				photos.remove(pager.getCurrentItem());
			pager.getAdapter().notifyDataSetChanged();
			if (photos.isEmpty())
				finish();
		});
		root.addView(delete);
		pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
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
				ImageView image = new ImageView(PhotoPagerActivity.this);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				finalBitmap.display(image, photos.get(position));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		pager.setCurrentItem(getIntent().getIntExtra("current_item", 0));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putStringArrayListExtra("SELECTED_PHOTOS", photos);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
