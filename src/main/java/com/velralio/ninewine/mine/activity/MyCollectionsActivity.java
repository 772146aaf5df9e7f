/*
 * Shows the signed-in user's favourite products in a pull-to-refresh list whose rows swipe open a
 * single delete action. getCollect builds the paged data source from the stored user id and hands
 * it to the MVC helper, then binds the swipe menu and row clicks. The field list is read back from
 * the adapter and shared by the click, delete and resume code, so positions from the list view
 * index into it. A delete sends one Volley request, and the request is cancelled by tag in
 * onDestroy. Emptying the list triggers a full reload.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.products.adapter.ProductsAdapter;
import com.velralio.ninewine.util.DataSource;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;
import com.velralio.ninewine.view.swipemenulistview.SwipeMenu;
import com.velralio.ninewine.view.swipemenulistview.SwipeMenuCreator;
import com.velralio.ninewine.view.swipemenulistview.SwipeMenuItem;
import com.velralio.ninewine.view.swipemenulistview.SwipeMenuListView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionsActivity extends Activity
{
    private SwipeMenuListView lv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DataSource<Good> dataSource;
    private MVCHelper<List<Good>> listViewHelper;
    private ProductsAdapter pAdapter;
    /**
     * Holds whatever the adapter reports after a reload; row positions from the list view are used
     * directly as indexes into it.
     */
    private List<Good> list = new ArrayList<Good>();
    private MyProgressDialog progress;
    private ToastUtil toastUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_mine_collection);
        TitleBarStyle.setStyle(this, View.VISIBLE, "我的收藏", null);
        toastUtil = new ToastUtil(this);
        progress = new MyProgressDialog(this);
        initViews();
        // Only this first call passes 0, which attaches the adapter to the helper; every later
        // reload passes 1.
        getCollect(0);
    }

    private void initViews()
    {
        lv = (SwipeMenuListView) findViewById(R.id.mine_collection_lv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_collection_swipeRefreshLayout);
        // The helper drives loading through the swipe layout, so pull-to-refresh and the initial
        // refresh share one path.
        listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(swipeRefreshLayout);
        pAdapter = new ProductsAdapter(this, "product");
    }

    public void title_right(View view)
    {

    }

    /**
     * Rebuilds the data source on each call, because the URL carries the user id read from
     * preferences at that moment, then starts a refresh and rebinds the menu and click listeners.
     */
    private void getCollect(int t)
    {
        Type type = new TypeToken<MsgList<Good>>()
        {
        }.getType();
        String userid = PreferenceUtils.getPrefString(MyCollectionsActivity.this, "userId", "");
        String url = "http://shop.example/appapi/GOODSAPI.php?action=collect_list&user_id=" + userid;
        dataSource = new DataSource<Good>(MyCollectionsActivity.this, type, url);
        listViewHelper.setDataSource(dataSource);
        // The adapter is attached only once; on reloads it is instead cleared with an empty list
        // so old rows do not stay on screen while the refresh runs.
        if (t == 0)
            listViewHelper.setAdapter(pAdapter);
        else
            pAdapter.notifyDataChanged(new ArrayList<Good>(), true);
        listViewHelper.refresh();
        // Taken right after refresh() is started, so this is the adapter's data at that point and
        // not necessarily the finished load.
        list = pAdapter.getData();
        // The creator adds one menu item, so index 0 in the click listener below is always the
        // delete action.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Converts 90 dp to pixels for the current screen; on a density of 2.0 this gives
                // 180 px.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(20);
                menu.addMenuItem(deleteItem);
            }
        };
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index)
            {
                switch (index)
                {
                    case 0:
                        Log.i("test", "测试------------------------");
                        // The position is captured when the menu is clicked and later used to
                        // remove the same entry from list once the server answers.
                        deleteCollect(position);
                        break;
                }
                return false;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MyCollectionsActivity.this, ProductsDetailActivity.class);
                intent.putExtra("type", "product");
                // Reads the goods id from list at the clicked position, so list must line up with
                // the rows the adapter shows.
                intent.putExtra("goodid", list.get(position).getGoods_id());
                startActivity(intent);
            }
        });
    }

    /**
     * TypedValue.applyDimension multiplies dp by the display density, and the int cast drops any
     * fraction; for example 90 dp at a density of 1.5 gives 135.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Sends the delete for the record at position and, on a success reply, removes that entry
     * locally instead of reloading the whole list.
     */
    private void deleteCollect(final int position)
    {
        // The server deletes by the entry's rec_id, not its goods id.
        String url = "http://shop.example/appapi/GOODSAPI.php?action=delete_collect&rec_id=" + list.get(position).getRec_id();
        Log.i("test", "deleteCollectUrl=" + url);
        JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(JSONObject response)
            {
                Type type = new TypeToken<Msg<String>>()
                {
                }.getType();
                Log.i("test", "deleteCollectJSONObject==" + response);
                Gson gson = new Gson();
                // The reply is parsed into a Msg with a String payload; only its success flag and
                // message are used.
                Msg<String> msg = gson.fromJson(response.toString(), type);
                try
                {
                    if (msg.isSuccess())
                    {
                        list.remove(position);
                        // While entries remain, a redraw is enough; when the last one is removed,
                        // getCollect(1) reloads so the helper can show its empty state.
                        if (list.size() != 0)
                            pAdapter.notifyDataSetChanged();
                        else
                            getCollect(1);
                    }
                    // The server's message is shown whether or not the delete succeeded.
                    toastUtil.showToast(msg.getMsg());
                    progress.dismiss();
                } catch (Exception e)
                {

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error != null)
                {
                    toastUtil.showToast("取消收藏失败,请查看网络是否畅通！");
                }
                progress.dismiss();
            }
        });
        // Tagging with the activity lets onDestroy cancel this request if it is still pending.
        request.setTag(this);
        VolleyUtil.getQueue(this).add(request);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the helper before pending Volley requests tagged with this activity are cancelled.
        listViewHelper.destory();
        VolleyUtil.getQueue(this).cancelAll(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Removing the list's own elements leaves it empty, so the size check fails and
        // getCollect(1) reloads the favourites each time the screen resumes, for example after
        // returning from a product page.
        list.removeAll(list);
        if (list.size() != 0)
            pAdapter.notifyDataSetChanged();
        else
            getCollect(1);
    }
}
