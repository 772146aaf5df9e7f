/*
 * Lets a user rate an order with stars and up to 100 characters of text, then submits it to the
 * shop's comment endpoint. onCreate reads the user id from preferences and the order id and list
 * position from the launching intent, then wires the views. A text watcher keeps a live character
 * count and trims input past the limit. The confirm button rejects empty text; otherwise it shows
 * a progress dialog and queues a Volley GET from a background thread. A successful reply
 * broadcasts the position back and closes the screen.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONObject;

public class EvaluationOrderActivity extends Activity implements View.OnClickListener {
		private String userid,orderid;
		private int position;

		private RatingBar starsRb;
		private EditText contentEt;
		private TextView sumTv;
		private Button okBtn;

		private ProgressDialog progress;
		private ToastUtil toastUtil;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_mine_order_evaluation);
			TitleBarStyle.setStyle(this, View.VISIBLE, "订单评价", null);
			userid = PreferenceUtils.getPrefString(this, "userId", "");
			orderid = getIntent().getStringExtra("order_id");
			// position defaults to 0 when the extra is absent, and it is only echoed back in the
			// success broadcast.
			position = getIntent().getIntExtra("position", 0);
			progress = new MyProgressDialog(this);
			toastUtil = new ToastUtil(this);
			initViews();
			setOnClicks();
		}

		public void title_right(View view) {

		}

		private void initViews() {
			starsRb = (RatingBar) findViewById(R.id.evaluation_comment_stars_rb);
			contentEt = (EditText) findViewById(R.id.evaluation_comment_content_et);
			contentEt.addTextChangedListener(textWatcher);
			sumTv = (TextView) findViewById(R.id.evaluation_comment_content_sum_tv);
			okBtn = (Button) findViewById(R.id.evaluation_comment_ok_btn);
		}

		private TextWatcher textWatcher = new TextWatcher() {
			private CharSequence temp;
			private int editStart, editEnd;
			// This limit is shared by the counter text and by the trimming in afterTextChanged.
			private final int charMaxNum = 100;

			@Override
			public void afterTextChanged(Editable s) {
				editStart = contentEt.getSelectionStart();
				editEnd = contentEt.getSelectionEnd();
				// temp holds the sequence handed to beforeTextChanged. When it is longer than
				// charMaxNum, the text from just before the cursor to the selection end is
				// deleted, and the cursor is put back at its old index.
				if (temp.length() > charMaxNum) {
					toastUtil.showToast("您输入的字数已经超过了限制！");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					contentEt.setText(s);
					contentEt.setSelection(tempSelection);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against the limit; for example, 37 typed characters
				// give "37/100".
				sumTv.setText(s.length() + "/" + charMaxNum);
			}

		};

		private void setOnClicks() {
			okBtn.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.evaluation_comment_ok_btn:
				// Only completely empty text is rejected. Text made only of spaces passes and is
				// submitted.
				if (contentEt.getText().toString().equals("")
						|| contentEt.getText().toString() == null
						|| contentEt.getText().toString().length() <= 0) {

					toastUtil.showToast("评价内容不能为空！");

				} else {
					postComments();
				}
				break;

			default:
				break;
			}
		}

		private void postComments() {
			progress.show();
			// The request is queued on a new thread that prepares its own Looper and quits it
			// right after queueing. Because of that, loop() returns at once and the thread ends.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					postContent();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		}


		private void postContent() {
			// The rating is cast to int, so 3.5 stars are sent as 3. Only the content is
			// URL-encoded; the ids are appended as they are.
			String orderCommentUrl = "http://shop.example/appapi/CARTAPI.php?action=pj&order_id="+orderid+"&user_id="+userid+"&fs="+((int)starsRb.getRating())+"&content="+URLEncoder.encode(contentEt.getText().toString());
			Log.i("test", "orderCommentUrl==" + orderCommentUrl);
			JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(orderCommentUrl), null,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Log.i("test", "verificationJSONObject==" + response);
							Type stringType = new TypeToken<Msg<String>>() {}.getType();
							Gson gson = new Gson();
							Msg<String> msgString = gson.fromJson(response.toString(),
									stringType);
							try {
								if (msgString.isSuccess()) {
									// On success, the broadcast with action
									// "EvaluationOrderActivity" carries the position and the
									// activity finishes. In both cases the server's message is
									// then shown and the dialog dismissed.
									Intent intent=new Intent("EvaluationOrderActivity");
									intent.putExtra("position",position);
									sendBroadcast(intent);
									finish();
								} 
								toastUtil.showToast(msgString.getMsg());
								progress.dismiss();
							} catch (Exception e) {
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							// Any error shows a fixed hint and dismisses the dialog so the screen
							// is usable again.
							if(error!=null)
								toastUtil.showToast("评价失败,请查看网络是否畅通！");
							progress.dismiss();
						}
					});
			request.setTag(this);
			VolleyUtil.getQueue(this).add(request);
		}


}
