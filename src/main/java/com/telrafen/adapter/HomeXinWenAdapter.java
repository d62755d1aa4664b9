/*
 * Adapter for news rows in xinwen_item: each row shows a XinWenBean's title, source text and
 * image, with the image loaded by FinalBitmap from the bean's photo address as given.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrafen.bean.XinWenBean;
import com.caldador.medicine.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 资讯列表：标题、来源和图片（同药品说明书页的资讯行）
 */
public class HomeXinWenAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<XinWenBean> xinWenBeans;
	private FinalBitmap mFinalBitmap;

	// 保存的是调用者的列表本身，调用者增删后 notifyDataSetChanged 即可
	public HomeXinWenAdapter(Context context, ArrayList<XinWenBean> xinWenBeans) {
		this.mContext = context;
		this.xinWenBeans = xinWenBeans;
		mFinalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// The list is used without a null check, so the constructor must get a non-null list.
		return xinWenBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return xinWenBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xinwen_item, parent, false);
		}
		// Reused rows get new text and a new image request, so no content from the earlier row
		// stays.
		XinWenBean bean = xinWenBeans.get(position);
		TextView title = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_desc = ViewHolder.get(convertView, R.id.tv_desc);
		ImageView imageView = ViewHolder.get(convertView, R.id.iv_tupian);
		// Unlike the other adapters here, the photo address is used as is, with no server prefix,
		// so it must already be complete.
		mFinalBitmap.display(imageView, bean.getPhoto());
		title.setText(bean.getCjtitle());
		tv_desc.setText(bean.getCjsrc());
		return convertView;
	}
}
