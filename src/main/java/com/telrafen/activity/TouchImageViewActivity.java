/*
 * Displays one pinch-zoomable image: initView finds the TouchImageView, and initData has
 * FinalBitmap load into it the server address followed by the path from the "url" intent extra.
 */
package com.telrafen.activity;

import android.view.View;

import com.telrafen.BaseActivity;
import com.telrafen.view.TouchImageView;
import com.caldador.medicine.R;

import net.tsz.afinal.FinalBitmap;

/**
 *   触摸屏幕缩放图片的界面
 *	
 */
public class TouchImageViewActivity extends BaseActivity {

	private TouchImageView image;
	private FinalBitmap bitmap;

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_single_touchimageview);
		 image =(TouchImageView) findViewById(R.id.img);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		bitmap = FinalBitmap.create(this);
		bitmap.display(image, "http://www.yaopin-server.example:8080"+getIntent().getStringExtra("url"));
	}

	
}
