/*
 * Feeds a list of search-history strings into a list view, one search_item row per string. When
 * the last row holds the clear-history text, it is restyled to be centred and gray, with a delete
 * icon to its left. updateListView swaps the backing list and asks the view to refresh; the count,
 * item and view methods all read that same list. The indexer methods key sections on each entry's
 * first character, while getSections reports none.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caldador.medicine.R;

import java.util.List;

// 用于实现搜索页面的搜索记录的显示
public class SearchHistoryAdapter extends BaseAdapter implements
		SectionIndexer {

	/**
	 * May be null, in which case getCount reports 0 and getItem returns null.
	 */
	private List<String> titleList;
	private Context mContext;
	private TextView textView1;

	public SearchHistoryAdapter(Context context, List<String> lists) {
		this.mContext = context;
		this.titleList = lists;
	}

	public void updateListView(List<String> list) {
		this.titleList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.titleList != null ? this.titleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.titleList != null ? this.titleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The clear-history row is styled apart, so it has a view type of its own and its view is
	// never recycled for an ordinary entry.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 only when the position is last and its text equals the clear-history label; e.g.
		// with 3 entries ending in that label, position 2 gives 1 and positions 0 and 1 give 0.
		return position == getCount() - 1 && "清除搜索历史记录".equals(getItem(position)) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// On a null or empty list no row is built and convertView is returned as given, which may
		// be null.
		if (this.titleList != null && this.titleList.size() > 0) {
			if (convertView == null) {
				view = LayoutInflater.from(this.mContext).inflate(
						R.layout.search_item, parent, false);
			} else {
				view = convertView;
			}

			String title = this.titleList.get(position);
			textView1 = ViewHolder.get(view, R.id.dizhi_item_tv_1);
			textView1.setText(title);
			// Same test as getItemViewType, so a view styled here is only reused for another
			// type-1 row.
			if (position == this.titleList.size() - 1
					&& "清除搜索历史记录".equals(title)) {
				((LinearLayout) view).setGravity(Gravity.CENTER);
				// 根据内容设置布局
				android.view.ViewGroup.LayoutParams lp = textView1
						.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textView1.setLayoutParams(lp);
				textView1.setTextSize(15);
				textView1.setTextColor(Color.GRAY);
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.ico_delete_asset);
				// 这一步必须要
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textView1.setGravity(Gravity.CENTER);
				textView1.setCompoundDrawables(drawable, null, null, null); // 设置图片在文字的左边
				textView1.setCompoundDrawablePadding(10); // 设置图片和text之间的间距
			}
		}
		return view;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = this.titleList.get(i);
			// The upper-cased first char is compared with the section int as a char code; the
			// first match is returned, and -1 means no entry starts with that code.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Unlike getPositionForSection, the first char is taken without upper-casing.
		return this.titleList != null ? this.titleList.get(position).charAt(0)
				: 0;
	}
}
