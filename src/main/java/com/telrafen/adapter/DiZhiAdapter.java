/*
 * Adapter showing saved delivery addresses as two-line rows from the platform's simple_list_item_2
 * layout. It holds the caller's list and reports 0 rows until setData gives it one. Each row's
 * text views are found through ViewHolder.get lookups by id.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrafen.bean.DiZhiBean;

import java.util.ArrayList;

/**
 * 地址维护列表：第一行联系人、手机，第二行省市区和详细地址
 */
public class DiZhiAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DiZhiBean> list;

	public DiZhiAdapter(Context context) {
		this.mContext = context;
	}

	// 保存的是调用者的列表本身，调用者修改后 notifyDataSetChanged 即可
	public void setData(ArrayList<DiZhiBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list means no rows, so the adapter can be attached before the data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		DiZhiBean bean = list.get(position);
		TextView tv1 = ViewHolder.get(convertView, android.R.id.text1);
		TextView tv2 = ViewHolder.get(convertView, android.R.id.text2);
		// e.g. contact A and mobile 123 give "A，123"; the second line joins province, city, area
		// and street with spaces.
		tv1.setText(String.format("%s，%s", bean.getOrder_contactor(), bean.getOrder_fmobile()));
		tv2.setText(String.format("%s %s %s %s", bean.getFprovince(), bean.getFcity(), bean.getFarea(),
				bean.getOrder_faddress()));
		return convertView;
	}
}
