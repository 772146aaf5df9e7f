/*
 * Collects a driver request: a phone number, a pickup address, a destination and a voice note
 * recorded to a fixed MP3 path. The address comes either from the result of ManualLocateActivity
 * or from a broadcast carrying an address extra, like the one LocateSearchActivity sends. Tapping
 * send checks the fields, then uploads the recording with AsyncHttpClient and, separately, submits
 * the text fields through a Volley request built on a worker thread; success of either one can
 * close the screen. The recording is deleted when the user leaves through the title back icon or
 * the back key, and after a successful upload.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.util.AudioRecorder2Mp3Util;
import com.velralio.ninewine.util.PhoneUtil;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我要代驾页面
 * 
 */
public class MyDriverActivity extends Activity implements View.OnClickListener {
	/**
	 * tel, address and destination are filled only when send is pressed and are read later by
	 * postDrive; userid is read once in onCreate.
	 */
	private String tel, address, destination,userid;
	private EditText telEt, destinationEt;
	private TextView addressTv;
	private LinearLayout soundPlayLl, soundRecordLl;
	private ToastUtil toastUtil;
	private MediaPlayer mediaPlayer;
	private PhoneUtil phoneUtil;
	private TextView soundRecordTv, soundPlayTv;
	private ImageView leftIv, soundRecordIv;
	private Button cancelBtn, sendBtn;
	private MyProgressDialog progress;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏的样式一定要在setContentView前.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home_mydriver);
		TitleBarStyle.setStyle(this, View.VISIBLE, "我要代驾", null);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);
		phoneUtil = new PhoneUtil(this);
		// When no userId is stored, an empty string is used and sent as it is.
		userid = PreferenceUtils.getPrefString(this, "userId", "");
		initViews();
		setOnClicks();
		IntentFilter intentFilter = new IntentFilter("LocateSearchActivity");
		// The receiver is registered on the application context rather than the activity, so
		// onDestroy has to unregister it through that same context.
		getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);

	}

	public void title_right(View v) {

	}

	private void initViews() {
		// This local variable hides the tel field; it only pre-fills the phone box with the stored
		// mobile number.
		String tel = PreferenceUtils.getPrefString(this, "mobile", "");
		leftIv = (ImageView) findViewById(R.id.titlebar_left_iv);
		telEt = (EditText) findViewById(R.id.home_mydriver_tel_et);
		addressTv = (TextView) findViewById(R.id.home_mydriver_address_tv);
		destinationEt = (EditText) findViewById(R.id.home_mydriver_destination_tv);
		soundRecordLl = (LinearLayout) findViewById(R.id.home_mydriver_sound_record_ll);
		soundPlayLl = (LinearLayout) findViewById(R.id.home_mydriver_sound_play_ll);
		soundRecordTv = (TextView) findViewById(R.id.home_mydriver_sound_record_tv);
		soundPlayTv = (TextView) findViewById(R.id.home_mydriver_sound_play_tv);
		soundRecordIv = (ImageView) findViewById(R.id.home_mydriver_sound_record_iv);
		cancelBtn = (Button) findViewById(R.id.home_mydriver_sound_cancel_btn);
		sendBtn = (Button) findViewById(R.id.home_mydriver_sound_send_btn);
		telEt.setText(tel);
		soundRecordTv.setText("开始录音");
		// state is already true at this point, because field initializers run before onCreate even
		// though they are declared further down.
		soundRecordIv.setSelected(state);
	}

	private void setOnClicks() {
		leftIv.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		soundRecordLl.setOnClickListener(this);
		soundPlayLl.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}
	/**
	 * Flips on each tap of the record row: true means idle and ready to record, false means
	 * recording.
	 */
	private Boolean state = true;// true可录，false录音中
	/**
	 * Becomes true after the first recording starts, so every later recording clears the old files
	 * with cleanFile(3) first.
	 */
	private boolean canClean = false;
	/**
	 * Created when a recording starts and closed and set to null when it ends, so a non-null value
	 * means a recording is in progress; onDestroy relies on this.
	 */
	private AudioRecorder2Mp3Util util = null;
	
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.titlebar_left_iv:
			// Leaving this way throws away any recording, so the next visit starts with no file.
			file = new File("/sdcard/NineWine.mp3");
			if (file.exists()) {
				file.delete();
			}
			finish();
			break;
		case R.id.home_mydriver_sound_record_ll: //录音
			if (state) {
				soundRecordTv.setText("完成录音");
				if (null == util) {
					util = new AudioRecorder2Mp3Util(null,
							"/sdcard/NineWine.raw", "/sdcard/NineWine.mp3");
				}
				if (canClean) {
					util.cleanFile(3);
				}

				toastUtil.showToast("请说话");
				util.startRecording();
				canClean = true;
			} else {
				soundRecordTv.setText("开始录音");
				util.stopRecordingAndConvertFile();
				// 删除录音的源文件
				util.cleanFile(1);
				util.close();
				util = null;
			}
			// Flips the mode after either branch, for example idle true becomes recording false,
			// and the icon's selected state follows it.
			state = state ? false : true;
			soundRecordIv.setSelected(state);
			break;
		case R.id.home_mydriver_sound_play_ll:// 播放录音
			File file_play = new File("/sdcard/NineWine.mp3");
			// A zero-length file counts as missing, so a recording that produced no data cannot be
			// played.
			if (file_play.exists() && file_play.length() > 0) {
				try {
					// Only one player is kept: the one from the previous playback is released
					// before a new one is made.
					if (null != mediaPlayer) {// 上次播放完的播放器
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource("/sdcard/NineWine.mp3");
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Preparation is asynchronous, so playback starts in onPrepared rather than
					// here.
					mediaPlayer.prepareAsync();
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mediaPlayer.start();
									toastUtil.showToast("开始播放");
									soundPlayTv.setText("播放中...");
									// The row stays disabled during playback so a second tap
									// cannot replace the player while it plays; onCompletion
									// enables it again.
									soundPlayLl.setEnabled(false);
								}
							});
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									soundPlayLl.setEnabled(true);
									soundPlayTv.setText("点击播放");
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toastUtil.showToast("文件不存在");
			}
			break;
		case R.id.home_mydriver_sound_cancel_btn:// 取消
			MyDriverActivity.this.finish();
			break;
		case R.id.home_mydriver_sound_send_btn:// 提交
			tel = telEt.getText().toString();
			address = addressTv.getText().toString();
			destination = destinationEt.getText().toString();
			// The checks run in order and stop at the first failure: empty phone, phone rejected
			// by judgePhoneNums (which returns here without a toast), empty address, empty
			// destination.
			if (null == tel || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else if (!phoneUtil.judgePhoneNums(tel)) {
				return;
			} else if (null == address || address.equals("")
					|| address.length() == 0) {
				toastUtil.showToast("位置不能为空！");
			} else if (null == destination || destination.equals("")
					|| destination.length() == 0) {
				toastUtil.showToast("目的地不能为空！");
			} else {
				// Both requests start together; only the Volley callbacks in postDrive dismiss the
				// dialog, and success of either the upload or the text request finishes the
				// activity.
				progress.show();
				postDriver();
				postMyDrive();
				
			}
			break;
		case R.id.home_mydriver_address_tv:
			it = new Intent(this, ManualLocateActivity.class);
			startActivityForResult(it, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address is taken only when the result code equals 100, so the called screen has to
		// return that code along with an address extra.
		if (resultCode == 100) {
			addressTv.setText(data.getStringExtra("address"));
		}
	}

	/*
	 * 上传录音文件
	 */
	private void postDriver() {
		String url = "http://api.example/appapi/USERAPI.php";
		RequestParams params = new RequestParams();
		params.add("action", "yydj");
		params.add("user_id", userid);
		file = new File("/sdcard/NineWine.mp3");
		try {
			// RequestParams.put throws FileNotFoundException when the file is missing; the
			// exception is only logged and the post below is still sent without the file.
			params.put("FileName", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A successful upload deletes the local recording and closes the screen, whatever
				// the text request returns.
				file.delete();
				MyDriverActivity.this.finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				toastUtil.showToast("录音上传失败,请查看网络是否畅通！");
			}

		});
	}

	// 在线程中添加我的代驾
	private void postMyDrive() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper; quitSafely is called before loop, so loop
				// handles any pending messages and then returns instead of blocking the thread.
				Looper.prepare();
				postDrive();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/*
	 * 添加我的代驾
	 */
	private void postDrive() {
		String name = PreferenceUtils.getPrefString(this, "userName", "");
		// The single-argument URLEncoder.encode uses the platform default charset, so for example
		// a space in the destination becomes a plus sign in the query.
		String driveUrl = "http://api.example/appapi/GOODSAPI.php?action=dj&user_id="
				+ userid
				+ "&name="
				+ URLEncoder.encode(name)
				+ "&mobile="
				+ URLEncoder.encode(tel)
				+ "&content="
				+ URLEncoder.encode(address)
				+ "&mdd="
				+ URLEncoder.encode(destination);
		Log.i("test", "driveUrl="+driveUrl);
		JsonObjectRequest driveJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(driveUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// TypeToken keeps the generic type Msg<String> so Gson can fill the
						// payload; a plain Msg.class would lose it to erasure.
						Type driveType = new TypeToken<Msg<String>>() {
						}.getType();
						Gson driveGson = new Gson();
						Log.i("test", "driveJSONObject==" + response);
						Msg<String> msgString = driveGson.fromJson(response.toString(),
								driveType);
						// Any exception while reading the parsed message is caught and ignored, so
						// progress is still dismissed below.
						try {
							if (msgString.isSuccess()) {
								MyDriverActivity.this.finish();
							}
							// The server's message is shown whether or not it reports success.
							toastUtil.showToast(msgString.getMsg());
						} catch (Exception e) {
						}
						progress.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 添加失败
						if (error != null) {
							toastUtil.showToast("添加代驾失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// Tagging the request with this activity lets onDestroy cancel it by the same tag.
		driveJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(driveJsonObjectRequest);
	}

	/*
	 * 监听返回键点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key works like the title back icon: it deletes the recording, finishes the
			// activity and reports the key as handled.
			file = new File("/sdcard/NineWine.mp3");
			if (file.exists()) {
				file.delete();
			}
			this.finish();
			break;
		// The menu key is consumed with no action, because res stays true.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	//广播接收器
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				addressTv.setText(intent.getStringExtra("address"));
			}
		};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This has to use the application context that the receiver was registered on in onCreate.
		getApplicationContext().unregisterReceiver(broadcastReceiver);
		//通过Tag删除已经发送的Request,以免造成内存泄漏
		VolleyUtil.getQueue(this).cancelAll(this);
		if (null != mediaPlayer) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (null != util) {// 录音中离开：停止录音，删除录音文件
			util.close();
			util.cleanFile(3);
		}
	}

}
