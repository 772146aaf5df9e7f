/*
 * An AdapterView that lays all adapter items side by side in one row and scrolls them horizontally
 * by drag and fling. Every item view is created again on each data change and kept as a child,
 * with no recycling. Touch goes to a GestureDetector. onInterceptTouchEvent feeds it the down
 * event and takes over the gesture once the finger passes the touch slop. onScroll drags, onFling
 * starts the Scroller that computeScroll advances each frame, and onSingleTapUp turns a tap into
 * an item click. mMaxX is set in onLayout and caps every scroll position.
 */
package com.velralio.ninewine.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的ListView
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private int mMaxX;
	private float mDownX;
	private int mTouchSlop;

	/**
	 * Any change or invalidation from the adapter rebuilds all children.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillList();
		}

		@Override
		public void onInvalidated() {
			fillList();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter's changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Stops a running fling and returns to the start, so new data is not shown at an old
		// offset.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		fillList();
	}

	@Override
	public View getSelectedView() {
		// 没有选中项
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Positions map one-to-one to children because every item is a child. The scroll is capped
		// at mMaxX so the last items do not leave empty space on the right.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(Math.min(getChildAt(position).getLeft() - getPaddingLeft(), mMaxX), 0);
		}
	}

	/** 为每一项创建子View */
	private void fillList() {
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			// A null convertView means each item view is newly created by the adapter.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// addViewInLayout adds the child without requesting a layout for each one, and the
			// single requestLayout below lays them all out together.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Children are measured with unspecified width so each takes its natural width. The row is
		// as tall as its tallest child plus the vertical padding.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, unspecified, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width follows the parent's spec, not the content, because the content scrolls inside it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// mMaxX is how far the content overflows the view. E.g. children totalling 900 px, with no
		// padding, in a 400 px view give 500; the value is 0 when everything fits.
		mMaxX = Math.max(0, x + getPaddingRight() - (right - left));
		// Pulls the scroll back when the content has shrunk, so the view is not left scrolled past
		// the end.
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Runs on each frame of a fling, and postInvalidate schedules the next frame until the
		// scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向滑动超过阈值时拦截，交给onTouchEvent滚动
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is fed to the detector here because, when a child takes the gesture,
			// onTouchEvent never sees that down. Without it, onScroll and onFling would lack their
			// starting event.
			mDownX = ev.getX();
			mGesture.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the child, which receives
			// ACTION_CANCEL; later events go to onTouchEvent.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		}
		return false;
	}

	/**
	 * Returning true for the down event keeps the rest of the gesture coming here. The detector is
	 * not fed that down again, so it does not see it twice.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN已在onInterceptTouchEvent中交给mGesture
		return event.getAction() == MotionEvent.ACTION_DOWN || mGesture.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching during a fling stops it where it is.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Stops a scrolling parent from taking over the gesture while the row is being
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the last step's movement and is positive when the finger moves left, so
			// the content advances. The result is clamped to 0..mMaxX.
			scrollTo(Math.max(0, Math.min(mMaxX, getScrollX() + (int) distanceX)), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward fling has negative velocityX but must
			// increase scrollX. The fling is bounded to 0..mMaxX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点击：找到点中的子项，回调OnItemClickListener
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			// No click is reported when the tap falls between or outside the children.
			return false;
		}
	};
}
