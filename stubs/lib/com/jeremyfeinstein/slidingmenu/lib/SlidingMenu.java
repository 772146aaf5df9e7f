/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written from the app's
 * calls in DrawerView and MainActivity. It takes the activity's content and lays the menu (left side)
 * and the secondary menu (right side) over it, hidden until shown, each as wide as the screen less the
 * behind offset, with its shadow towards the content and the content dimmed by the fade degree.
 * A drag that starts at the right edge (the touch-mode margin) opens the secondary menu, one from the
 * left edge the menu, as the mode allows. A tap outside the shown menu, or showContent(), hides it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** 触摸模式0时, 只有从离屏幕边缘这么远(dp)以内开始的拖动才打开菜单 */
	private static final int MARGIN_DP = 48;

	private final View dim;// 菜单打开时盖住内容的暗层, 点它关闭菜单
	private final View shadow;
	private final View secondaryShadow;
	private final LinearLayout menu;
	private final LinearLayout secondaryMenu;
	private int mode;// 0 左侧菜单, 1 右侧菜单, 2 两侧
	private int touchModeAbove;// 0 从边缘拖动, 其它 整屏拖动
	private int shadowWidth;
	private int behindOffset;
	private int edge;// 按下时的边: 1 右边, -1 左边, 0 不在边缘
	private float downX;
	private OnOpenedListener onOpenedListener;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		dim = new View(activity);
		dim.setVisibility(GONE);
		dim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow = new View(activity);
		menu = side(shadow, Gravity.LEFT);
		secondaryShadow = new View(activity);
		secondaryMenu = side(secondaryShadow, Gravity.RIGHT);
	}

	private LinearLayout side(View sideShadow, int gravity) {
		LinearLayout side = new LinearLayout(getContext());
		side.setVisibility(GONE);
		side.setClickable(true);// 菜单空白处的点击不落到暗层上
		side.addView(sideShadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(side, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return side;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		layoutSides();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow.setBackgroundResource(resId);
	}

	/** 菜单打开后, 内容在屏幕边上露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		layoutSides();
	}

	/** 阴影画在菜单靠内容的一侧的露出部分里 */
	private void layoutSides() {
		shadow.getLayoutParams().width = shadowWidth;
		secondaryShadow.getLayoutParams().width = shadowWidth;
		((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset - shadowWidth;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset - shadowWidth;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		dim.setBackgroundColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
	}

	/**
	 * 把activity的内容放到菜单下面. slideStyle 0: 整个窗口内容(连标题栏); 1: 只是android.R.id.content
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		View decor = activity.getWindow().getDecorView();
		View target = activity.findViewById(android.R.id.content);
		while (slideStyle == 0 && target.getParent() != decor) {
			target = (View) target.getParent();
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		addView(target, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, index, params);
	}

	public void setMenu(int layoutId) {
		menu.addView(LayoutInflater.from(getContext()).inflate(layoutId, menu, false), 0,
				new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setSecondaryMenu(int layoutId) {
		secondaryMenu.addView(LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenu, false),
				new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu.getVisibility() == VISIBLE;
	}

	private void show(View side) {
		menu.setVisibility(side == menu ? VISIBLE : GONE);
		secondaryMenu.setVisibility(side == secondaryMenu ? VISIBLE : GONE);
		dim.setVisibility(VISIBLE);
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	/** 关闭菜单, 回到内容 */
	public void showContent() {
		menu.setVisibility(GONE);
		secondaryMenu.setVisibility(GONE);
		dim.setVisibility(GONE);
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragFromEdge(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragFromEdge(ev);
		// 从边缘按下时要收到后面的移动事件
		return edge != 0;
	}

	/** 从边缘往屏幕里拖过一段距离时打开那一侧的菜单; 打开了就返回true, 拦下这次拖动 */
	private boolean dragFromEdge(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			float margin = touchModeAbove == 0 ? MARGIN_DP * getResources().getDisplayMetrics().density : getWidth();
			downX = ev.getX();
			edge = 0;
			if (mode != 0 && downX >= getWidth() - margin) {
				edge = 1;
			} else if (mode != 1 && downX <= margin) {
				edge = -1;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && edge != 0
				&& (downX - ev.getX()) * edge > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			show(edge > 0 ? secondaryMenu : menu);
			edge = 0;
			return true;
		}
		return false;
	}
}
