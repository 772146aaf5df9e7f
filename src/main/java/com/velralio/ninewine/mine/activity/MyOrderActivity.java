/*
 * Shows the user's orders with two switchable order kinds, shop orders and points orders, each
 * with its own row of status tabs built at run time. The fields type and order hold the current
 * kind and status label, and getOrder turns them into a request URL, swaps in a new data source
 * and refreshes the pull-to-refresh list. The field list mirrors the adapter's data through the
 * helper's load callbacks, so three broadcast receivers can reload the list or patch the status of
 * single orders in place. The receivers are registered in onCreate and must be unregistered in
 * onDestroy.
 */
package com.velralio.ninewine.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Order;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.mine.adapter.MyOrderAdapter;
import com.velralio.ninewine.util.DataSource;
import com.velralio.ninewine.util.PreferenceUtils;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.OnStateChangeListener;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backIv, topIv;
    private RadioButton shoppingOrderRb, integralOrderRb;
    private RadioGroup rg;
    private ListView lv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DataSource<Order> dataSource;
    private MVCHelper<List<Order>> listViewHelper;
    private MyOrderAdapter mAdapter;
    /**
     * Status tabs for shop orders; each label is also sent to the server as the status filter.
     */
    private String[] goodOrder = {"全部订单", "待付款", "待收货", "待评价"};
    /**
     * Points orders have only two tabs, so tab 1 here means "待收货" rather than "待付款".
     */
    private String[] integralOrder = {"全部订单", "待收货"};
    private List<Order> list = new ArrayList<Order>();
    /**
     * The status label sent to the server; it always matches one entry of the current tab array.
     */
    private String order = "全部订单";
    /**
     * Either "product" or "integral"; it picks the list endpoint and changes what tab 1 means in
     * onClick.
     */
    private String type = "product";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_order);
        initViews();
        initRadioBtn(goodOrder);
        setOnClicks();
        // Passing 0 attaches the adapter; each later call passes 1 and clears the rows before
        // reloading.
        getOrder(0);
        IntentFilter it = new IntentFilter("MyOrderAdapter");
        // Each receiver is registered for its own action string; all three are unregistered in
        // onDestroy, which must keep the same set.
        registerReceiver(broadcastReceiver, it);
        IntentFilter it2 = new IntentFilter("EvaluationOrderActivity");
        registerReceiver(broadcastReceiver2, it2);
        IntentFilter it3 = new IntentFilter("PayActivity");
        registerReceiver(broadcastReceiver3, it3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver2);
        unregisterReceiver(broadcastReceiver3);
    }

    public void initViews() {
        backIv = (ImageView) findViewById(R.id.titlebar_fragment_iv);
        shoppingOrderRb = (RadioButton) findViewById(R.id.titlebar_fragment_shopping_rb);
        integralOrderRb = (RadioButton) findViewById(R.id.titlebar_fragment_integral_rb);
        rg = (RadioGroup) findViewById(R.id.mine_order_rg);
        lv = (ListView) findViewById(R.id.mine_order_lv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_order_swipeRefreshLayout);
        listViewHelper = new MVCSwipeRefreshHelper<List<Order>>(swipeRefreshLayout);
        mAdapter = new MyOrderAdapter(this);
        topIv = (ImageView) findViewById(R.id.mine_order_top_iv);
    }

    /**
     * Rebuilds the status tabs from the given labels, giving each button its index as view id so
     * onClick can tell tabs apart by numbers 0 to n-1.
     */
    private void initRadioBtn(String[] orderArray) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Splits the screen width evenly; on a 1080-pixel-wide screen, four shop tabs get 270
        // pixels each and two points tabs get 540.
        int width = dm.widthPixels / orderArray.length;
        for (int i = 0; i < orderArray.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.layout_rb, null);
            rb.setId(i);
            // The first tab starts checked, matching the "全部订单" value that order is reset to
            // whenever the tabs are rebuilt.
            if (i == 0)
                rb.setChecked(true);
            rb.setText(orderArray[i]);
            rb.setOnClickListener(this);
            rg.addView(rb, width, LayoutParams.WRAP_CONTENT);
        }
    }

    public void title_right(View view) {

    }

    private void setOnClicks() {
        backIv.setOnClickListener(this);
        shoppingOrderRb.setOnClickListener(this);
        integralOrderRb.setOnClickListener(this);
        topIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cases 0 to 3 are tab indexes set in initRadioBtn; generated resource ids are large
            // values, so they do not collide with the R.id cases below.
            case 0:
                order = "全部订单";
                getOrder(1);
                break;
            case 1:
                // Tab 1 means a different status per order kind, because the two tab arrays differ
                // at index 1.
                if (type.equals("integral"))
                    order = "待收货";
                else
                    order = "待付款";
                getOrder(1);
                break;
            case 2:
                order = "待收货";
                getOrder(1);
                break;
            case 3:
                order = "待评价";
                getOrder(1);
                break;
            case R.id.titlebar_fragment_iv:
                finish();
                break;
            case R.id.titlebar_fragment_shopping_rb:
                // Switching kind clears the old tabs first, otherwise the new buttons would be
                // added after them in the group.
                rg.removeAllViews();
                type = "product";
                order = "全部订单";
                initRadioBtn(goodOrder);
                getOrder(1);
                break;
            case R.id.titlebar_fragment_integral_rb:
                rg.removeAllViews();
                type = "integral";
                order = "全部订单";
                initRadioBtn(integralOrder);
                getOrder(1);
                break;
            case R.id.mine_order_top_iv:
                lv.smoothScrollToPositionFromTop(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the URL from the current type and order fields, gives the helper a new data source
     * and refreshes; t is 0 only for the first call from onCreate.
     */
    private void getOrder(int t) {
        Type orderType = new TypeToken<MsgList<Order>>() {
        }.getType();
        String userid = PreferenceUtils.getPrefString(this, "userId", "");
        String url;
        // The status label goes into the query string through URLEncoder, which uses the platform
        // default charset, UTF-8 on Android.
        if (type.equals("integral"))
            url = "http://shop.example/appapi/CARTAPI.php?action=order_jflist&user_id=" + userid + "&order_status=" + URLEncoder.encode(order);
        else
            url = "http://shop.example/appapi/CARTAPI.php?action=order_list&user_id=" + userid + "&order_status=" + URLEncoder.encode(order);
        dataSource = new DataSource<Order>(this, orderType, url);
        listViewHelper.setDataSource(dataSource);
        if (t == 0)
            listViewHelper.setAdapter(mAdapter);
        else
            mAdapter.notifyDataChanged(new ArrayList<Order>(), true);
        listViewHelper.refresh();
        // Each load stage copies the adapter's data into list, so the receivers and the top icon
        // work on what is currently shown.
        listViewHelper.setOnStateChangeListener(new OnStateChangeListener<List<Order>>() {
            @Override
            public void onStartLoadMore(IDataAdapter<List<Order>> adapter) {//开始上拉加载更多
                list = mAdapter.getData();
            }

            @Override
            public void onEndLoadMore(IDataAdapter<List<Order>> adapter,
                                      List<Order> datas) {//加载更多完成
                list = mAdapter.getData();
            }

            @Override
            public void onStartRefresh(IDataAdapter<List<Order>> adapter) {//开始下拉刷新
                list = mAdapter.getData();
            }

            @Override
            public void onEndRefresh(IDataAdapter<List<Order>> adapter,
                                     List<Order> datas) {//下拉刷新完成
                // The scroll-to-top icon is shown only when the refreshed list has rows.
                list = mAdapter.getData();
                if (list.size() > 0)
                    topIv.setVisibility(View.VISIBLE);
                else
                    topIv.setVisibility(View.GONE);
            }
        });
        // Jumps the list back to the first row so a new filter is not shown scrolled part way
        // down.
        lv.setSelection(0);
    }

    /**
     * Any broadcast with the "MyOrderAdapter" action reloads the current kind and status from the
     * server.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getOrder(1);
        }
    };

    BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position defaults to 0 when the extra is missing, so such a broadcast marks the
            // first order.
            int position = intent.getIntExtra("position", 0);
            // Positions outside the current list are ignored, since list may have been reloaded
            // since the broadcast was sent.
            if (list == null || position < 0 || position >= list.size())
                return;
            list.get(position).setOrder_status("已评价");
            mAdapter.notifyDataSetChanged();
        }
    };

    BroadcastReceiver broadcastReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without an order number nothing is changed.
            String orderno = intent.getStringExtra("orderno");
            if (orderno == null || list == null)
                return;
            // Every order with a matching order number is set to "配货中" in place, with no server
            // reload.
            for (Order order : list) {
                if (orderno.equals(order.getOrder_sn())) {
                    order.setOrder_status("配货中");
                }
            }
            // Redraws even when no order matched, which leaves the rows unchanged.
            mAdapter.notifyDataSetChanged();
        }
    };

}
