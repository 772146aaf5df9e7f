/*
 * Shows a pull-to-refresh list of goods, with the source chosen from the "title", "cat_id" and
 * "bid" intent extras. onCreate reads the extras, initViews builds the swipe-refresh helper and an
 * adapter whose type string follows the title, and setOnClicks wires the scroll-to-top button and
 * item taps. getGoods builds the request URL and starts the first refresh. The list field mirrors
 * the adapter's data through a state listener, and item taps read goods ids from it to open the
 * detail screen with the same type string the adapter got.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.products.adapter.ProductsAdapter;
import com.velralio.ninewine.util.DataSource;
import com.velralio.ninewine.view.TitleBarStyle;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.OnStateChangeListener;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PromotionMainActivity extends Activity {
	
	
	/**
	 * Page title from the intent. It picks the adapter type, the detail type and the request URL,
	 * so every title comparison in this class must agree.
	 */
	private String title;
	
	private MVCHelper<List<Good>> listViewHelper;
	private DataSource<Good> dataSource;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView lv;
	private ImageView topIv;
	
	private String catid;
	private String bid;
	private ProductsAdapter pAdapter;
	/**
	 * Copy of the adapter's current rows, updated by the state listener. Item clicks index into
	 * it, so it has to match what the list view shows.
	 */
	private List<Good> list=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_products_main);
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		catid = getIntent().getStringExtra("cat_id");
		bid = getIntent().getStringExtra("bid");
		
		
		initViews();
		setOnClicks();
		getGoods(0);
	}
	
	public void title_right(View v){
	}
	
	private void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_main_swipeRefreshLayout);
		// The helper wraps the swipe layout and drives refresh and load-more. Its content view is
		// the ListView that the click handlers use.
		listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(swipeRefreshLayout);
		lv = (ListView) listViewHelper.getContentView();
		// Same three-way title mapping as the item click handler. Any title other than the two
		// listed gets the "product" type.
		if (title.equals("促销商品")) {
			pAdapter = new ProductsAdapter(this, "promotion");
		} else if (title.equals("积分商城")) {
			pAdapter = new ProductsAdapter(this, "integral");
		} else {
			pAdapter = new ProductsAdapter(this, "product");
		}
		topIv = (ImageView) findViewById(R.id.product_main_top_iv);
	}

	private void setOnClicks() {
		topIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps back to the first row. The button is only made visible once a refresh
				// returns rows.
				lv.smoothScrollToPosition(0);
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PromotionMainActivity.this, ProductsDetailActivity.class);
				if (title.equals("促销商品")) {
					intent.putExtra("type", "promotion");
				} else if (title.equals("积分商城")) {
					intent.putExtra("type", "integral");
				} else {
					intent.putExtra("type", "product");
				}
				// The position is used directly as a list index because this ListView has no
				// header view.
				intent.putExtra("goodid", list.get(position).getGoods_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Mode 0 attaches the adapter on first load. Any other mode keeps the attached adapter and
	 * clears its rows with an empty list before refreshing.
	 */
	private void getGoods(int mode) {
		Type type = new TypeToken<MsgList<Good>>() {}.getType();
		// The page title decides which goods list is requested
		String url;
		if (title.equals("促销商品")) {
			url = "http://shop.example/appapi/GOODSAPI.php?action=promote_list";
		} else if (title.equals("积分商城")) {
			url = "http://shop.example/appapi/GOODSAPI.php?action=jifen_list";
		} else if (title.equals("套餐推荐")) {
			url = "http://shop.example/appapi/GOODSAPI.php?action=tc_list";
		} else if (title.equals("婚庆喜酒") || title.equals("礼之用") || title.equals("聚会请酒") || title.equals("商务宴酒") || title.equals("好酒推荐")) {
			// These category titles request goods by the category id alone.
			url = "http://shop.example/appapi/GOODSAPI.php?action=goodstype&cat_id=" + catid;
		} else {
			// With no category id, the title itself is sent URL-encoded as a search keyword; this
			// is the path taken by SearchActivity, which passes only a title. Otherwise the brand
			// listing uses both cat_id and bid.
			if(catid == null || catid.equals("") || catid.length() == 0){
				url = "http://shop.example/appapi/GOODSAPI.php?action=search_list&title=" + URLEncoder.encode(title);
			}else{
				url = "http://shop.example/appapi/GOODSAPI.php?action=brand_goods&cat_id=" + catid + "&brand_id=" + bid;
			}
		}

		dataSource = new DataSource<Good>(this, type, url);
		listViewHelper.setDataSource(dataSource);
		if (mode == 0) {
			listViewHelper.setAdapter(pAdapter);
		} else {
			pAdapter.notifyDataChanged(new ArrayList<Good>(), true);
		}
		listViewHelper.refresh();

		listViewHelper.setOnStateChangeListener(new OnStateChangeListener<List<Good>>() {
			@Override
			public void onStartLoadMore(IDataAdapter<List<Good>> adapter) {
				// Each callback re-reads the adapter's data, so the list field follows both
				// refresh and load-more results.
				list = pAdapter.getData();
			}
			@Override
			public void onEndLoadMore(IDataAdapter<List<Good>> adapter, List<Good> result) {
				list = pAdapter.getData();
			}
			@Override
			public void onStartRefresh(IDataAdapter<List<Good>> adapter) {
				list = pAdapter.getData();
			}
			@Override
			public void onEndRefresh(IDataAdapter<List<Good>> adapter, List<Good> result) {
				list = pAdapter.getData();
				// An empty result hides the top button, for example after a search with no
				// matches.
				if(list.size()>0){
					topIv.setVisibility(View.VISIBLE);
				}else{
					topIv.setVisibility(View.GONE);
				}
			}
		});
	}
}
