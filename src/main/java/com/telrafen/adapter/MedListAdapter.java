/*
 * Binds a list of string maps to rows in one of two layouts, chosen by the target string. When
 * target is "疾病" or "指南", each row shows only the "name" value. Otherwise each row shows "name",
 * "shuXing1", "shuXing2" and an image loaded from the server path in "surl". Because setTarget
 * affects both the layout inflated and the fields bound, it has to be called before rows are
 * drawn.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldador.medicine.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Describe:药品列表适配器
 */
public class MedListAdapter extends BaseAdapter {
	private List<HashMap<String, String>> titleList;
	private Context context;
	/**
	 * Starts as an empty string, which selects the medicine layout.
	 */
	private String target = "";
	private FinalBitmap bitmap;
	/**
	 * Scratch field that getView overwrites on each call; it holds the map for the row being
	 * bound.
	 */
	private HashMap<String, String> values;

	public MedListAdapter(Context context, List<HashMap<String, String>> titleList) {
		this.context = context;
		this.titleList = titleList;
		bitmap = FinalBitmap.create(context);
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		return titleList != null ? titleList.size() : 0;
	}

	public Object getItem(int position) {
		return titleList != null ? titleList.get(position) : 0;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, and only a new view is inflated for the current
		// target.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (target.equals("疾病") || target.equals("指南")) {
				convertView = mInflater.inflate(R.layout.zhinan_list_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.medicine_list_item, null);
			}
		}
		// The same target check as the inflate step, so the ids looked up match the layout
		// inflated.
		if (target.equals("疾病") || target.equals("指南")) {
			TextView title = (TextView) convertView.findViewById(R.id.zhinan_list_tv1);
			values = titleList.get(position);
			title.setText(values.get("name"));
		} else {
			TextView title = (TextView) convertView.findViewById(R.id.med_list_tv1);//显示药品单通用名称
			TextView title2 = (TextView) convertView.findViewById(R.id.med_list_tv2);//显示药品性状
			TextView title3 = (TextView) convertView.findViewById(R.id.med_list_tv3);//显示使用范围
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_yaopin);
			values = titleList.get(position);
			title.setText(values.get("name"));
			title2.setText(values.get("shuXing1"));
			title3.setText(values.get("shuXing2"));
			// The image path from "surl" is joined to the server base address; FinalBitmap loads
			// it into the row.
			bitmap.display(img, "http://www.medicine-server.example:8080" + values.get("surl"));
		}
		return convertView;
	}
}
