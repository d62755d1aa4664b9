/*
 * ExpandableListView with a pull-down refresh header and a pull-up or tap load-more footer. All of
 * this is delegated to an XListView.Pull built on this view, which adds the header and footer rows
 * when it is constructed. The setters forward enable flags, the listener and the stop calls to
 * Pull.
 */
package com.telrafen.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ExpandableListView，回调与 XListView 相同
 */
public class XExpandableListView extends ExpandableListView {

	private final XListView.Pull pull;

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new XListView.Pull(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setLoadEnable(enable);
	}

	public void setmXExpandableListViewListener(XListView.IXListViewListener l) {
		pull.listener = l;
	}

	public void stopRefresh() {
		pull.stopRefresh();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull resizes the header or footer first, then the normal list scrolling still runs.
		pull.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
