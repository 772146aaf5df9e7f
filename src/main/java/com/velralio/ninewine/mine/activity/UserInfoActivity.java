/*
 * Shows the signed-in user's profile and lets them change their avatar, nickname, gender, birthday
 * and email, open the password screen, or sign out. Field values come from the User that UserUtil
 * holds. Nickname and email are edited in UserInfoEditActivity and come back through
 * onActivityResult. Gender and birthday are sent from here: postUpdateUser runs updateUserInfo on
 * a worker thread, which queues a Volley request. A new avatar arrives through onCaptureImage and
 * is uploaded with AsyncHttpClient. The Volley requests are tagged with this activity so onDestroy
 * can cancel them.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.velralio.ninewine.entity.User;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.util.ImageUtil;
import com.velralio.ninewine.util.PhotoUtil;
import com.velralio.ninewine.util.PhotoUtil.CaptureImageAction;
import com.velralio.ninewine.util.PreferenceConstants;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.CustomDialog;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements CaptureImageAction so that PhotoUtil, built with this activity as its callback, can
 * hand the picked or cropped image to onCaptureImage.
 */
public class UserInfoActivity extends Activity implements OnClickListener,
		CaptureImageAction {

	/**
	 * Created in onCreate with this activity as both context and capture callback; its cropFile is
	 * the file that updateUserHead uploads as the new avatar.
	 */
	private PhotoUtil photoUtils;

	private RelativeLayout headLayout, nickNameLayout, sexLayout,
			birthdayLayout, emailLayout, modifyPwdLayout;
	private ImageView headIv;
	private TextView nicknameTv, sexTv, birthdayTv, telTv, emailTv;
	private Button outBtn;
	private CustomDialog dialog;
	private ProgressDialog progress;
	/**
	 * Read from UserUtil in onCreate and read again at the start of every onClick, so the edit
	 * screens start from the latest stored values.
	 */
	private User user;
	/**
	 * Taken once in onCreate; used for the avatar upload and for the getUserInfo calls after a
	 * successful update.
	 */
	private String userid;
	private UserUtil userUtil;
	/**
	 * Set by updateUserInfo on the worker thread, then read by its response listener to update
	 * sexTv and the GENDER preference.
	 */
	private String gender = "";

	private Boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自定义标题头
		setContentView(R.layout.activity_mine_userinfo);
		TitleBarStyle.setStyle(this, View.VISIBLE, "个人信息",
				null);
		userUtil = new UserUtil(UserInfoActivity.this);
		// userUtil.getUser() must return a User here, because its id is read on the next line.
		user = userUtil.getUser();
		userid = user.getUser_id();
		photoUtils = new PhotoUtil(this, this, null);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(UserInfoActivity.this);
		initViews();
		initPops();
		initPopsSex();
		setOnClicks();
		getUserHeadImage();
		nicknameTv.setText(user.getName());
		sexTv.setText(user.getSex());
		birthdayTv.setText(user.getBirthday());
		telTv.setText(user.getMobile_phone());
		emailTv.setText(user.getEmail());
	}

	private void initViews() {
		headLayout = (RelativeLayout) findViewById(R.id.mine_info_head_rl);
		nickNameLayout = (RelativeLayout) findViewById(R.id.mine_info_nickname_rl);
		sexLayout = (RelativeLayout) findViewById(R.id.mine_info_sex_rl);
		birthdayLayout = (RelativeLayout) findViewById(R.id.mine_info_birthday_rl);
		emailLayout = (RelativeLayout) findViewById(R.id.mine_info_email_rl);
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.mine_info_modify_pwd_rl);

		headIv = (ImageView) findViewById(R.id.mine_info_head_iv);

		nicknameTv = (TextView) findViewById(R.id.mine_info_nick_tv);
		sexTv = (TextView) findViewById(R.id.mine_info_sex_tv);
		birthdayTv = (TextView) findViewById(R.id.mine_info_birthday_tv);
		telTv = (TextView) findViewById(R.id.mine_info_tel_tv);
		emailTv = (TextView) findViewById(R.id.mine_info_email_tv);
		outBtn = (Button) findViewById(R.id.mine_info_signout_btn);
	}

	public void title_right(View view) {
	}

	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancel, pop_take, pop_photos;

	/**
	 * Builds the bottom sheet for choosing a new avatar. Each option closes the sheet first. It
	 * then starts PhotoUtil's camera or gallery flow, whose activity result is forwarded to
	 * PhotoUtil in onActivityResult.
	 */
	private void initPops() {
		mPopView = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.layout_user_pop_photo, null);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		pop_cancel = (TextView) mPopView.findViewById(R.id.photo_pop_cancel);
		pop_take = (TextView) mPopView.findViewById(R.id.photo_pop_take);
		pop_photos = (TextView) mPopView.findViewById(R.id.photo_pop_photos);

		pop_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		/*
		 * 拍照
		 */
		pop_take.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photoUtils.takePhoto();
			}
		});

		/*
		 * 相册
		 */
		pop_photos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photoUtils.selectPhoto();
			}
		});
	}

	private View mPopView_sex;
	private PopupWindow mPopupWindow_sex;
	private TextView female, male, secret, sex_cancel;

	/**
	 * Builds the gender sheet. Each choice sends a code to postUpdateUser: 0 for secret, 1 for
	 * male, 2 for female, with an empty date because only the birthday code uses it. The sheet
	 * stays open until updateUserInfo's success listener dismisses it.
	 */
	private void initPopsSex() {
		mPopView_sex = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.layout_user_pop_sex, null);
		mPopupWindow_sex = new PopupWindow(mPopView_sex,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		female = (TextView) mPopView_sex.findViewById(R.id.sex_pop_female);
		male = (TextView) mPopView_sex.findViewById(R.id.sex_pop_male);
		secret = (TextView) mPopView_sex.findViewById(R.id.sex_pop_secret);
		sex_cancel = (TextView) mPopView_sex.findViewById(R.id.sex_pop_cancel);
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postUpdateUser(2, "");
			}
		});
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postUpdateUser(1, "");
			}
		});
		secret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postUpdateUser(0, "");
			}
		});
		sex_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow_sex.dismiss();
			}
		});
	}

	private void setOnClicks() {
		headLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		outBtn.setOnClickListener(this);
	}

	/**
	 * Reloading user first means the text passed to the edit screens matches the latest saved
	 * profile and not the copy from onCreate.
	 */
	@Override
	public void onClick(View v) {
		user = userUtil.getUser();
		switch (v.getId()) {
		case R.id.mine_info_head_rl:
			// A semi-transparent background is set before the sheet is shown at the bottom of the
			// window, dimming the screen behind it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.pop_anim);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;

		case R.id.mine_info_nickname_rl:
			Intent intent = new Intent(UserInfoActivity.this,
					UserInfoEditActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("content", user.getName());
			// Opens the editor for the nickname. The new text comes back in onActivityResult under
			// result code 1.
			startActivityForResult(intent, 1);
			break;

		case R.id.mine_info_sex_rl:
			mPopupWindow_sex.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#70000000")));
			mPopupWindow_sex
					.showAtLocation(mPopView_sex, Gravity.BOTTOM, 0, 0);
			mPopupWindow_sex.setAnimationStyle(R.style.pop_anim);
			mPopupWindow_sex.setOutsideTouchable(true);
			mPopupWindow_sex.setFocusable(true);
			mPopupWindow_sex.update();
			mPopupWindow_sex.showAsDropDown(mPopView_sex);
			break;

		case R.id.mine_info_birthday_rl:
			// The picker starts on today's date. DatePicker months are zero-based, so one is
			// added: year Y, month index 2, day 5 is sent as "Y-3-5", with no zero padding. Code 4
			// sends it down the birthday branch of updateUserInfo.
			final Calendar objTime = Calendar.getInstance();
			final int iYear = objTime.get(Calendar.YEAR);
			final int iMonth = objTime.get(Calendar.MONTH);
			final int iDay = objTime.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(UserInfoActivity.this,
					DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							postUpdateUser(4, year + "-" + (month + 1) + "-"
									+ day);
						}
					}, iYear, iMonth, iDay).show();
			break;

		case R.id.mine_info_email_rl:
			Intent intent3 = new Intent(UserInfoActivity.this,
					UserInfoEditActivity.class);
			intent3.putExtra("title", "邮箱");
			intent3.putExtra("content", user.getEmail());
			// Opens the editor for the email; the new text comes back under result code 3.
			startActivityForResult(intent3, 3);
			break;

		case R.id.mine_info_modify_pwd_rl:
			Intent intent4 = new Intent(UserInfoActivity.this,
					PwdModifyActivity.class);
			startActivity(intent4);
			break;

		case R.id.mine_info_signout_btn:
			// Confirming clears the stored user through a new UserUtil and closes the dialog; this
			// activity itself stays open.
			dialog = new CustomDialog(UserInfoActivity.this,
					R.style.dialog_style, R.layout.layout_custom_dialog, "退出提示",
					"您确认退出当前账号吗？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							UserUtil userUtil = new UserUtil(UserInfoActivity.this);
							userUtil.clearUser();
							dialog.dismiss();
						}
					});
			dialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Branches on resultCode, which UserInfoEditActivity sets to 1 for nickname and 3 for email,
	 * with the new text in "content". Every result, including camera and gallery results, is then
	 * passed to PhotoUtil.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			nicknameTv.setText(data.getStringExtra("content"));
		} else if (resultCode == 3) {
			emailTv.setText(data.getStringExtra("content"));
		}
		photoUtils.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Downloads the image at the user's photo URL on a background thread and decodes it. It then
	 * posts a rounded copy to headIv on the UI thread. Any failure, such as a bad URL or no
	 * network, is only printed, and the old avatar stays.
	 */
	private void getUserHeadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					InputStream in = new URL(user.getUser_photo()).openStream();
					final Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					runOnUiThread(new Runnable() {
						public void run() {
							headIv.setImageBitmap(ImageUtil.toRoundBitmap(bmp));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// quitSafely is called before loop, so loop() returns at once and the thread ends
				// after the download.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 修改个人信息线程
	 * 
	 */
	private void postUpdateUser(final int sex, final String date) {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				updateUserInfo(sex, date);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 修改个人信息，创建请求并加入请求队列
	 */
	private void updateUserInfo(final int sex, final String date) {
		/**
		 * 创建请求,提交修改用户信息
		 */
		String url = "";
		// Codes below 4 change gender and every other code changes the birthday. Both URLs carry
		// every profile field, with unchanged ones copied from user. Name and email are
		// URL-encoded. A code of 3 would send whatever gender label was set before.
		if (sex < 4) {
			if (sex == 0) {
				gender = "保密";
			} else if (sex == 1) {
				gender = "男";
			} else if (sex == 2) {
				gender = "女";
			}
			url = "http://shop.example/appapi/USERAPI.php?action=update_zl&user_id="
					+ user.getUser_id()
					+ "&user_name="
					+ user.getUser_name()
					+ "&name="
					+ URLEncoder.encode(user.getName())
					+ "&sex="
					+ gender
					+ "&birthday="
					+ user.getBirthday()
					+ "&email="
					+ URLEncoder.encode(user.getEmail());
			Log.i("test", "userSexUrl==" + url);
		} else {
			url = "http://shop.example/appapi/USERAPI.php?action=update_zl&user_id="
					+ user.getUser_id()
					+ "&user_name="
					+ user.getUser_name()
					+ "&name="
					+ URLEncoder.encode(user.getName())
					+ "&sex="
					+ user.getSex()
					+ "&birthday="
					+ date
					+ "&email="
					+ URLEncoder.encode(user.getEmail());
			Log.i("test", "userBirthdayUrl==" + url);
		}
		// The request has no JSON body, so Volley sends it as a GET.
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<String>>() {}.getType();
						Log.i("test", "updateInfoJSONObject==" + response);
						Gson gson = new Gson();
						Msg<String> msgString = gson.fromJson(
								response.toString(), type);
						try {
							if (msgString.isSuccess()) {
								// Gender success closes the sheet and stores the label in
								// preferences, and birthday success stores the date string. In
								// both cases UserUtil.getUserInfo is then called for this user.
								if (sex < 4) {
									mPopupWindow_sex.dismiss();
									sexTv.setText(gender);
									PreferenceUtils.setPrefString(UserInfoActivity.this, PreferenceConstants.GENDER, gender);
									toastUtil.showToast("性别修改成功！");
								} else {
									birthdayTv.setText(date);
									PreferenceUtils.setPrefString(UserInfoActivity.this, PreferenceConstants.BIRTHDAY, date);
									toastUtil.showToast("生日修改成功！");
								}
								userUtil.getUserInfo(userid, 1);
							} else {
								toastUtil.showToast(msgString.getMsg());
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Whatever the error, the progress dialog is closed so the screen does not
						// stay blocked.
						if (arg0 != null) {
							toastUtil.showToast("用户信息更新失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// 给请求添加TAG标签
		request.setTag(this);
		// 将请求加入全局队列中
		VolleyUtil.getQueue(UserInfoActivity.this).add(request);
	}

	/**
	 * Cancels every queued Volley request tagged with this activity, so their listeners do not run
	 * against a destroyed screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mQueue.cancelAll(TAG)，撤销所有请求。
		VolleyUtil.getQueue(UserInfoActivity.this).cancelAll(this);
	}

	private ToastUtil toastUtil;

	// 获取拍照或照片的图片
	@Override
	public void onCaptureImage(Bitmap bmp) {
		if (bmp == null) {
			toastUtil.showToast("请选择照片");
		} else {
			postUpdateUserHead(bmp);
		}
	}

	/**
	 * 修改头像线程
	 * 
	 */
	private void postUpdateUserHead(final Bitmap bmp) {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				updateUserHead(bmp);
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 修改头像
	 */
	private void updateUserHead(Bitmap bmp) {
		// Posts action, user_id and the cropped file as multipart form data. If the file is
		// missing, put throws FileNotFoundException, which is printed, and the post is still sent
		// without the photo.
		String url = "http://shop.example/appapi/USERAPI.php";
		RequestParams params = new RequestParams();
		params.add("action", "user_photo");
		params.add("user_id", userid);
		if (!photoUtils.cropFile.exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}
		try {
			params.put("user_photo", photoUtils.cropFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("test", content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<String>>() {}.getType();
				Msg<String> msg = gson.fromJson(content, type);
				try {
					// On success the server's message is used as the new photo URL: it is stored
					// on user and the avatar is downloaded again from it.
					if (msg.isSuccess()) {
						user.setUser_photo(msg.getMsg());
						getUserHeadImage();
						toastUtil.showToast("修改成功！");
						userUtil.getUserInfo(userid, 1);
					} else {
						toastUtil.showToast(msg.getMsg());
					}
				} catch (Exception e) {
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// Transport failures only show a toast and close the progress dialog; the avatar
				// and user stay unchanged.
				toastUtil.showToast("图片上传失败，请查看网络连接！");
				progress.dismiss();
			}
		});
	}
	
}
