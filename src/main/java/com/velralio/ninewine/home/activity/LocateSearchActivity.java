/*
 * Lets the user type a place name and shows matching place suggestions from the location-search
 * library, limited to one region. Each text change, and the confirm button, calls suggestion,
 * whose success callback posts the result to handler; handler then calls showAutoComplet, which
 * fills or refreshes the list through SuggestionAdapter. Picking a row broadcasts that row's title
 * under the action "LocateSearchActivity", limited to this app's package, and closes the screen.
 * MyDriverActivity registers for that action and fills its address field from it.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LocateSearchActivity extends Activity implements View.OnClickListener {
	private EditText et;
	private TextView tv;
	private ImageView iv;
	private ListView lv;
	/**
	 * This message code is used only between the search callback and handler, so it only has to
	 * differ from the other what codes this handler receives.
	 */
	private static final int MSG_SUGGESTION = 100000;
	private SuggestionAdapter suggestionAdapter;
	/**
	 * Item clicks read from this list, and it is always reassigned to the same list object that
	 * the adapter is given, so a ListView position points to the same entry in both.
	 */
	private List<SuggestionData> list = new ArrayList<SuggestionData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题样式一定要在setContentView前.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_locate_search);
		initViews();
		setOnClicks();

	}

	public void title_right(View v) {
		
	}

	private void initViews() {
		iv = (ImageView) findViewById(R.id.locate_search_back_iv);
		et = (EditText) findViewById(R.id.locate_search_et);
		tv = (TextView) findViewById(R.id.locate_search_ok_tv);
		lv = (ListView) findViewById(R.id.locate_search_lv);
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A new search starts on every keystroke and no earlier request is cancelled, so
				// the list shows whichever response is handled last.
				suggestion(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		et.addTextChangedListener(tw);
	}

	private void setOnClicks() {
		iv.setOnClickListener(this);
		tv.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The action string is also the filter that MyDriverActivity registers, and
				// setPackage limits delivery to receivers inside this app.
				Intent it = new Intent("LocateSearchActivity");
				it.setPackage(getPackageName());
				// Only the suggestion title is sent; its address line is left out.
				it.putExtra("address", list.get(position).title);
				sendBroadcast(it);
				LocateSearchActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locate_search_back_iv:
			LocateSearchActivity.this.finish();
			break;
		case R.id.locate_search_ok_tv:
			suggestion(et.getText().toString());
			break;
		default:
			break;
		}
	}
	//显示自动完成提示结果
	protected void showAutoComplet(SuggestionResultObject msg) {
		// An empty result hides the list but leaves list and the adapter holding the previous
		// data.
		if (msg.data.size() == 0) {
			lv.setVisibility(View.GONE);
		}else {
			// 展示补完提示
			if(suggestionAdapter ==null){
				suggestionAdapter = new SuggestionAdapter(msg.data);
				list = msg.data;
				lv.setAdapter(suggestionAdapter);
			}else{
				suggestionAdapter.setDatas(msg.data);
				list = msg.data;
				suggestionAdapter.notifyDataSetChanged();
			}
			lv.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 根据关键字自动补全
	 */
	protected void suggestion(String key) {
		// Blank or whitespace-only input hides the list and skips the network request entirely.
		if (key.trim().length() == 0) {
			lv.setVisibility(View.GONE);
		}else {
			TencentSearch tencentSearch = new TencentSearch(this);
			SuggestionParam suggestionParam = new SuggestionParam().keyword(key).region("福建");
			tencentSearch.suggestion(suggestionParam,new HttpResponseListener() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
					// The field is read again here, so a response that arrives after the user
					// cleared the text does not reopen the list.
					if (null != arg2 && et.getText().toString().trim().length()!=0) {
						Message msg = new Message();
						msg.what = MSG_SUGGESTION;
						msg.obj = arg2;
						handler.sendMessage(msg);
					}else {
						lv.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
		}
	}
	
	/**
	 * Adapter over the suggestion results; setDatas stores a reference to the given list rather
	 * than a copy.
	 */
	class SuggestionAdapter extends BaseAdapter{
		List<SuggestionData> mSuggestionDatas;
		
		public SuggestionAdapter(List<SuggestionData> mSuggestionDatas) {
			setDatas(mSuggestionDatas);
		}
		
		public void setDatas(List<SuggestionData> tmp){
			mSuggestionDatas = tmp;
		}
		@Override
		public int getCount() {
			return mSuggestionDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return mSuggestionDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder= null;
			// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only when
			// a row is first inflated.
			if (view==null) {
				view = View.inflate(LocateSearchActivity.this, R.layout.item_locate,null);
				viewHolder = new ViewHolder();
				viewHolder.title_tv = (TextView) view.findViewById(R.id.item_locate_title_tv);
				viewHolder.address_tv = (TextView) view.findViewById(R.id.item_locate_address_tv);
				view.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title_tv.setText(mSuggestionDatas.get(position).title);
			viewHolder.address_tv.setText(mSuggestionDatas.get(position).address);
			return view;
		}
		
		private class ViewHolder{
			TextView title_tv,address_tv;
		}
		
	}
	
	/**
	 * This is built as a field initializer, so it binds to the looper of the thread that
	 * constructs the activity, the main thread, and showAutoComplet therefore runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUGGESTION: //根据关键字自动补全回调
				showAutoComplet((SuggestionResultObject) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
}
