/*
 * Shows a product category page: a left list of categories loaded from the shop API, a grid of
 * brands for the selected category, and a row of attribute buttons (产地/香型/价格/种类) that open filter
 * pop-ups. onCreateView builds the view once, starts the category request and registers a
 * broadcast receiver. The category response fills both lists and asks for the attributes of the
 * first category; the attribute response builds the buttons and stores the attribute lists.
 * Tapping a button fills a pop-up grid from those lists, and the "PopWindow_classification"
 * broadcast makes the receiver read the choice from preferences and open ProductsMainActivity.
 * selectid and rep are shared by the request callbacks, the click handlers and the receiver.
 */
package com.velralio.ninewine.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Attr;
import com.velralio.ninewine.entity.Brand;
import com.velralio.ninewine.entity.Category;
import com.velralio.ninewine.entity.Price;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.products.activity.ProductsMainActivity;
import com.velralio.ninewine.products.adapter.BrandAdapter;
import com.velralio.ninewine.products.adapter.MenuItemAdapter;
import com.velralio.ninewine.products.adapter.PopAdapter;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.PopWindow;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品分类页Fragment
 */
public class ClassificationFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreation so onCreateView inflates, wires and loads data only once per
     * fragment instance.
     */
    private View rootView;

    private ListView lv;//左侧类别按钮列表
    private GridView gv;//品牌列表
    private MenuItemAdapter mAdapter;//左侧类别适配器
    private BrandAdapter gAdapter;//品牌适配器

    /**
     * One pop-up window is created on the first button tap and reused for all four attribute
     * grids.
     */
    private PopWindow popWindow;
    /**
     * Replaced by a new adapter on every button tap, built from the freshly rebuilt stringList.
     */
    private PopAdapter popAdapter;

    private RadioGroup rg;//容纳RadioButton(产地/香型/价格/种类)的容器

    private View flavorView;
    private LinearLayout flavorLl;
    private GridView flavorGv;

    private View productionView;
    private LinearLayout productionLl;
    private GridView productionGv;

    private View priceView;
    private LinearLayout priceLl;
    private GridView priceGv;

    private View typeView;
    private LinearLayout typeLl;
    private GridView typeGv;

    private List<Attr> flavorList = new ArrayList<Attr>();
    private List<Attr> productionList = new ArrayList<Attr>();
    private List<Price> priceList = new ArrayList<Price>();
    private List<Attr> typeList = new ArrayList<Attr>();

    /**
     * Labels for the pop-up that is open now. Index 0 is always "全部", so pop-up position n maps to
     * attribute list index n - 1.
     */
    private List<String> stringList = new ArrayList<String>();
    /**
     * Categories from the server. selectid indexes into this list, so it must be filled before
     * either the brand grid or the receiver uses it.
     */
    private List<Category> categoryList = new ArrayList<Category>();
    /**
     * Category names handed to the left menu adapter, in the same order as categoryList.
     */
    private List<String> stringArray = new ArrayList<String>();
    /**
     * Brands shown in the right grid right now. It is always swapped together with gAdapter, so a
     * grid position is also an index into this list.
     */
    private List<Brand> brandDetailList = new ArrayList<Brand>();

    private Gson gson = new Gson();

    /**
     * Set by every attribute response before it is parsed, whether or not it succeeds. The
     * receiver forwards it as a string, so at least one attribute response must have arrived
     * before a broadcast is handled.
     */
    private JSONObject rep;//属性接口的响应

    /**
     * Index of the selected left menu item. It starts at 0, which matches the first category shown
     * after loading.
     */
    private int selectid;
    /**
     * Pixel width given to each attribute button, computed in initAttr from the screen width.
     */
    private int width;

    private MyProgressDialog progress;
    private ToastUtil toastUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view may still be attached to the container from an earlier onCreateView; it
        // has to be detached first, or adding it again throws because a view can have only one
        // parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation: views must be looked up (initViews) before the listeners are set and
            // before the request callbacks use lv, gv and rg.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classification, null);
            initViews();
            setOnClicks();
            getCategory();//左侧类别的初始化及右侧品牌列表的初始化

            // 广播接收者
            IntentFilter intentFilter = new IntentFilter("PopWindow_classification");
            // Registered only on this first pass, which pairs it one-to-one with the unregister in
            // onDestroy.
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
        return rootView;
    }

    /**
     * Each filter gets its own inflation of layout_pop, so each has a separate container and grid
     * that onClick can show without disturbing the others.
     */
    private void initViews() {
        progress = new MyProgressDialog(getActivity());
        toastUtil = new ToastUtil(getActivity());

        rg = (RadioGroup) rootView.findViewById(R.id.classification_rg);

        // This inflater builds the four detached pop-up layouts. They are not attached to rootView
        // here; PopWindow shows them later.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        flavorView = inflater.inflate(R.layout.layout_pop, null);
        flavorLl = (LinearLayout) flavorView.findViewById(R.id.pop_ll);
        flavorGv = (GridView) flavorView.findViewById(R.id.pop_gv);

        productionView = inflater.inflate(R.layout.layout_pop, null);
        productionLl = (LinearLayout) productionView.findViewById(R.id.pop_ll);
        productionGv = (GridView) productionView.findViewById(R.id.pop_gv);

        priceView = inflater.inflate(R.layout.layout_pop, null);
        priceLl = (LinearLayout) priceView.findViewById(R.id.pop_ll);
        priceGv = (GridView) priceView.findViewById(R.id.pop_gv);

        typeView = inflater.inflate(R.layout.layout_pop, null);
        typeLl = (LinearLayout) typeView.findViewById(R.id.pop_ll);
        typeGv = (GridView) typeView.findViewById(R.id.pop_gv);

        lv = (ListView) rootView.findViewById(R.id.classification_title_lv);
        gv = (GridView) rootView.findViewById(R.id.classification_detail_gv);
    }

    private void setOnClicks() {

        // Opens the product list for the tapped brand, titled with the name of the category
        // selected in the left menu.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), ProductsMainActivity.class);
                intent.putExtra("title", categoryList.get(selectid).getCat_name());
                // The position is valid only because brandDetailList is the same list the current
                // BrandAdapter shows.
                intent.putExtra("brand", brandDetailList.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The ids 0 to 3 are the ones initAttr gives the radio buttons, so each case matches one
        // attribute button.
        switch (v.getId()) {
            // 产地: its values go into the production grid with the key "production", one of the
            // type keys the receiver compares against.
            case 0:// 产地
                stringList = new ArrayList<String>();
                for (Attr a : productionList) {
                    stringList.add(a.getAttr_value());
                }
                // "全部" is put in front, so with 3 production values the grid shows 4 items and
                // item 2 is productionList.get(1).
                stringList.add(0, "全部");
                // The fourth argument is the same string the receiver compares against the "type"
                // preference.
                popAdapter = new PopAdapter(getActivity(), stringList, 0, "production");
                productionGv.setAdapter(popAdapter);
                popAdapter.notifyDataSetChanged();

                // Both branches make the same showWindow call; the window is only built on the
                // first tap.
                if (popWindow == null) {
                    popWindow = new PopWindow(getActivity());
                    popWindow.showWindow(productionView, productionLl, rg, "classification");
                } else {
                    popWindow.showWindow(productionView, productionLl, rg, "classification");
                }
                break;
            // 香型: same steps as 产地, using flavorList and the key "flavor".
            case 1:// 香型
                stringList = new ArrayList<String>();
                for (Attr a : flavorList) {
                    stringList.add(a.getAttr_value());
                }
                stringList.add(0, "全部");
                popAdapter = new PopAdapter(getActivity(), stringList, 0, "flavor");
                flavorGv.setAdapter(popAdapter);
                popAdapter.notifyDataSetChanged();

                if (popWindow == null) {
                    popWindow = new PopWindow(getActivity());
                    popWindow.showWindow(flavorView, flavorLl, rg, "classification");
                } else {
                    popWindow.showWindow(flavorView, flavorLl, rg, "classification");
                }
                break;
            // 价格: the labels come from Price.getPrice_name, not from an Attr value, and the key is
            // "price".
            case 2:// 价格
                stringList = new ArrayList<String>();
                for (Price price : priceList) {
                    stringList.add(price.getPrice_name());
                }
                stringList.add(0, "全部");
                popAdapter = new PopAdapter(getActivity(), stringList, 0, "price");
                priceGv.setAdapter(popAdapter);
                popAdapter.notifyDataSetChanged();

                if (popWindow == null) {
                    popWindow = new PopWindow(getActivity());
                    popWindow.showWindow(priceView, priceLl, rg, "classification");
                } else {
                    popWindow.showWindow(priceView, priceLl, rg, "classification");
                }
                break;
            // 种类: uses typeList, with the key "model" rather than "type".
            case 3:// 种类
                stringList = new ArrayList<String>();
                for (Attr a : typeList) {
                    stringList.add(a.getAttr_value());
                }
                stringList.add(0, "全部");
                popAdapter = new PopAdapter(getActivity(), stringList, 0, "model");
                typeGv.setAdapter(popAdapter);
                popAdapter.notifyDataSetChanged();

                if (popWindow == null) {
                    popWindow = new PopWindow(getActivity());
                    popWindow.showWindow(typeView, typeLl, rg, "classification");
                } else {
                    popWindow.showWindow(typeView, typeLl, rg, "classification");
                }
                break;

        }
    }

    // 接收其他Activity所发广播的接受通道
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Fires when a pop-up choice is broadcast. It reads the filter kind and the chosen index
        // for every kind from preferences, where a missing value gives "" or 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = PreferenceUtils.getPrefString(getActivity(), "type", "");
            int flavor = PreferenceUtils.getPrefInt(getActivity(), "flavor", 0);
            int production = PreferenceUtils.getPrefInt(getActivity(), "production", 0);
            int price = PreferenceUtils.getPrefInt(getActivity(), "price", 0);
            int model = PreferenceUtils.getPrefInt(getActivity(), "model", 0);

            Intent it = new Intent(getActivity(), ProductsMainActivity.class);
            // The same menu-position-to-category-id table as the menu click listener: positions 0
            // to 5 give 1, 4, 5, 7, 12, 17. For example, selectid 3 sends cat_id 7. Any other
            // position leaves -1.
            int catid = -1;
            if (selectid == 0) {
                catid = 1;
            } else if (selectid == 1) {
                catid = 4;
            } else if (selectid == 2) {
                catid = 5;
            } else if (selectid == 3) {
                catid = 7;
            } else if (selectid == 4) {
                catid = 12;
            } else if (selectid == 5) {
                catid = 17;
            }
            it.putExtra("cat_id", catid);
            // Requires categoryList to contain selectid, so it must be loaded before any pop-up
            // choice arrives.
            it.putExtra("title", categoryList.get(selectid).getCat_name());
            it.putExtra("classification", type);
            // Only the index for the kind that was picked is sent. If type matches none of the
            // four keys, for example the default "", the intent carries no "position" extra.
            if (type.equals("production")) {
                it.putExtra("position", production);
            } else if (type.equals("flavor")) {
                it.putExtra("position", flavor);
            } else if (type.equals("price")) {
                it.putExtra("position", price);
            } else if (type.equals("model")) {
                it.putExtra("position", model);
            }
            // Hands over the whole attribute response so the next screen does not need to fetch it
            // again.
            it.putExtra("response", rep.toString());
            startActivity(it);
        }
    };

    // 获取类别
    private void getCategory() {
        // 初始化左侧类别列表
        progress.show();
        // The request is queued from a worker thread. Looper.prepare() gives that thread a message
        // queue; the looper is quit once the request is queued, so Looper.loop() returns and the
        // thread ends (Volley answers on the main thread).
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A looper is needed on this worker thread because initCategory builds the request
                // while running here.
                Looper.prepare();
                initCategory();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    // 数据请求方法,获取类别
    private void initCategory() {
        String classificationCategoryUrl = "http://shop-api.example/appapi/GOODSAPI.php?action=get_category";
        Log.i("test", "classificationCategoryUrl==" + classificationCategoryUrl);
        // The request is added to the shared Volley queue, and its listeners run on the main
        // thread, so they can touch the views directly.
        JsonObjectRequest jor = new JsonObjectRequest(
                StringUtil.preUrl(classificationCategoryUrl), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject arg0) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // MsgList<Category> so that Gson can fill the data list with Category
                        // objects.
                        Type type = new TypeToken<MsgList<Category>>() {
                        }.getType();
                        Log.i("test", "classificationCategoryJSONObject==" + arg0);
                        MsgList<Category> msgList = gson.fromJson(arg0.toString(), type);

                        try {
                            // On a failed response none of the lists or adapters are set up, and
                            // only the progress dialog is dismissed.
                            if (msgList.isSuccess()) {
                                // Asks for the attributes of category id 1 at the start, matching
                                // position 0, which is selected by default.
                                getAttr(1);
                                categoryList = msgList.getData();
                                // Requires at least one category. Otherwise get(0) throws and
                                // control jumps to the catch below.
                                Log.i("test", "品牌=======" + categoryList.get(0).getBrand());
                                for (int i = 0; i < categoryList.size(); i++) {
                                    stringArray.add(categoryList.get(i).getCat_name());
                                }
                                // Position 0 starts selected, and the two drawables are the
                                // selected and unselected item backgrounds.
                                mAdapter = new MenuItemAdapter(getActivity(), 0, stringArray, R.drawable.selected_classification_item, R.drawable.selector_classification_item);
                                lv.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();

                                // The brand grid starts with the first category's brands, which
                                // keeps it in step with selectid being 0.
                                brandDetailList = categoryList.get(0).getBrand();
                                gAdapter = new BrandAdapter(brandDetailList, getActivity());
                                gv.setAdapter(gAdapter);
                                gAdapter.notifyDataSetChanged();

                                mAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // selectid is updated before the request so the brand grid
                                        // and the receiver use the new category.
                                        selectid = position;
                                        if (position == 0) {
                                            // The old buttons are cleared because initAttr adds
                                            // new ones to rg without removing any. A position
                                            // above 5 keeps the old buttons and sends no attribute
                                            // request, but the brand grid below still changes.
                                            rg.removeAllViews();
                                            getAttr(1);
                                        } else if (position == 1) {
                                            rg.removeAllViews();
                                            getAttr(4);
                                        } else if (position == 2) {
                                            rg.removeAllViews();
                                            getAttr(5);
                                        } else if (position == 3) {
                                            rg.removeAllViews();
                                            getAttr(7);
                                        } else if (position == 4) {
                                            rg.removeAllViews();
                                            getAttr(12);
                                        } else if (position == 5) {
                                            rg.removeAllViews();
                                            getAttr(17);
                                        }
                                        brandDetailList = categoryList.get(position).getBrand();
                                        gAdapter = new BrandAdapter(brandDetailList, getActivity());
                                        gv.setAdapter(gAdapter);
                                        gAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // Reached after success or a failed response, so the dialog closes
                            // either way; the catch covers parse or index errors.
                            progress.dismiss();
                        } catch (Exception e) {
                            progress.dismiss();
                            toastUtil.showToast("暂无数据");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        Log.i("test", "" + arg0);
                        // The toast appears only for a non-null error, but the dialog is dismissed
                        // every time.
                        if (arg0 != null) {
                            toastUtil.showToast("热门搜索获取失败,请查看网络是否畅通！");
                        }
                        progress.dismiss();
                    }
                });
        // Tagging with the fragment lets every request it started be cancelled together with
        // RequestQueue.cancelAll(this).
        jor.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(jor);
    }

    // 获取属性
    private void getAttr(final int catId) {
        // Same pattern as getCategory(): a new looper thread is started for every attribute
        // request, and it ends once the request is queued.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                initAttr(catId);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    // 数据请求方法,获取属性
    private void initAttr(int catId) {
        // The category id goes into the query string, so each menu position asks for its own
        // attribute set.
        String classificationGoodAttrUrl = "http://shop-api.example/appapi/GOODSAPI.php?action=get_att&cat_id=" + catId;
        Log.i("test", "classificationGoodAttrUrl==" + classificationGoodAttrUrl);
        JsonObjectRequest jor = new JsonObjectRequest(
                StringUtil.preUrl(classificationGoodAttrUrl), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject arg0) {
                        Log.i("test", "classificationGoodAttrJSONObject==" + arg0);
                        Type attrType = new TypeToken<List<Attr>>() {
                        }.getType();
                        Type priceType = new TypeToken<List<Price>>() {
                        }.getType();
                        // Stored before the success check, so the receiver forwards the latest
                        // response even when it held no usable data.
                        rep = arg0;
                        try {
                            // success is read as a string, so only a case-insensitive "true"
                            // counts as success; any other value skips the whole block.
                            if (Boolean.valueOf(arg0.getString("success"))) {
                                if (arg0.has("data")) {
                                    JSONArray data = arg0.getJSONArray("data");
                                    // With one entry or none, no buttons are added; the group is
                                    // only made visible, and it keeps whatever children it already
                                    // has.
                                    if (data.length() > 1) {
                                        rg.setVisibility(View.VISIBLE);
                                        DisplayMetrics dm = new DisplayMetrics();
                                        // The full screen width is the space the buttons divide
                                        // among themselves.
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        // 品牌不作为按钮显示，不占宽度
                                        int brandCount = 0;
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject obj = data.getJSONObject(i);
                                            if (obj.getString("attr_name").equals("品牌")) {
                                                brandCount += 1;
                                            }
                                        }
                                        if (brandCount > 0) {
                                            // Buttons share the screen width equally. A "品牌" entry
                                            // gets no button, so one slot is dropped, e.g. 1080 px
                                            // with 4 entries including 品牌 gives 1080 / 3 = 360 px
                                            // each. brandCount counts every 品牌 entry, but only one slot
                                            // is subtracted. Because data.length() > 1, the
                                            // divisor is at least 1.
                                            width = dm.widthPixels / (data.length() - 1);
                                        } else {
                                            width = dm.widthPixels / data.length();
                                        }
                                        for (int i = 0; i < data.length(); i++) {
                                            // A fresh RadioButton is inflated for every entry,
                                            // including 品牌 entries, which are then dropped.
                                            RadioButton radio = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.layout_rb, null);
                                            // Only entry 0 is pre-checked. If entry 0 is 品牌, that
                                            // button is dropped by the continue below, so no added
                                            // button starts checked.
                                            if (i == 0) {
                                                radio.setChecked(true);
                                            }
                                            JSONObject obj = data.getJSONObject(i);
                                            if (obj.getString("attr_name").equals("品牌")) {
                                                continue;
                                            } else {
                                                if (obj.getString("attr_name").equals("产地")) {
                                                    // The "attr" field is read as a JSON string and
                                                    // parsed into the list that onClick case 0 turns
                                                    // into labels.
                                                    productionList = gson.fromJson(obj.getString("attr"), attrType);
                                                    // This id is the link to onClick: 0 产地, 1 香型, 2 价格,
                                                    // 3 种类.
                                                    radio.setId(0);
                                                } else if (obj.getString("attr_name").equals("香型")) {
                                                    flavorList = gson.fromJson(obj.getString("attr"), attrType);
                                                    radio.setId(1);
                                                } else if (obj.getString("attr_name").equals("价格")) {
                                                    priceList = gson.fromJson(obj.getString("attr"), priceType);
                                                    radio.setId(2);
                                                } else if (obj.getString("attr_name").equals("种类")) {
                                                    typeList = gson.fromJson(obj.getString("attr"), attrType);
                                                    radio.setId(3);
                                                }
                                                // A name outside the four known ones still gets a
                                                // button with its text, but no list is stored for
                                                // it.
                                                radio.setText(obj.getString("attr_name"));
                                                radio.setOnClickListener(ClassificationFragment.this);
                                                // Every button gets the same computed width. For
                                                // example, 1080 px with 4 entries and no 品牌 gives
                                                // 270 px each.
                                                rg.addView(radio, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            }
                                        }
                                    } else {
                                        rg.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

                    // Attribute requests show no progress dialog, so a failure shows only the
                    // toast.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (arg0 != null) {
                            toastUtil.showToast("商品查询获取失败,请查看网络是否畅通！");
                        }
                    }
                });
        jor.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(jor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, which sets the shared title bar to "分类" each time this page
        // comes back.
        TitleBarStyle.setStyle(getActivity(), View.GONE, "分类", null);
        rootView.findViewById(R.id.titlebar_rl).setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView. It uses getActivity(), so the
        // fragment must still be attached here.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
