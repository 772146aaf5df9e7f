/*
 * Attaches a SlidingMenu to an activity, with a list of shop help topics in its secondary menu.
 * initSlidingMenu configures the menu, attaches it, and then calls initViews. initViews finds the
 * list inside the attached menu, fills it with fixed titles, and wires item taps. A tap opens
 * SlidingmenuInfoActivity with the tapped title as the "title" extra.
 */
package com.velralio.ninewine.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.SlidingmenuInfoActivity;
import com.velralio.ninewine.home.adapter.SlidingAdapter;

import java.util.ArrayList;
import java.util.List;

public class DrawerView {
	private SlidingMenu slidingMenu;
	private ListView lv;
	private SlidingAdapter sAdapter;

	/**
	 * The list is shared with the adapter. Each initSlidingMenu call appends all fifteen titles
	 * again, so calling it twice shows duplicates.
	 */
	private List<String> list = new ArrayList<String>();
	private final Activity activity;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		this.slidingMenu = new SlidingMenu(this.activity);

		this.slidingMenu.setMode(1);
		this.slidingMenu.setTouchModeAbove(0);

		this.slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		this.slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow_right);
		this.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置到屏幕右边界的距离
		this.slidingMenu.setFadeDegree(0.35F);

		this.slidingMenu.attachToActivity(this.activity, 0);

		// The primary menu is an empty placeholder layout, and the help list lives in the
		// secondary menu.
		this.slidingMenu.setMenu(R.layout.layout_null);

		this.slidingMenu.setSecondaryMenu(R.layout.layout_right_drawer_fragment);
		this.slidingMenu.setSecondaryShadowDrawable(R.drawable.slidingmenu_shadow_left);
		this.slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
        {
          public void onOpened()
          {
          }
        }
      );
		this.slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener()
        {
          public void onClosed()
          {
          }
        }
      );
		// This must run after setSecondaryMenu, because initViews looks up views inside that
		// layout.
		initViews();

		return this.slidingMenu;
	}

	private void initViews() {
		// The lookup goes through the sliding menu and not the activity, because the list is part
		// of the menu's views.
		slidingMenu.findViewById(R.id.slidingmenu_ll).setBackgroundColor(activity.getResources().getColor(R.color.titlebar_bg));
		this.lv = ((ListView) this.slidingMenu.findViewById(R.id.slidingmenu_lv));

		list.add("购物流程");
		list.add("联系我们");
		list.add("购烟问题");
		list.add("会员等级");
		list.add("满49免运费");
		list.add("预约配送");
		list.add("配送范围");
		list.add("货到付款");
		list.add("在线支付");
		list.add("上门自提");
		list.add("退换货流程");
		list.add("退换货政策");
		list.add("发票问题");
		list.add("假一赔十");
		list.add("婚喜宴用酒");
		
		this.sAdapter = new SlidingAdapter(this.activity, this.list);
		this.lv.setAdapter(this.sAdapter);
		sAdapter.notifyDataSetChanged();
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, SlidingmenuInfoActivity.class);
				// The position indexes the same list the adapter was built from. For example,
				// tapping row 1 passes "联系我们".
				intent.putExtra("title", list.get(position));
				activity.startActivity(intent);
			}
		});
	}
}
