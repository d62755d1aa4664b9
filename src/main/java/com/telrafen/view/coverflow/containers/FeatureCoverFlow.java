/*
 * Lays out an adapter's items side by side, each half the inner width, with the item at mPosition
 * centered and the others shrunk by their distance from the center, down to 0.75 of full size.
 * Children are created from the adapter only when they overlap the view, kept across layouts in
 * the position-keyed mViews, and removed once they leave it. The container takes every touch: a
 * horizontal move past the touch slop drags all items by mOffset and snaps to the nearest position
 * on release, while a tap clicks the centered item or centers a tapped neighbour. Position
 * changes, drags and adapter changes all end in requestLayout, and the next onLayout pass applies
 * them.
 */
package com.telrafen.view.coverflow.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 封面流：适配器的条目横向排开，当前条目居中放大；左右拖动切换，点击居中条目触发 OnItemClickListener
 */
public class FeatureCoverFlow extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private SparseArray<View> mViews = new SparseArray<View>();//已创建的条目，按位置保存
	private int mPosition;//居中条目的位置
	private float mOffset;//拖动中的横向偏移
	/**
	 * X of the ACTION_DOWN; each move's offset is measured from here, not from the previous move.
	 */
	private float mDownX;
	/**
	 * Set once the finger has moved past mTouchSlop; on ACTION_UP it decides between snapping
	 * after a drag and handling a tap.
	 */
	private boolean mDragging;
	private int mTouchSlop;
	private OnScrollPositionListener mScrollPositionListener;

	/**
	 * Both callbacks rebuild from scratch, so every visible item is requested again from getView
	 * with a null convertView.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public FeatureCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public interface OnScrollPositionListener {
		void onScrolledToPosition(int position);

		void onScrolling();
	}

	public void setOnScrollPositionListener(OnScrollPositionListener listener) {
		mScrollPositionListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first keeps changes in a replaced adapter from resetting this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts centered on its first item.
		mPosition = 0;
		reset();
	}

	@Override
	public View getSelectedView() {
		// May be null when the centered item has not been laid out yet.
		return mViews.get(mPosition);
	}

	@Override
	public void setSelection(int position) {
		scrollToPosition(position);
	}

	private int itemCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Drops every child and clamps mPosition to the new count, e.g. position 7 with 5 items
	 * becomes 4, and with 0 items becomes 0.
	 */
	private void reset() {
		removeAllViewsInLayout();
		mViews.clear();
		mOffset = 0;
		scrollToPosition(Math.min(mPosition, Math.max(itemCount() - 1, 0)));
	}

	private void scrollToPosition(int position) {
		mPosition = position;
		mOffset = 0;
		requestLayout();
		// With an empty adapter, position 0 is not below the count, so the listener is not told
		// about it.
		if (mScrollPositionListener != null && position < itemCount()) {
			mScrollPositionListener.onScrolledToPosition(position);
		}
	}

	/**
	 * 条目宽度：控件宽度的一半
	 */
	private int itemWidth() {
		// Kept at least 1 so measuring gets a positive width and the divisions in onTouchEvent
		// never divide by zero before the view has a width.
		return Math.max((getWidth() - getPaddingLeft() - getPaddingRight()) / 2, 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = itemWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The drag offset moves the whole row, so every item's x is shifted by the same amount.
		float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + mOffset;
		SparseArray<View> views = new SparseArray<View>();
		for (int i = 0; i < itemCount(); i++) {
			float x = center + (i - mPosition) * width;
			// Skips items lying wholly outside the view. Example: with width 1000 and no padding
			// the item width is 500 and the center is 500; with mPosition 3, item 4 sits at x 1000
			// with its left edge at 750 and is shown, while item 5 has its left edge at 1250 and
			// is skipped.
			if (x + width / 2f <= 0 || x - width / 2f >= getWidth()) {
				continue;
			}
			// Reuses the child kept from the previous layout for this position; only missing ones
			// come from the adapter.
			View child = mViews.get(i);
			if (child == null) {
				child = mAdapter.getView(i, null, this);
				addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			}
			views.put(i, child);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int l = (int) (x - width / 2f);
			child.layout(l, getPaddingTop(), l + width, getPaddingTop() + height);
			//离中间越远越小
			float scale = 1f - 0.25f * Math.min(1f, Math.abs(x - (center - mOffset)) / width);
			// Distance is measured from the unshifted center (center minus mOffset), so items grow
			// as a drag brings them to the middle: one item width away gives 0.75, half a width
			// gives 0.875.
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
		// Children from the old layout that are no longer in view are detached here before mViews
		// is replaced by this pass's set.
		for (int i = 0; i < mViews.size(); i++) {
			if (views.get(mViews.keyAt(i)) == null) {
				removeViewInLayout(mViews.valueAt(i));
			}
		}
		mViews = views;
	}

	/**
	 * 居中条目最后画，压在两边条目上面
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Draws the centered child last and moves each later child one step earlier. Example with
		// 4 children and the centered child at index 1: drawing order is 0, 2, 3, 1.
		int selected = indexOfChild(mViews.get(mPosition));
		if (selected < 0 || i < selected) {
			return i;
		}
		return i == childCount - 1 ? selected : i + 1;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// A negative direction asks about moving back, which is possible only when not on the
		// first item.
		return direction < 0 ? mPosition > 0 : mPosition < itemCount() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch goes to onTouchEvent, so children never get touches; clicks reach the
		// listener through performItemClick instead.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemCount() == 0) {
			// Returning false on ACTION_DOWN means the rest of the gesture is not delivered.
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDragging = false;
				// Keeps the parent from taking over the gesture while the row is being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mDownX;
				if (!mDragging && Math.abs(dx) > mTouchSlop) {
					mDragging = true;
					if (mScrollPositionListener != null) {
						mScrollPositionListener.onScrolling();
					}
				}
				if (mDragging) {
					mOffset = dx;
					requestLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					// Snaps by the number of item widths dragged, rounded. Example: item width 500
					// and mOffset -700 gives round(-1.4) = -1, so the target is mPosition + 1; the
					// next line clamps it into range.
					int target = mPosition - Math.round(mOffset / itemWidth());
					scrollToPosition(Math.max(0, Math.min(target, itemCount() - 1)));
				} else {
					int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
					// Maps the tap to an item offset from the center. Example: item width 500 and
					// a tap 300 to the right of center gives round(0.6) = 1, the next item; a tap
					// within 250 of center gives 0 and clicks the centered item.
					int target = mPosition + Math.round((event.getX() - center) / itemWidth());
					if (target == mPosition) {
						performItemClick(mViews.get(mPosition), mPosition, mAdapter.getItemId(mPosition));
					} else if (target >= 0 && target < itemCount()) {
						scrollToPosition(target);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// A cancelled drag returns to the current position with zero offset.
					scrollToPosition(mPosition);
				}
				break;
		}
		return true;
	}
}
