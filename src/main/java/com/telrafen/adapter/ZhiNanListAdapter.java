/*
 * Shows a list of string maps as rows of a zhinan_list_item layout, each row's text view showing
 * the entry's title value.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldador.medicine.R;

import java.util.HashMap;
import java.util.List;

public class ZhiNanListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> titleList;// 保存listview的标题标题集合
	private Context context;
	/**
	 * Scratch field holding the map of the row last bound by getView.
	 */
	private HashMap<String, String> values;

	public ZhiNanListAdapter(Context context, List<HashMap<String, String>> lists) {
		this.context = context;
		this.titleList = lists;
	}

	@Override
	public int getCount() {
		return titleList != null ? titleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return titleList != null ? titleList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Reuses the recycled row when one is given, otherwise inflates a new one with no parent.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.zhinan_list_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.zhinan_list_tv1);
		// Reads titleList directly; with a null list getCount returns 0, so no row reaches this
		// line.
		values = titleList.get(position);
		name.setText(values.get("title"));
		return view;
	}

}
