/*
 * A ListView whose rows can be dragged left to reveal menu buttons on the right. setAdapter wraps
 * the caller's adapter in MenuAdapter, which puts each item view inside a MenuRow followed by
 * buttons built from a SwipeMenu that the creator fills. dispatchTouchEvent tracks the row under
 * the finger and turns a mostly horizontal drag into scrolling that row; on release it snaps the
 * row open or closed. Only one row is open at a time, held in mOpenRow. Button clicks report the
 * row position and button index to OnMenuItemClickListener.
 */
package com.velralio.ninewine.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 左滑显示菜单的ListView
 * 每一行包装为：行内容 + 右侧菜单项，左滑时横向滚动该行露出菜单
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private MenuRow mTouchRow;// 正在触摸的行
	private MenuRow mOpenRow;// 菜单已打开的行
	private float mDownX, mDownY;
	/**
	 * Stores the row's scroll at touch down, so a drag that starts on an open row continues from
	 * its open offset.
	 */
	private int mDownScroll;
	private boolean mSwiping;
	private int mTouchSlop;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The wrapper must reach super because its getView builds the rows. A null adapter is
		// passed through unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// pointToPosition returns -1 off any row, and getChildAt then returns null for the
			// out-of-range index. Header and footer views are not MenuRows, so mTouchRow is null
			// for them as well.
			View view = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchRow = view instanceof MenuRow ? (MenuRow) view : null;
			// 按下其他行时关闭已打开的菜单
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.close();
			}
			mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A swipe starts only on a row that has buttons, once the finger passes the touch slop
			// and has moved more horizontally than vertically. Otherwise the list scrolls as
			// usual.
			if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth > 0 && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// 取消列表自身的按下、点击和滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// dx is negative for a leftward drag, so subtracting it opens the menu. E.g. with
				// menuWidth 200 and a down scroll of 0, dx -80 gives 80 and dx -300 clamps to 200.
				mTouchRow.scrollTo((int) Math.max(0, Math.min(mTouchRow.menuWidth, mDownScroll - dx)), 0);
				// Returning true without calling super keeps the list from scrolling vertically
				// while a row is swiped.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel snaps the row. E.g. with menuWidth 200, a release at scroll 120
			// opens it fully and a release at 100 closes it, because the test is strictly greater
			// than half.
			if (mSwiping) {
				mSwiping = false;
				// 滑出超过菜单一半则打开，否则关闭
				if (mTouchRow.getScrollX() > mTouchRow.menuWidth / 2) {
					mTouchRow.scrollTo(mTouchRow.menuWidth, 0);
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.close();
				}
				// Consuming the up event stops the row from also registering a click at the end of
				// a swipe.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 一行：行内容 + 菜单项
	 */
	private class MenuRow extends LinearLayout implements View.OnClickListener {

		/**
		 * menu stays null until setMenu runs, once per row. menuWidth is the sum of the button
		 * widths and the largest allowed scroll.
		 */
		SwipeMenu menu;
		int position;
		int menuWidth;

		MenuRow() {
			super(SwipeMenuListView.this.getContext());
			setOrientation(HORIZONTAL);
		}

		void setContent(View content) {
			// Child 0 is always the item content and the buttons follow it. When the adapter
			// returned the same recycled view, nothing needs replacing.
			if (getChildCount() > 0 && getChildAt(0) == content) {
				return;
			}
			if (getChildCount() > 0) {
				removeViewAt(0);
			}
			ViewGroup.LayoutParams params = content.getLayoutParams();
			// The content is given the full row width, so the buttons lie beyond the right edge
			// and show only when the row scrolls. The content keeps its own height when it had
			// layout params.
			addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
					params == null ? LayoutParams.WRAP_CONTENT : params.height));
		}

		void setMenu(SwipeMenu menu) {
			this.menu = menu;
			// Buttons are added after the content, so button k is child k+1, and onClick subtracts
			// 1 to get k back.
			for (SwipeMenuItem item : menu.getMenuItems()) {
				TextView tv = new TextView(getContext());
				tv.setText(item.getTitle());
				tv.setTextSize(item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				tv.setBackground(item.getBackground());
				tv.setGravity(Gravity.CENTER);
				tv.setOnClickListener(this);
				addView(tv, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				// E.g. buttons of 150 and 100 px give a menuWidth of 250.
				menuWidth += item.getWidth();
			}
		}

		void close() {
			scrollTo(0, 0);
			// Clearing mOpenRow when this row was the open one keeps the list from closing it
			// again on the next touch.
			if (mOpenRow == this) {
				mOpenRow = null;
			}
		}

		/**
		 * position is the adapter position stored by the last getView, and the index counts
		 * buttons from 0 in the order they were added.
		 */
		@Override
		public void onClick(View v) {
			// 回调返回false时关闭菜单
			if (mOnMenuItemClickListener == null
					|| !mOnMenuItemClickListener.onMenuItemClick(position, menu, indexOfChild(v) - 1)) {
				close();
			}
		}
	}

	/**
	 * 把原Adapter的每一行包装为MenuRow
	 */
	private class MenuAdapter implements ListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row comes back as convertView and its content is handed to the wrapped
			// adapter for reuse. The cast holds because the list gets every row from this wrapper.
			MenuRow row = (MenuRow) convertView;
			View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null) {
				row = new MenuRow();
			}
			row.setContent(content);
			// The menu is built once per new row and kept across recycling, so the creator runs
			// only when a row is first created and a creator is set.
			if (row.menu == null && mMenuCreator != null) {
				SwipeMenu menu = new SwipeMenu();
				mMenuCreator.create(menu);
				row.setMenu(menu);
			}
			// The position is updated on each bind, so clicks report the item the row currently
			// shows.
			row.position = position;
			// A recycled row may have been left scrolled open, so it is reset before showing a
			// different item.
			row.close();
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its change notifications reach the
			// list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so a row is only recycled for an item of the same
			// content type.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
