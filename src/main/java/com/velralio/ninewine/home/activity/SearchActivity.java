/*
 * Lets the user search goods by typing a keyword or by tapping a hot keyword or a past search;
 * each path opens PromotionMainActivity with the keyword as its title. Hot keywords are fetched
 * once through a Volley request and shown in a horizontal list inside the history list's header.
 * The history is a comma-separated string kept in preferences under "history". It is reloaded into
 * historyList on every onResume and cleared by the footer button. The typed and hot-keyword paths
 * both add a keyword to the front of the history only when it is not already present, keeping at
 * most five entries.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.home.adapter.SearchAdapter;
import com.velralio.ninewine.home.adapter.SearchHistoryAdapter;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.HorizontalListView;
import com.velralio.ninewine.view.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends Activity implements OnClickListener {

	private ImageView back;
	private EditText contentEt;
	private TextView searchTv;
	private ListView historyLv;
	private View headerView, footerView;
	private ProgressDialog progress;
	private HorizontalListView hotHlv;
	private SearchAdapter sHotAdapter;
	private SearchHistoryAdapter sHistoryAdapter;
	private Button empty;
	private ToastUtil toastUtil;

	/**
	 * Hot keywords, replaced by the server list on a successful response and indexed by hot-item
	 * clicks.
	 */
	private List<String> hotList = new ArrayList<String>();
	private List<String> historyList = new ArrayList<String>();
	/**
	 * In-memory copy of the stored history string, most recent first, loaded in onResume.
	 */
	private String history = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);
		
		initViews();
		setOnClicks();
		
		getHotSearch();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.search_back_img);
		contentEt = (EditText) findViewById(R.id.search_content_et);
		searchTv = (TextView) findViewById(R.id.search_ok_tv);
		historyLv = (ListView) findViewById(R.id.search_history_lv);
		headerView = getLayoutInflater().inflate(R.layout.search_header, null);
		footerView = getLayoutInflater().inflate(R.layout.search_footer, null);
		// The header is added as non-selectable, so it takes position 0 in the history list and
		// history entries start at position 1.
		historyLv.addHeaderView(headerView, null, false);
		historyLv.addFooterView(footerView);
		hotHlv = (HorizontalListView) headerView.findViewById(R.id.search_header_hlv);
		empty = (Button) footerView.findViewById(R.id.search_footer_btn);
	}

	private void setOnClicks() {
		back.setOnClickListener(this);
		searchTv.setOnClickListener(this);
		empty.setOnClickListener(this);

		hotHlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Counts how many existing history entries equal the tapped keyword. j stays 0
				// only for a keyword not yet in the history.
				String[] his = history.split(",");
				int j = 0;
				for(int i = 0;i<his.length;i++){
					if(hotList.get(position).equals(his[i])){
						j = j + 1;
					}
				}
				// Prepend new keywords and keep at most five in the history
				if(j == 0){
					history = hotList.get(position) + "," + history;
					his = history.split(",");
					// Prepending to an empty history leaves a trailing comma such as "kw,", but
					// String.split drops trailing empty strings, so it counts as one entry. With
					// "a,b,c,d,e" stored, tapping "f" gives six parts. The loop then builds
					// ",f,a,b,c,d", and substring(1) cuts the leading comma before "f,a,b,c,d" is
					// saved.
					if(his.length>5){
						history = "";
						for(int i = 0;i<5;i++){
							history = history + "," + his[i];
						}
						PreferenceUtils.setPrefString(SearchActivity.this, "history", history.substring(1,history.length()));
					}else{
						PreferenceUtils.setPrefString(SearchActivity.this, "history", history);
					}
				}
				Intent intent = new Intent(SearchActivity.this, PromotionMainActivity.class);
				intent.putExtra("title", hotList.get(position));
				startActivity(intent);
			}
		});

		historyLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchActivity.this, PromotionMainActivity.class);
				// Subtracts one for the header row to map the list position onto historyList.
				intent.putExtra("title", historyList.get(position - 1));
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_img:
			SearchActivity.this.finish();
			break;
		case R.id.search_ok_tv:
			// An empty edit text shows a toast instead of opening the results screen.
			if(contentEt.getText().equals("") || contentEt.getText() == null || contentEt.getText().length() <= 0){
				toastUtil.showToast("搜索内容不能为空");
			}else{
				// Same duplicate check and five-entry trimming as the hot keyword handler, applied
				// to the typed text.
				String[] his = history.split(",");
				int j = 0;
				for(int i = 0;i<his.length;i++){
					if(contentEt.getText().toString().equals(his[i])){
						j = j + 1;
					}
				}
				if(j == 0){
					history = contentEt.getText().toString() + "," + history;
					his = history.split(",");
					if(his.length>5){
						history = "";
						for(int i = 0;i<5;i++){
							history = history + "," + his[i];
						}
						PreferenceUtils.setPrefString(SearchActivity.this, "history", history.substring(1,history.length()));
					}else{
						PreferenceUtils.setPrefString(SearchActivity.this, "history", history);
					}
				}
				Intent intent = new Intent(SearchActivity.this, PromotionMainActivity.class);
				intent.putExtra("title", contentEt.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.search_footer_btn:
			// Clears the stored string, the in-memory copy and the displayed list together, so the
			// next search starts a fresh history.
			PreferenceUtils.setPrefString(SearchActivity.this, "history", "");
			history = "";
			historyList.removeAll(historyList);
			sHistoryAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void getHotSearch() {
		// The dialog is dismissed on every response and error path inside initDatas.
		progress.show();
		// Looper.prepare must come before the request is built on this thread; the looper is quit
		// once the request is queued, so Looper.loop returns and the thread ends.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initDatas() {
		String url = "http://shop.example/appapi/GOODSAPI.php?action=search_keyword";
		Log.i("test", "homeSearchHotUrl==" + url);
		// Gson parses the response into a MsgList of strings. On success its data replaces hotList
		// and a new adapter is set on the horizontal list. An exception while handling the
		// response, or a non-null Volley error, dismisses the dialog and shows the network-failure
		// toast.
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<MsgList<String>>() {
						}.getType();
						Log.i("test", "homeSearchHotJSONObject==" + response);
						Gson gson = new Gson();
						MsgList<String> msgList = gson.fromJson(response.toString(), type);
						try {
							if (msgList.isSuccess()) {
								hotList = msgList.getData();
								sHotAdapter = new SearchAdapter(SearchActivity.this,hotList);
								hotHlv.setAdapter(sHotAdapter);
								sHotAdapter.notifyDataSetChanged();
							}
							progress.dismiss();
						} catch (Exception e) {
							progress.dismiss();
							toastUtil.showToast("热门搜索获取失败,请查看网络是否畅通！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error!=null){
							toastUtil.showToast("热门搜索获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// Tagging the request with the activity lets onDestroy cancel it by the same tag.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so keywords saved by a search show up when the user comes back
		// from the results screen.
		history = PreferenceUtils.getPrefString(this, "history", "");
		historyList = new ArrayList<String>();
		// An empty stored string is skipped, since splitting "" would yield one empty entry.
		if(!history.equals("")){
			String[] his = history.split(",");
			Log.i("test", his.length + "--" + history + "--");
			for(int i = 0;i<his.length;i++){
				Log.i("test", i + "--" + his[i]);
				historyList.add(his[i]);
			}
		}
		sHistoryAdapter = new SearchHistoryAdapter(SearchActivity.this, historyList);
		historyLv.setAdapter(sHistoryAdapter);
		sHistoryAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this activity, so no response callback runs against
		// the destroyed views.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
