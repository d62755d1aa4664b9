/*
 * Adapter giving one ImageView per GameEntity, loading each image through FinalBitmap from the
 * server root plus the entity's relative image path.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telrafen.bean.GameEntity;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 疾病图片封面流的适配器，每页一张图片（说明文字由 TuPianFragment 显示）
 */
public class CoverFlowAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts as an empty list so getCount is 0 before setData; setData stores the caller's list
	 * itself, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<GameEntity> mData = new ArrayList<GameEntity>(0);
	private FinalBitmap mFinalBitmap;

	public CoverFlowAdapter(Context context) {
		this.mContext = context;
		mFinalBitmap = FinalBitmap.create(context);
	}

	public void setData(ArrayList<GameEntity> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is with only its image replaced; new views are set to
		// FIT_CENTER once.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// 图片地址是相对路径，与 TouchImageViewActivity 一样加上服务器地址
		mFinalBitmap.display(imageView, "http://www.yaopin-server.example:8080" + mData.get(position).getImageUrl());
		return imageView;
	}
}
