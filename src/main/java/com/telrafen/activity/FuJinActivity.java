/*
 * Shows the nearby screen, which hosts one FujinFragment and a title button that flips the
 * fragment between its two views. The activity tracks the current view in isMapView only so it can
 * swap the title icon to match.
 */
package com.telrafen.activity;

import android.view.View;
import android.widget.ImageView;

import com.telrafen.BaseActivity;
import com.telrafen.fragment.FujinFragment;
import com.caldador.medicine.R;

public class FuJinActivity extends BaseActivity {

	private FujinFragment fujinFragment;
	private ImageView imageView;
	/**
	 * Starts true, matching the fragment's first view.
	 */
	private boolean isMapView = true;

	@Override
	protected void initView() {
		setContentView(R.layout.fujin_ac);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.title_iv_chenge);
		imageView.setOnClickListener(this);

		fujinFragment = new FujinFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().add(R.id.cont, fujinFragment).commit();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.title_iv_chenge:
			switchover();
			break;
		default:
			break;
		}
	}

	/**
	 * The fragment is toggled first, then the flag; the icon follows the new flag, so the first
	 * tap sets isMapView to false and shows title_ditu.
	 */
	public void switchover() {
		fujinFragment.switchover();
		isMapView = !isMapView;
		if (isMapView) {
			imageView.setBackgroundResource(R.drawable.title_ditu_li);
		} else {
			imageView.setBackgroundResource(R.drawable.title_ditu);
		}
	}
}
