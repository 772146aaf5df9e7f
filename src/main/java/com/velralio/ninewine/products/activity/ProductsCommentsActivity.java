/*
 * Shows one product's comments in a pull-to-refresh list. onCreate reads the "good_id" extra, then
 * initViews creates the swipe helper, adapter and back-to-top image that getDatas needs, so that
 * order must hold. getDatas points a DataSource at that product's comment-list URL, hands it to
 * the MVCSwipeRefreshHelper that fills CommentsAdapter, and starts a refresh. A state listener
 * copies the adapter's data into list and, after each refresh, shows the back-to-top image only
 * when there is at least one comment.
 */
package com.velralio.ninewine.products.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.GoodComments;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.products.adapter.CommentsAdapter;
import com.velralio.ninewine.util.DataSource;
import com.velralio.ninewine.view.TitleBarStyle;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.OnStateChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductsCommentsActivity extends Activity {
	
	private ListView lv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MVCHelper<List<GoodComments>> listViewHelper;
	private CommentsAdapter cAdapter;
	private DataSource<GoodComments> dataSource;
	private String goodid;
	private ImageView topIv;
	/**
	 * Starts empty and is swapped for the adapter's current data at each load start and end, so it
	 * follows cAdapter rather than holding data of its own.
	 */
	private List<GoodComments> list = new ArrayList<GoodComments>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_product_comments);
		TitleBarStyle.setStyle(this, View.VISIBLE, "商品评价", null);
		// If the intent has no such extra, goodid is null and string concatenation in getDatas
		// puts the text "null" into the URL.
		goodid = getIntent().getStringExtra("good_id");
		initViews();
		getDatas(0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listViewHelper is only assigned in initViews, so this relies on onCreate having reached
		// that call.
		listViewHelper.destory();
	}
	private void initViews() {
		lv = (ListView) findViewById(R.id.product_comments_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_comments_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<GoodComments>>(swipeRefreshLayout);
		cAdapter = new CommentsAdapter(this);
		topIv = (ImageView) findViewById(R.id.product_comments_top_iv);
		topIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.smoothScrollToPositionFromTop(0, 0);//返回顶部
			}
		});
	}
	/**
	 * title中右边按钮的点击事件
	 * @param view
	 */
	public void title_right(View view){
		
	}
	
	/**
	 * 获取全部评论数据
	 */
	private void getDatas(int count){
		// The anonymous TypeToken subclass keeps the full generic type MsgList<GoodComments>,
		// which a plain class literal would lose.
		Type type = new TypeToken<MsgList<GoodComments>>(){}.getType();
		String url = "http://shop.example/appapi/CARTAPI.php?action=comment_list&goods_id=" + goodid;
		dataSource = new DataSource<GoodComments>(this, type, url);
		listViewHelper.setDataSource(dataSource);
		// With count 0 the adapter is attached to the helper; any other count reuses the attached
		// adapter and first hands it an empty list.
		if(count==0){//第一次进入
			listViewHelper.setAdapter(cAdapter);
		}else{
			cAdapter.notifyDataChanged(new ArrayList<GoodComments>(), true);//强制刷新数据
		}
		listViewHelper.refresh();
		listViewHelper.setOnStateChangeListener(new OnStateChangeListener<List<GoodComments>>() {
			@Override
			public void onStartLoadMore(IDataAdapter<List<GoodComments>> adapter) {
				list = cAdapter.getData();
			}
			@Override
			public void onEndLoadMore(
					IDataAdapter<List<GoodComments>> adapter,
					List<GoodComments> result) {
				list = cAdapter.getData();
			}
			@Override
			public void onStartRefresh(IDataAdapter<List<GoodComments>> adapter) {
				list = cAdapter.getData();
			}
			@Override
			public void onEndRefresh(IDataAdapter<List<GoodComments>> adapter,
					List<GoodComments> result) {
				list = cAdapter.getData();
				// For example, a refresh that yields no comments leaves size 0, so the back-to-top
				// image is hidden.
				if(list.size()>0){
					topIv.setVisibility(View.VISIBLE);
				}else{
					topIv.setVisibility(View.GONE);
				}
			}
		});
	}
}
