/*
 * ListView with a pull-down refresh header and a footer that loads more when pulled up or tapped.
 * The work is done by the nested Pull helper, which XExpandableListView also uses. Pull's
 * constructor adds a header wrapper of zero height at rest and a footer row. onTouchEvent passes
 * each event to Pull, which grows the header or pads the footer as the finger moves and, on
 * release, starts a refresh or load-more and calls the IXListViewListener. The owner must call
 * stopRefresh or stopLoadMore when its data arrives, because each running state blocks new
 * gestures until then.
 */
package com.telrafen.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 头部总占第 0 行（即使关闭下拉刷新），所以点击的 position 要减 1。
 */
public class XListView extends ListView {

	private final Pull pull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new Pull(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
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
		pull.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 头部和底部（XListView、XExpandableListView 共用） */
	static class Pull implements View.OnClickListener {
		/**
		 * Finger travel is divided by this value. For example, a 90 px drag changes the header
		 * height or footer padding by 50 px.
		 */
		private static final float RATIO = 1.8f;
		private final ListView list;
		/**
		 * 60dp converted to pixels. Releasing with the header taller than this starts a refresh;
		 * releasing with the footer pulled more than half of it starts a load.
		 */
		private final int height;
		private final LinearLayout header, footer, footerWrap;
		private final TextView headerText, footerText;
		private final ProgressBar headerBar, footerBar;
		IXListViewListener listener;
		private boolean refreshEnable = true, loadEnable = true, refreshing, loading;
		/**
		 * -1 means there is no reference point yet. The first MOVE then uses its own Y, which
		 * gives dy 0.
		 */
		private float lastY = -1;
		/**
		 * Extra bottom padding on the footer wrapper, showing how far the user has pulled up.
		 */
		private int footerPull;

		Pull(ListView list) {
			this.list = list;
			Context context = list.getContext();
			height = (int) (60 * context.getResources().getDisplayMetrics().density);
			headerBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			headerText = new TextView(context);
			header = row(context, headerBar, headerText, "下拉刷新");
			LinearLayout headerWrap = new LinearLayout(context);
			// The header row starts at height 0 inside its wrapper, so the wrapper always holds
			// list position 0 but shows nothing until pulled.
			headerWrap.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			list.addHeaderView(headerWrap, null, false);

			footerBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			footerText = new TextView(context);
			footer = row(context, footerBar, footerText, "查看更多");
			footer.setOnClickListener(this);
			footerWrap = new LinearLayout(context);
			// The footer keeps a fixed height; pulling is shown through the wrapper's padding
			// instead.
			footerWrap.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			list.addFooterView(footerWrap, null, false);
		}

		private static LinearLayout row(Context context, ProgressBar bar, TextView text, String str) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER);
			bar.setVisibility(View.GONE);
			row.addView(bar);
			text.setText(str);
			text.setTextColor(Color.GRAY);
			text.setTextSize(14);
			text.setPadding(10, 0, 10, 0);
			row.addView(text);
			return row;
		}

		private int headerHeight() {
			return header.getLayoutParams().height;
		}

		private void setHeaderHeight(int h) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			// Clamped at 0 so that pushing back past closed simply hides the header.
			lp.height = h < 0 ? 0 : h;
			header.setLayoutParams(lp);
		}

		private void setFooterPull(int p) {
			footerPull = p < 0 ? 0 : p;
			footerWrap.setPadding(0, 0, 0, footerPull);
		}

		void onTouch(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				// dy is positive when the finger moves down.
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header moves only at the top of the list and only when it is already open or
				// the finger moves down. For example, with the header at 40 and an upward dy of
				// -18, the height becomes 40 - 10 = 30, so the user can push it closed again.
				if (refreshEnable && !refreshing && list.getFirstVisiblePosition() == 0
						&& (headerHeight() > 0 || dy > 0)) {
					setHeaderHeight(headerHeight() + (int) (dy / RATIO));
					headerText.setText(headerHeight() > height ? "松开刷新数据" : "下拉刷新");
					// Keeps the list pinned to its top while the header grows.
					list.setSelection(0);
				} else if (loadEnable && !loading && list.getLastVisiblePosition() == list.getCount() - 1
						&& (footerPull > 0 || dy < 0)) {
					// An upward move has negative dy, so subtracting it adds padding. For example,
					// dy -36 adds 20 px.
					setFooterPull(footerPull - (int) (dy / RATIO));
					footerText.setText(footerPull > height / 2 ? "松开载入更多" : "查看更多");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL shrinks the header and footer back but never triggers a refresh or load.
				boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
				lastY = -1;
				// While refreshing, the header stays at full height until stopRefresh.
				if (!refreshing && headerHeight() > 0) {
					if (up && headerHeight() > height) {
						startRefresh();
					} else {
						setHeaderHeight(0);
						headerText.setText("下拉刷新");
					}
				}
				if (footerPull > 0) {
					// Decided before the reset, because setFooterPull(0) clears footerPull.
					boolean load = up && footerPull > height / 2;
					setFooterPull(0);
					footerText.setText("查看更多");
					if (load) {
						startLoadMore();
					}
				}
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// A tap on the footer works like a pull. It is ignored while loading or when loading
			// is disabled.
			if (loadEnable && !loading) {
				startLoadMore();
			}
		}

		void setRefreshEnable(boolean enable) {
			refreshEnable = enable;
			// A running refresh keeps its header until stopRefresh closes it.
			if (!enable && !refreshing) {
				setHeaderHeight(0);
			}
		}

		void setLoadEnable(boolean enable) {
			loadEnable = enable;
			// Only the inner footer row is hidden; its wrapper stays in the list.
			footer.setVisibility(enable ? View.VISIBLE : View.GONE);
			if (!enable) {
				setFooterPull(0);
			}
		}

		private void startRefresh() {
			refreshing = true;
			setHeaderHeight(height);
			headerText.setText("正在刷新...");
			headerBar.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onRefresh();
			}
		}

		void stopRefresh() {
			// Has no effect unless a refresh is running, so repeated calls change nothing.
			if (refreshing) {
				refreshing = false;
				setHeaderHeight(0);
				headerText.setText("下拉刷新");
				headerBar.setVisibility(View.GONE);
			}
		}

		private void startLoadMore() {
			loading = true;
			footerText.setText("正在加载...");
			footerBar.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onLoadMore();
			}
		}

		void stopLoadMore() {
			if (loading) {
				loading = false;
				footerText.setText("查看更多");
				footerBar.setVisibility(View.GONE);
			}
		}
	}
}
