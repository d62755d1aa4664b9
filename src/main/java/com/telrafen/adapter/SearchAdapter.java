/*
 * Presents a list of SortModel entries as rows of plain names by handing the parent search-history
 * adapter a read-only view of their names.
 */
package com.telrafen.adapter;

import android.content.Context;

import com.telrafen.bean.SortModel;

import java.util.AbstractList;
import java.util.List;

/**
 * 搜索联想词列表：与搜索记录同样的行，显示 SortModel 的 name
 */
public class SearchAdapter extends SearchHistoryAdapter {

	// 名称列表随调用者的 SortModel 列表变化
	public SearchAdapter(Context context, final List<SortModel> list) {
		// Nothing is copied: every get and size call goes to the caller's list, so changes to that
		// list show after the next refresh. Calling add or remove on this view throws
		// UnsupportedOperationException.
		super(context, new AbstractList<String>() {
			@Override
			public String get(int location) {
				return list.get(location).getName();
			}

			@Override
			public int size() {
				return list.size();
			}
		});
	}
}
