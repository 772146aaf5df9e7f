/*
 * Lists the goods of one category and lets the user narrow them by brand, origin, flavor, price or
 * type. The screen is entered either with a category id (with or without pre-fetched attribute
 * JSON and a selected position) or with a Brand object. Attribute data becomes a row of radio
 * buttons; each button opens a pop window whose grid shows that attribute's values. A
 * "PopWindow_product" broadcast makes the receiver read the chosen indexes from preferences and
 * call getGoods(1), which builds a search URL and reloads the list through the MVC helper. A
 * "ProductsDetailActivity" broadcast closes the screen.
 */
package com.velralio.ninewine.products.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.Price;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.products.adapter.PopAdapter;
import com.velralio.ninewine.products.adapter.ProductsAdapter;
import com.velralio.ninewine.util.DataSource;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.PopWindow;
import com.velralio.ninewine.view.TitleBarStyle;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.OnStateChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品主页
 * 
 */
public class ProductsMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Zero means no "cat_id" extra arrived; onCreate then takes the id from the Brand extra
	 * instead.
	 */
	private int catId;// 商品分类ID

	/**
	 * JSON text from the "response" extra, parsed only when a classification was passed in.
	 */
	private String rep;// String 原始数据
	/**
	 * Kept equal to the adapter's data by the state listener in getGoods, so item clicks index the
	 * same rows the list shows.
	 */
	private List<Good> list = new ArrayList<Good>();// 要显示的集合
	/**
	 * The five attribute lists are filled by initRb and each gets a "全部" entry at index 0, so a
	 * selected index of 0 means the unfiltered choice.
	 */
	private List<Attr> flavorList = new ArrayList<Attr>();// 香型集合
	private List<Attr> productionList = new ArrayList<Attr>();// 产地集合
	private List<Brand> brandList = new ArrayList<Brand>();// 品牌集合
	private List<Price> priceList = new ArrayList<Price>();// 价格区间集合
	private List<Attr> modelList = new ArrayList<Attr>();// 酒种集合
	/**
	 * Rebuilt on every button click from the matching attribute list.
	 */
	private List<String> stringList = new ArrayList<String>();// 弹出窗集合
	private ListView lv;

	private ProductsAdapter pAdapter;
	private PopAdapter popAdapter;
	/**
	 * Pixel width given to each radio button, set by initRb.
	 */
	private int width;

	private RadioGroup rg;

	private String title;// 上个界面传来的标题
	private Brand brand;// 品牌页传来的参数

	/**
	 * One inflated layout_pop per attribute, kept and reused each time its button is tapped.
	 */
	private View flavorView, productionView, brandView, priceView, modelView;
	private LinearLayout flavorLl, productionLl, brandLl, priceLl, modelLl;
	private GridView flavorGv, productionGv, brandGv, priceGv, modelGv;
	private ToastUtil toastUtil;

	/**
	 * Index into the list named by classification; read only in the classification branch of
	 * getGoods(0).
	 */
	private int selectid;
	/**
	 * Starts empty but onCreate may set it to null when the extra is absent, so getGoods checks
	 * for both.
	 */
	private String classification = "";
	private Gson gson = new Gson();
	private ImageView topIv;
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;

	public void title_right(View v) { }

	/**
	 * The custom title feature is requested before setContentView, as Android requires. initViews
	 * must run before initRb, since initRb adds buttons to rg.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_products_main);
		toastUtil = new ToastUtil(this);

		title = getIntent().getStringExtra("title");
		// Expects a non-null "title" extra; a 10-character title becomes its first 8 characters
		// plus "...".
		if (title.length() > 8) {
			title = title.substring(0, 8) + "...";
		}

		TitleBarStyle.setStyle(this, View.VISIBLE, title,
				null);

		initViews();
		setOnClicks();
		catId = getIntent().getIntExtra("cat_id", 0);
		Log.i("test", "catId="+catId);
		if (catId != 0) {// 分类进入,根据商品ID展现
			classification = getIntent().getStringExtra("classification");
			Log.i("test", "classification="+classification);
			// No classification means no pre-fetched data, so the attributes are fetched from the
			// server instead.
			if (classification == null || classification.equals("")||classification.length()==0) {
				getAttr();// 如果空，去执行网络访问
			} else {
				// 否则，去获取传过来的值
				rep = getIntent().getStringExtra("response");
				Log.i("test", "rb=="+rep);
				JSONObject response= null;
				try {
					// If the text does not parse, response stays null and the exception inside
					// initRb's try block is caught, so no buttons are added.
					response = new JSONObject(rep);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				initRb(response);
			}
			// Read after initRb has filled the lists in this branch, so getGoods(0) can index them
			// with it.
			selectid = getIntent().getIntExtra("position", 0);
			Log.i("test", "selectid="+selectid);
		} else {// 品牌进入，直接赋值品牌与对应ID，并去获取属性
			// Brand entry: catId comes from the brand's string cat_id via Integer.valueOf.
			brand = (Brand) getIntent().getSerializableExtra("brand");
			catId = Integer.valueOf(brand.getCat_id());
			getAttr();

		}
		// Runs while a getAttr request may still be pending; this is possible because the URL
		// needs the attribute lists only in the classification branch, where initRb has already
		// run.
		getGoods(0);

		
		// Both receivers are unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("PopWindow_product");
		this.registerReceiver(broadcastReceiver, intentFilter);
		
		IntentFilter intentFilter2 = new IntentFilter("ProductsDetailActivity");
		this.registerReceiver(broadcastReceiver2, intentFilter2);

	}
	
	 /**
	  * Copies the five pop selection indexes (default 0) into fields before getGoods(1) runs,
	  * because getGoods resets the stored values to 0 at its end.
	  */
	 BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			flavor=PreferenceUtils.getPrefInt(getApplicationContext(), "flavor", 0);
			production=PreferenceUtils.getPrefInt(getApplicationContext(), "production", 0);
			brandInt=PreferenceUtils.getPrefInt(getApplicationContext(), "brand", 0);
			price=PreferenceUtils.getPrefInt(getApplicationContext(), "price", 0);
			model=PreferenceUtils.getPrefInt(getApplicationContext(), "model", 0);
			Log.i("test", "cposition=="+flavor+"--"+production+"--"+brandInt+"--"+price+"--"+model);
			getGoods(1);
		}
	};
	
	
	 /**
	  * Closes this list screen on the broadcast.
	  */
	 BroadcastReceiver broadcastReceiver2=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		
		/**
		 * Replaced by each getGoods call, so every filter change loads from a new URL.
		 */
		private DataSource<Good> dataSource;
		private MVCHelper<List<Good>> listViewHelper;
		private SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
		this.unregisterReceiver(broadcastReceiver2);
		// The state listener and adapter are dropped with the helper.
		listViewHelper.destory();
		// Cancels pending requests tagged with this activity, which includes the attribute request
		// from initAttr.
		VolleyUtil.getQueue(this).cancelAll(this);
	}

	private void initViews() {
		rg = (RadioGroup) findViewById(R.id.product_main_rg);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flavorView = inflater.inflate(R.layout.layout_pop, null);
		flavorLl = (LinearLayout) flavorView.findViewById(R.id.pop_ll);
		flavorGv = (GridView) flavorView.findViewById(R.id.pop_gv);
		// 初始化产地PopWindow
		productionView = inflater.inflate(R.layout.layout_pop, null);
		productionLl = (LinearLayout) productionView.findViewById(R.id.pop_ll);
		productionGv = (GridView) productionView.findViewById(R.id.pop_gv);

		brandView = inflater.inflate(R.layout.layout_pop, null);
		brandLl = (LinearLayout) brandView.findViewById(R.id.pop_ll);
		brandGv = (GridView) brandView.findViewById(R.id.pop_gv);

		priceView = inflater.inflate(R.layout.layout_pop, null);
		priceLl = (LinearLayout) priceView.findViewById(R.id.pop_ll);
		priceGv = (GridView) priceView.findViewById(R.id.pop_gv);

		modelView = inflater.inflate(R.layout.layout_pop, null);
		modelLl = (LinearLayout) modelView.findViewById(R.id.pop_ll);
		modelGv = (GridView) modelView.findViewById(R.id.pop_gv);

		lv = (ListView) findViewById(R.id.product_main_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_main_swipeRefreshLayout);
		// The helper drives refresh and load-more for the list inside the swipe layout; its data
		// source and adapter are attached later in getGoods.
		listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(
				swipeRefreshLayout);
		pAdapter = new ProductsAdapter(this, "product");
		topIv = (ImageView) findViewById(R.id.product_main_top_iv);
	}

	private void setOnClicks() {
		topIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The top button only shows once a refresh has produced rows.
				lv.smoothScrollToPosition(0);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ProductsMainActivity.this,
						ProductsDetailActivity.class);
				intent.putExtra("type", "product");
				// Uses list, not the adapter, so list must already hold the current rows.
				intent.putExtra("goodid", list.get(position).getGoods_id());
				startActivity(intent);
			}
		});

	}

    /** 点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:// 产地pop
			stringList = new ArrayList<String>();
			for (Attr a : productionList) {
				stringList.add(a.getAttr_value());
			}
			popAdapter = new PopAdapter(this, stringList, 0, "production");
			productionGv.setAdapter(popAdapter);
			popAdapter.notifyDataSetChanged();
			// One PopWindow is created lazily and reused for all five attributes.
			if (popWindow == null) {
				popWindow = new PopWindow(this);
				popWindow.showWindow(productionView, productionLl,
						findViewById(R.id.product_main_rg), "product");
			} else {
				popWindow.showWindow(productionView, productionLl,
						findViewById(R.id.product_main_rg), "product");
			}
			break;
		case 1:// 香型
			stringList = new ArrayList<String>();
			for (Attr a : flavorList) {
				stringList.add(a.getAttr_value());
			}
			popAdapter = new PopAdapter(this, stringList, 0, "flavor");
			flavorGv.setAdapter(popAdapter);
			popAdapter.notifyDataSetChanged();
			if (popWindow == null) {
				popWindow = new PopWindow(this);
				popWindow.showWindow(flavorView, flavorLl,
						findViewById(R.id.product_main_rg), "product");
			} else {
				popWindow.showWindow(flavorView, flavorLl,
						findViewById(R.id.product_main_rg), "product");
			}
			break;
		case 2:// 品牌
			stringList = new ArrayList<String>();
			for (Brand b : brandList) {
				stringList.add(b.getBrand_name());
			}
			popAdapter = new PopAdapter(this, stringList, 0, "brand");
			brandGv.setAdapter(popAdapter);
			popAdapter.notifyDataSetChanged();
			if (popWindow == null) {
				popWindow = new PopWindow(this);
				popWindow.showWindow(brandView, brandLl,
						findViewById(R.id.product_main_rg), "product");
			} else {
				popWindow.showWindow(brandView, brandLl,
						findViewById(R.id.product_main_rg), "product");
			}
			break;
		case 3:// 价格
			stringList = new ArrayList<String>();
			for (Price p : priceList) {
				stringList.add(p.getPrice_name());
			}
			popAdapter = new PopAdapter(this, stringList, 0, "price");
			priceGv.setAdapter(popAdapter);
			popAdapter.notifyDataSetChanged();
			if (popWindow == null) {
				popWindow = new PopWindow(this);
				popWindow.showWindow(priceView, priceLl,
						findViewById(R.id.product_main_rg), "product");
			} else {
				popWindow.showWindow(priceView, priceLl,
						findViewById(R.id.product_main_rg), "product");
			}
			break;
		case 4:// 酒种
			stringList = new ArrayList<String>();
			for (Attr a : modelList) {
				stringList.add(a.getAttr_value());
			}
			popAdapter = new PopAdapter(this, stringList, 0, "model");
			modelGv.setAdapter(popAdapter);
			popAdapter.notifyDataSetChanged();
			if (popWindow == null) {
				popWindow = new PopWindow(this);
				popWindow.showWindow(modelView, modelLl,
						findViewById(R.id.product_main_rg), "product");
			} else {
				popWindow.showWindow(modelView, modelLl,
						findViewById(R.id.product_main_rg), "product");
			}
			break;
		}
	}

	/**
	 * A background thread prepares a Looper and queues the request. Because quitSafely is called
	 * before loop, loop returns at once and the thread ends once the request is queued.
	 */
	private void getAttr() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initAttr();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * The response must carry a "success" value whose text parses as true ("true" in any case) and
	 * a "data" array; otherwise nothing is built.
	 */
	private void initAttr() {
		String classificationGoodAttrUrl = "http://api.shop.example/appapi/GOODSAPI.php?action=get_att&cat_id="
				+ catId;
		Log.i("test", "classificationGoodAttrUrl=="+ classificationGoodAttrUrl);

		JsonObjectRequest goodAttr = new JsonObjectRequest(StringUtil.preUrl(classificationGoodAttrUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("test", "classificationGoodAttrJSONObject=="+ response);
						// Any parse error is swallowed, leaving the screen with no attribute
						// buttons.
						try {
							if (Boolean.valueOf(response.getString("success"))) {
								if(response.has("data")){
									initRb(response);
								}

							}
						} catch (Exception e) {
							

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil
									.showToast("商品查询获取失败,请查看网络是否畅通！");
						}

					}
				});
		// The tag lets onDestroy cancel this request.
		goodAttr.setTag(this);
		VolleyUtil.getQueue(this).add(goodAttr);

	}

	/**
	 * 设置RadioButton背景与数据
	 * 
	 * @param response
	 *            属性数据
	 */
	public void initRb(JSONObject response) {
		Type tAttr = new TypeToken<List<Attr>>() {
		}.getType();
		Type tBrand = new TypeToken<List<Brand>>() {
		}.getType();
		Type tPrice = new TypeToken<List<Price>>() {
		}.getType();
		
		
		try {
			JSONArray jsonArray = response.getJSONArray("data");
			// Buttons share the screen width equally, e.g. 1080 px across 4 groups gives 270 px
			// each, and one group takes the whole width. With no group, width keeps its previous value.
			if(jsonArray.length()>0){
				rg.setVisibility(View.VISIBLE);
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm); 
				width=dm.widthPixels / jsonArray.length();
			}else{
				rg.setVisibility(View.VISIBLE);
			}
			
			
			for (int i = 0; i < jsonArray.length(); i++) {
				RadioButton attrRb = (RadioButton) LayoutInflater.from(this)
						.inflate(R.layout.layout_rb, null);
				if (i == 0) {
					attrRb.setChecked(true);
				}
				JSONObject obj = jsonArray.getJSONObject(i);
				if(obj.getString("attr_name").equals("品牌")){
					brandList = gson.fromJson(obj.getString("attr"), tBrand);
					Log.i("test", "品牌="+brandList.size());
					attrRb.setId(2);
				}else if(obj.getString("attr_name").equals("产地")){
					productionList = gson.fromJson(obj.getString("attr"), tAttr);
					Log.i("test", "产地="+productionList.size());
					attrRb.setId(0);
				}else if(obj.getString("attr_name").equals("香型")){
					flavorList = gson.fromJson(obj.getString("attr"), tAttr);
					Log.i("test", "香型="+flavorList.size());
					attrRb.setId(1);
				}else if(obj.getString("attr_name").equals("价格")){
					priceList = gson.fromJson(obj.getString("attr"), tPrice);
					Log.i("test", "价格="+priceList.size());
					attrRb.setId(3);
				}else if(obj.getString("attr_name").equals("种类")){
					modelList = gson.fromJson(obj.getString("attr"), tAttr);
					Log.i("test", "种类="+modelList.size());
					attrRb.setId(4);
				}
				
				attrRb.setText(obj.getString("attr_name"));
				attrRb.setOnClickListener(this);
				// Each button takes the equal share computed above; the height wraps its text.
				rg.addView(attrRb, width, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

			// Inserted after all entries are parsed, so every list gains "全部" at index 0 and
			// server values shift up by one; a pop position of 2 then selects the second server
			// value.
			brandList.add(0, new Brand("", "", "全部", ""));
			productionList.add(0, new Attr("", "", "全部"));
			flavorList.add(0, new Attr("", "", "全部"));
			priceList.add(0, new Price("全部", 0, 0));
			modelList.add(0, new Attr("", "", "全部"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private PopWindow popWindow;

	/**
	 * t = 0 loads the list as first entered; t = 1 applies the filter chosen in a pop window. For
	 * example, with stored type "price" and price index 2, the URL carries priceList.get(2)'s min
	 * and max. If no branch matches, url stays empty.
	 */
	private void getGoods(int t) {
		Type type = new TypeToken<MsgList<Good>>() {
		}.getType();

		String url = "";

		if (t == 0) {// 未筛选
			if (brand == null) {// 分类进入
				if (classification == null||classification.equals("")||classification.length()==0)
					url = "http://api.shop.example/appapi/GOODSAPI.php?action=cat_goods&cat_id="
							+ catId;
				else {
					// Only these four classification values build a URL here; a brand
					// classification is not handled in this branch.
					if (classification.equals("production")) {
						url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
								+ catId
								+ "&bid=&min=&max=&filter_attr="
								+ productionList.get(selectid).getFilter_attr();
					} else if (classification.equals("flavor")) {

						url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
								+ catId
								+ "&bid=&min=&max=&filter_attr="
								+ flavorList.get(selectid).getFilter_attr();
					} else if (classification.equals("price")) {
						url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
								+ catId + "&bid=&min="
								+ priceList.get(selectid).getMin() + "&max="
								+ priceList.get(selectid).getMax()
								+ "&filter_attr=";
					} else if (classification.equals("model")) {
						url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
								+ catId
								+ "&bid=&min=&max=&filter_attr="
								+ modelList.get(selectid).getFilter_attr();
					}

				}

			} else {// 品牌进入
				// Brand entry ignores catId and uses the brand's own category and id.
				url = "http://api.shop.example/appapi/GOODSAPI.php?action=brand_goods&cat_id="
						+ brand.getCat_id() + "&brand_id=" + brand.getBid();
			}
		}

		if (t == 1) {// 已筛选
			String attrType = PreferenceUtils.getPrefString(this, "type", "");
			if (attrType.equals("flavor")) {
				url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
						+ catId
						+ "&bid=&min=&max=&filter_attr="
						+ flavorList.get(flavor).getFilter_attr();
			} else if (attrType.equals("production")) {
				url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
						+ catId
						+ "&bid=&min=&max=&filter_attr="
						+ productionList.get(production).getFilter_attr();
			} else if (attrType.equals("brand")) {
				url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
						+ catId
						+ "&bid="
						+ brandList.get(brandInt).getBid()
						+ "&min=&max=&filter_attr=";
			} else if (attrType.equals("price")) {
				url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
						+ catId
						+ "&bid=&min="
						+ priceList.get(price).getMin()
						+ "&max="
						+ priceList.get(price).getMax() + "&filter_attr=";
			} else if (attrType.equals("model")) {
				url = "http://api.shop.example/appapi/GOODSAPI.php?action=search_goods&cat_id="
						+ catId
						+ "&bid=&min=&max=&filter_attr="
						+ modelList.get(model).getFilter_attr();
			}

		}
		
		// A new data source per call, so the URL above takes effect on the next refresh.
		dataSource = new DataSource<Good>(this, type, url);
		listViewHelper.setDataSource(dataSource);
		if(t==0){
			// The adapter is attached only on the first load; filtered loads reuse it after
			// clearing its rows.
			listViewHelper.setAdapter(pAdapter);
		}else{
			pAdapter.notifyDataChanged(new ArrayList<Good>(), true);
		}
		// The listener is set again on each call, replacing the previous one.
		listViewHelper.refresh();
		listViewHelper.setOnStateChangeListener(new OnStateChangeListener<List<Good>>() {
			
			@Override
			public void onStartLoadMore(IDataAdapter<List<Good>> adapter) {
				list = pAdapter.getData();
			}
			
			@Override
			public void onEndLoadMore(IDataAdapter<List<Good>> adapter,
					List<Good> result) {
				list = pAdapter.getData();
			}
			
			@Override
			public void onStartRefresh(IDataAdapter<List<Good>> adapter) {
				list = pAdapter.getData();
			}
			
			@Override
			public void onEndRefresh(IDataAdapter<List<Good>> adapter,
					List<Good> result) {
				list = pAdapter.getData();
				// The scroll-to-top button is shown only when there are rows to scroll.
				if(list.size()>0){
					topIv.setVisibility(View.VISIBLE);
				}else{
					topIv.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Resets the stored selections after the receiver has copied them into fields.
		PreferenceUtils.setPrefInt(getApplicationContext(), "flavor", 0);
		PreferenceUtils.setPrefInt(getApplicationContext(), "production", 0);
		PreferenceUtils.setPrefInt(getApplicationContext(), "brand", 0);
		PreferenceUtils.setPrefInt(getApplicationContext(), "price", 0);
		PreferenceUtils.setPrefInt(getApplicationContext(), "model", 0);

	}

	/**
	 * Selection indexes copied from preferences by broadcastReceiver; getGoods(1) uses them as
	 * indexes into the attribute lists.
	 */
	private int flavor;
	private int production;
	private int brandInt;
	private int price;
	private int model;

}
