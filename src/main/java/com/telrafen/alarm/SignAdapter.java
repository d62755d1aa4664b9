/*
 * Shows each alarm map as a row of time and weekday text, got by splitting the map's message
 * string on the literal quit. This matches the maps built by SignTaskDao.findLTask, whose message
 * puts HH:mm before quit and the weekday label after it.
 */
package com.telrafen.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SignAdapter extends BaseAdapter {
	private Context context;
	// 回调接口
	private MyLayoutAdapter mMyLayoutAdapter;
	private ArrayList<HashMap<String, Object>> titleList;// 保存listview的标题标题集合

	public SignAdapter(Context context,
			ArrayList<HashMap<String, Object>> lists) {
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
		if (convertView != null) {// 复用已有的视图
			view = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.fuyaotixing_list_item, null);
		}
		// 设值

		// 拿到控件，然后赋上时间和星期（message以"quit"分隔）
		TextView time = (TextView) view.findViewById(R.id.fuyaotixing_time);
		TextView xingqi = (TextView) view.findViewById(R.id.fuyaotixing_xingqi);
		if (titleList != null && titleList.size() > 0) {
			// For example, 08:05quit星期： 一 三 gives 08:05 as the time and 星期： 一 三 as the weekday
			// text; a message without quit has no second element and throws.
			String[] m = titleList.get(position).get("message").toString()
					.split("quit");
			time.setText(m[0]);
			xingqi.setText(m[1]);
		}

		return view;
	}

}
