/*
 * Hosts the main screen: a FragmentTabHost with four bottom tabs, each showing its fragment in the
 * main content frame, plus a sliding side menu built by DrawerView. onCreate sets up the tabs and
 * then the menu. onKeyDown depends on slidingMenu already being set. A back press first closes an
 * open menu; otherwise the activity finishes only on a second press within two seconds.
 */
package com.velralio.ninewine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velralio.ninewine.R;
import com.velralio.ninewine.fragment.ClassificationFragment;
import com.velralio.ninewine.fragment.HomeFragment;
import com.velralio.ninewine.fragment.MineFragment;
import com.velralio.ninewine.fragment.ShoppingCartFragment;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.view.DrawerView;

/**
 * 主页Activity
 *
 */
public class MainActivity extends FragmentActivity {

	private ToastUtil toastUtil;
	// 将所有的Tab放入一个数组中
	private Class[] fragmentArray = { HomeFragment.class,
			ClassificationFragment.class, ShoppingCartFragment.class,
			MineFragment.class };
	// 每个Tab代表的图片的资源id
	private int[] mImageViewArray = { R.drawable.selector_home,
			R.drawable.selector_classification,
			R.drawable.selector_shoppingcart, R.drawable.selector_me };
	// 每个Tab上面显示的文字内容
	private String[] mTextviewArray = { "首页", "分类", "购物车", "我的账号" };
	public static FragmentTabHost tabhostFt; // 定义FragmentTabHost对象
	private LayoutInflater layoutInflater; // 定义LayoutInflater对象
	private SlidingMenu slidingMenu; //主页侧滑
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;// 退出程序

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		toastUtil = new ToastUtil(MainActivity.this);
		initView();
		initSlidingMenu();
	}

	/**
	 * 初始化底部Tab
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		// 实例化FragmentTabHost控件
		tabhostFt = (FragmentTabHost) findViewById(R.id.main_tabhost_ft);
		tabhostFt.setup(this, getSupportFragmentManager(),
				R.id.main_content_fl);
		// fragmentArray, mImageViewArray and mTextviewArray are parallel arrays read with the same
		// index. The loop count comes from fragmentArray, so the other two must have at least as
		// many entries. Tab i's text is also its tag in newTabSpec.
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tabhostFt.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// A null argument Bundle means each tab's fragment receives no arguments.
			tabhostFt.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * title右边点击处理
	 */
	public void title_right(View v) {
	}

	/**
	 * 初始化侧滑
	 */
	protected void initSlidingMenu() {
		slidingMenu = new DrawerView(this).initSlidingMenu();
	}

	/**
	 * 给底部Tab填充数据
	 */
	private View getTabItemView(int index) {
		// With a null parent the inflated tab item is returned unattached, so it can serve as the
		// tab's indicator view.
		View view = layoutInflater.inflate(R.layout.item_main_bottom_tabbar,
				null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.main_bottom_tabbar_iv);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view
				.findViewById(R.id.main_bottom_tabbar_tv);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	/**
	 * 点击手机Menu、back键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// An open left or right menu is closed first; the exit timer is neither checked nor
			// reset.
			if (slidingMenu.isMenuShowing()||slidingMenu.isSecondaryMenuShowing()) {
				slidingMenu.showContent();
			}else{
				// Example: a press at time T shows the hint and sets mExitTime to T. A press at
				// T+1500 gives 1500, not above 2000, so the activity finishes. A press at T+2500
				// shows the hint again and restarts the window.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					toastUtil.showToast("再按一次退出");
					mExitTime = System.currentTimeMillis();
				} else {
					MainActivity.this.finish();
				}
			}
			break;
		// The menu key is consumed with no action because the method returns true after the
		// switch. All other keys go to the default handling.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
