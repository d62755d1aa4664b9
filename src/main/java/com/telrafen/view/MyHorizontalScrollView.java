/*
 * A horizontal scroller that snaps between two pages, at offset 0 and at one screen width.
 * ACTION_DOWN records the touch point. On ACTION_UP, a nearly stationary touch calls the click
 * listener with the 0-based current page; otherwise the swipe direction picks the page and the
 * change listener is told. The base class handles every other action.
 */
package com.telrafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

//自定义HorizontalScrollView
public class MyHorizontalScrollView extends HorizontalScrollView {
	/**
	 * The current page, counted from 1: 1 sits at scroll offset 0 and 2 at the screen width.
	 */
	private int CurrentView = 1;
	/**
	 * 按下点的x坐标
	 */
	private int downX;
	/**
	 * 按下的y坐标
	 */
	private int downY;
	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth;
	private onClickItemListener onClickItemListener;
	private onChengeCurrentView onChengeCurrentView;
	/**
	 * With fewer than 2 items, a swipe does not snap or change CurrentView.
	 */
	private int number = 2;

	//设置控件的数量
	public void setNumber(int number) {
		this.number = number;
	}

	//获得当前视图
	public int getCurrentView() {
		return CurrentView;
	}

	// 回调接口
	public interface onClickItemListener {
		public void onClick(int index);
	}

	// 回调接口
	public interface onChengeCurrentView {
		public void currentView(int viewID);
	}

	public void setOnClickItemListener(	MyHorizontalScrollView.onClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}

	public void setOnChengeCurrentView(MyHorizontalScrollView.onChengeCurrentView onChengeCurrentView) {
		this.onChengeCurrentView = onChengeCurrentView;
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Page 2 is reached by scrolling by exactly this width.
		mScreenWidth = outMetrics.widthPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 抬起事件自行处理，不交给父类
		boolean handled = true;
		// ACTION_UP is not passed to the base class and returns true, so only the snapping below
		// moves the view.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			handled = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();
			// 如果移动距离很小，认为用户希望点击该项
			if (Math.abs(upX - downX) <= 3 && Math.abs(upY - downY) <= 3) {
				if (onClickItemListener != null) {
					onClickItemListener.onClick(CurrentView - 1); // 回调
				}
				break;
			}
			// 根据手指滑动方向，判断scrollTo到第一个item还是第二个item
			if (number >= 2) {
				// Only the direction counts: down at 300 and up at 296 gives 4 > 0 and snaps to
				// page 2.
				if (downX - upX > 0) {
					smoothScrollTo(mScreenWidth, 0);
					CurrentView = 2;
					System.out.println("onChengeCurrentView  " + CurrentView);
					if (onChengeCurrentView != null) {
						onChengeCurrentView.currentView(CurrentView);
					}
				} else {
					smoothScrollTo(0, 0);
					CurrentView = 1;
					System.out.println("onChengeCurrentView  " + CurrentView);
					if (onChengeCurrentView != null) {
						onChengeCurrentView.currentView(CurrentView);
					}
				}
				downX = 0;
			}
			break;
		default:
			handled = super.onTouchEvent(ev);
			break;
		}
		return handled;
	}

}
