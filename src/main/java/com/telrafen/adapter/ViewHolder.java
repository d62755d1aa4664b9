/*
 * Caches a list row's child views so each id is looked up with findViewById only once per row
 * view.
 */
package com.telrafen.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内控件的缓存：保存在行视图的 tag 里，按 id 查找一次
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag is taken over for this cache, so a row passed here must not carry any
		// other tag object.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		// A miss, including an id the row does not contain, searches the row again. An id whose
		// search returns null is searched again on every call.
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
