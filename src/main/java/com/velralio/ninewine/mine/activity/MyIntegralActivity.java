/*
 * Shows the user's points balance and point history list, with links to a help page and to the
 * points shop. The balance shown comes from a cached preference, while the history is fetched once
 * from the server when the screen is created. getIntegral shows a progress dialog and queues the
 * request from a short-lived background thread; the Volley callbacks then fill the list or show an
 * empty panel and always close the dialog. Requests are tagged with the activity and cancelled in
 * onDestroy.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.SlidingmenuInfoActivity;
import com.velralio.ninewine.entity.Integral;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.home.activity.PromotionMainActivity;
import com.velralio.ninewine.mine.adapter.IntegralAdapter;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends Activity implements View.OnClickListener
{
    private TextView helpTv, numTv;
    private RelativeLayout costRl, nullRl;
    private ListView lv;
    private ImageView topIv;
    /**
     * Replaced wholesale by the server's data on each successful reply, not appended to.
     */
    private List<Integral> list = new ArrayList<Integral>();
    private IntegralAdapter iAdapter;
    private MyProgressDialog progress;
    private ToastUtil toastUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_mine_integral);
        TitleBarStyle.setStyle(this, View.VISIBLE, "我的积分", null);
        progress = new MyProgressDialog(this);
        toastUtil = new ToastUtil(this);
        initViews();
        setOnClicks();
        getIntegral();
    }

    private void initViews()
    {
        helpTv = (TextView) findViewById(R.id.mine_integral_help_tv);
        numTv = (TextView) findViewById(R.id.mine_integral_num_tv);
        costRl = (RelativeLayout) findViewById(R.id.mine_integral_cost_rl);
        nullRl = (RelativeLayout) findViewById(R.id.mine_integral_null_rl);
        lv = (ListView) findViewById(R.id.mine_integral_lv);
        topIv = (ImageView) findViewById(R.id.mine_integral_top_iv);
        // The balance is read from the stored "integral" preference with "个" appended, for example
        // "120" shows as "120个"; it is not refreshed by the history request.
        numTv.setText(PreferenceUtils.getPrefString(MyIntegralActivity.this, "integral", "") + "个");
    }

    public void title_right(View view)
    {

    }

    private void setOnClicks()
    {
        helpTv.setOnClickListener(this);
        costRl.setOnClickListener(this);
        topIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Help opens an info page titled for points usage, the cost row opens the points shop, and
        // the top icon scrolls the history back to its first row.
        switch (view.getId())
        {
            case R.id.mine_integral_help_tv:
                Intent helpIntent = new Intent(MyIntegralActivity.this, SlidingmenuInfoActivity.class);
                helpIntent.putExtra("title", "积分使用帮助");
                startActivity(helpIntent);
                break;
            case R.id.mine_integral_cost_rl:
                Intent costIntent = new Intent(MyIntegralActivity.this, PromotionMainActivity.class);
                costIntent.putExtra("title", "积分商城");
                startActivity(costIntent);
                break;
            case R.id.mine_integral_top_iv:
                lv.smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * Shows the progress dialog on the calling thread before the background thread starts, so the
     * dialog is up before any reply can dismiss it.
     */
    private void getIntegral()
    {
        progress.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Gives the new thread its own Looper before initIntegral runs on it.
                Looper.prepare();
                initIntegral();
                // quitSafely is called before loop(), so loop() only handles messages already due
                // and then returns, letting the thread finish; quitSafely needs API level 18 or
                // later.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Builds the points-list URL from the stored user id and queues a Volley request; both
     * callbacks dismiss the progress dialog shown by getIntegral.
     */
    private void initIntegral()
    {
        // 获取网络数据
        String userid = PreferenceUtils.getPrefString(MyIntegralActivity.this, "userId", "");
        String url = "http://shop.example/appapi/CARTAPI.php?action=jf_list&user_id=" + userid;
        Log.i("test", "integralUrl==" + url);
        JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(JSONObject response)
            {
                Log.i("test", "integralJSONObject==" + response);
                Gson gson = new Gson();
                Type integralType = new TypeToken<MsgList<Integral>>()
                {
                }.getType();
                // Parsed before the try block, so only failures after parsing reach the catch
                // below.
                MsgList<Integral> integralList = gson.fromJson(response.toString(), integralType);
                try
                {
                    if (integralList.isSuccess())
                    {
                        // If a successful reply carries no data, getData can return null, and
                        // list.size() then throws into the catch, which closes the dialog and
                        // shows the failure toast.
                        list = integralList.getData();
                        if (list.size() > 0)
                        {
                            // A new adapter is created on every successful reply instead of
                            // updating an existing one.
                            iAdapter = new IntegralAdapter(MyIntegralActivity.this, list);
                            lv.setAdapter(iAdapter);
                            iAdapter.notifyDataSetChanged();
                            nullRl.setVisibility(View.GONE);
                            topIv.setVisibility(View.VISIBLE);
                        } else
                        {
                            nullRl.setVisibility(View.VISIBLE);
                            topIv.setVisibility(View.GONE);
                        }
                    } else
                    {
                        // A reply that is not successful is treated like an empty history: the
                        // empty panel is shown and the scroll-to-top icon hidden.
                        nullRl.setVisibility(View.VISIBLE);
                        topIv.setVisibility(View.GONE);
                    }
                    progress.dismiss();
                } catch (Exception e)
                {
                    progress.dismiss();
                    toastUtil.showToast("积分记录获取失败,请查看网络是否畅通！");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error != null)
                {
                    toastUtil.showToast("积分记录获取失败,请查看网络是否畅通！");

                }
                progress.dismiss();
            }
        });
        // The tag is the activity, matching the cancelAll call in onDestroy.
        request.setTag(this);
        VolleyUtil.getQueue(this).add(request);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VolleyUtil.getQueue(this).cancelAll(this);
    }

}
