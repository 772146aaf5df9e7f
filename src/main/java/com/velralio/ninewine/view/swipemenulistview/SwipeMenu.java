/*
 * An ordered list of items for one swipe menu. Items appear in the order they were added, and
 * getMenuItems returns the list itself.
 */
package com.velralio.ninewine.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单，包含若干菜单项
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
