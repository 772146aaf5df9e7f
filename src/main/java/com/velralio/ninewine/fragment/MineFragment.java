/*
 * Drives the account tab: it shows either a logged-out prompt or the stored user's name, balance,
 * points and round avatar, and routes each menu tap to a screen, sending logged-out users to login
 * for most of them. The view is inflated once and reused, and onResume re-reads the user every
 * time the tab is shown. Avatar changes go through a bottom popup to PhotoUtil, whose
 * onCaptureImage callback starts a multipart upload and then an avatar reload. Update checks and
 * downloads report back to the shared handler by message code; it shows a prompt, drives a
 * progress notification, installs the file or reports failure.
 */
package com.velralio.ninewine.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.LoginActivity;
import com.velralio.ninewine.activity.SlidingmenuInfoActivity;
import com.velralio.ninewine.entity.User;
import com.velralio.ninewine.entity.Version;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.mine.activity.MyAddressActivity;
import com.velralio.ninewine.mine.activity.MyCollectionsActivity;
import com.velralio.ninewine.mine.activity.MyIntegralActivity;
import com.velralio.ninewine.mine.activity.MyOrderActivity;
import com.velralio.ninewine.mine.activity.RechargeActivity;
import com.velralio.ninewine.mine.activity.UserInfoActivity;
import com.velralio.ninewine.mine.activity.VoucherActivity;
import com.velralio.ninewine.util.ImageUtil;
import com.velralio.ninewine.util.PhotoUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VersionUtils;
import com.velralio.ninewine.view.CustomDialog;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;

public class MineFragment extends Fragment implements View.OnClickListener,
		PhotoUtil.CaptureImageAction {

	/**
	 * Inflated once in onCreateView and kept across view recreation, so all view fields below stay
	 * bound to this same tree.
	 */
	private View rootView;

	private SwipeRefreshLayout srl;
	private View mPopView;// 选择图片窗口
	private TextView pop_cancel;// 取消
	private TextView pop_take;// 拍照
	private TextView pop_photos;// 相册
	private PopupWindow mPopupWindow;
	private PhotoUtil photoUtil;
	private TextView loginTv;
	private ImageView headIv;
	private RelativeLayout infoRl;// 点击进去个人信息
	private RelativeLayout userInfoRl;// 用户具体信息
	private TextView nameTv;// 用户名
	private TextView moneyTv;// 余额
	private TextView integralTv;// 积分
	private TextView rechargeTv;// 充值
	private TextView orderTv;// 订单
	private TextView collectionTv;// 收藏
	private TextView integerTv;// 积分
	private RelativeLayout voucherRl;// 代金券
	private RelativeLayout addressRl;// 地址管理
	private RelativeLayout shareRl;// 分享
	private RelativeLayout aboutRl;// 关于
	private RelativeLayout updateRl;// 更新
	private UserUtil userUtil;
	/**
	 * Shared by checkUser, getUserHeadImage and updateUserHead; it is replaced from userUtil on
	 * every checkUser and again inside its delayed refresh.
	 */
	private User user;
	private ProgressDialog progress;
	private ToastUtil toastUtil;
	private CustomDialog dialog;
	/**
	 * Set when the user accepts the update dialog and cleared on message 3 or 4, so a second check
	 * while a download runs shows no new dialog.
	 */
	private boolean isDownLoad = false;

	NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * One id for the whole download, so each notify call replaces the same notification instead of
	 * stacking new ones.
	 */
	private static final int NOTIFY_ID = 0;
	private File savePath;
	private File saveFileName;

	/**
	 * Message protocol from VersionUtils: 1 is a version check result, 2 is download progress in
	 * percent, 3 is a finished download and 4 is a failed one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 版本检查与下载进度
			switch (msg.what) {
			case 1:
				int flag = msg.arg1;
				int result = msg.arg2;
				// Only flag 0 is handled; with it, a result of 0 means no newer version and any
				// other result carries the version list in msg.obj.
				if (flag == 0) {
					if (result == 0) {
						toastUtil.showToast("当前已是最新版本！");
					} else {
						if (!isDownLoad) {
							final List<Version> versionList = (List<Version>) msg.obj;
							// Entry 1 of the list supplies the text shown here and the last
							// argument to updateVersion, while entry 0 supplies the third
							// argument.
							dialog = new CustomDialog(
									getActivity(),
									R.style.dialog_style,
									R.layout.layout_custom_dialog,
									"更新提醒",
									"发现新版本:"
											+ versionList.get(1).getIOS_news()
											+ ",是否下载更新? ",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The manager and the target paths are set only here,
											// so messages 2 to 4 rely on this click having run
											// first.
											dialog.dismiss();
											mNotificationManager = (NotificationManager) getActivity()
													.getSystemService(
															Context.NOTIFICATION_SERVICE);
											savePath = new File(
													Environment
															.getExternalStorageDirectory(),
													"NineWine/");
											saveFileName = new File(
													Environment
															.getExternalStorageDirectory(),
													"NineWine/NineWine.apk");
											// Must come before updateVersion, because progress
											// messages write into mNotification's content view and
											// would find it null otherwise.
											setUpNotification();
											VersionUtils.updateVersion(
													savePath,
													saveFileName,
													versionList.get(0)
															.getIOS_news(),
													handler, versionList.get(1)
															.getIOS_news());
											isDownLoad = true;
										}
									});
							dialog.show();
						}
					}
				}
				break;
			case 2:
				int rate = msg.arg1;
				// For example rate 42 sets the text to "42%" and the bar to 42 of 100; 100 or more
				// swaps the custom view for a plain finished entry that clears when tapped.
				if (rate < 100) {
					RemoteViews contentview = mNotification.contentView;
					contentview.setTextViewText(R.id.download_progress_tv, rate
							+ "%");
					contentview.setProgressBar(R.id.download_progressbar, 100,
							rate, false);
				} else {
					System.out.println("下载完毕!!!!!!!!!!!");
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;
					mNotification.setLatestEventInfo(getActivity(), "下载完成",
							"文件已下载完毕", null);
				}
				// Runs for both branches, so the notification is reposted after every progress
				// step and once more at completion.
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			case 3:
				isDownLoad = false;
				mNotificationManager.cancel(NOTIFY_ID);
				// The notification is cancelled first, so only the installer remains once the file
				// is ready.
				VersionUtils.installApk(saveFileName, getActivity());
				break;
			case 4:
				isDownLoad = false;
				mNotificationManager.cancel(NOTIFY_ID);
				Toast.makeText(getActivity(), "网络出错,下载失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a second call the cached tree is detached from its old parent, since a view with a
		// parent cannot be added again; setup below runs only on the first inflate.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_mine, null);
			progress = new MyProgressDialog(getActivity());
			photoUtil = new PhotoUtil(getActivity(), this, this);
			toastUtil = new ToastUtil(getActivity());
			initViews();
			initPops();
			// Must follow initViews and initPops, because it attaches listeners to the views and
			// popup those methods create.
			setOnClicks();
		}
		return rootView;
	}

	private void checkUser() {
		userUtil = new UserUtil(getActivity());
		user = userUtil.getUser();
		// An empty id or name counts as logged out; the avatar is cleared and centred, and the
		// details and recharge link are hidden.
		if (user.getUser_id().equals("") || user.getUser_name().equals("")) {
			headIv.setImageBitmap(null);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					getResources().getInteger(R.integer.mine_head_size),
					getResources().getInteger(R.integer.mine_head_size));
			rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
			headIv.setLayoutParams(rllp);
			userInfoRl.setVisibility(View.GONE);
			rechargeTv.setVisibility(View.GONE);
			loginTv.setVisibility(View.VISIBLE);
		} else {
			// Requests fresh details, then the delayed task re-reads the user 500 ms later, so
			// whatever getUserInfo has stored by then is what gets shown.
			userUtil.getUserInfo(userUtil.getUser().getUser_id(), 1);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					getResources().getInteger(R.integer.mine_head_size),
					getResources().getInteger(R.integer.mine_head_size));
			rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			headIv.setLayoutParams(rllp);
			userInfoRl.setVisibility(View.VISIBLE);
			loginTv.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					user = userUtil.getUser();
					getUserHeadImage();
					nameTv.setText("用户：" + user.getName());
					moneyTv.setText("余额：" + user.getMoney()+"元");
					integralTv.setText("积分：" + user.getJf());
					rechargeTv.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
		// Runs at once, before the delayed fill, so the swipe-refresh progress closes without
		// waiting for the new values.
		progress.dismiss();
	}

	/**
	 * 获取头像
	 */
	private void getUserHeadImage() {
		// The image is fetched off the main thread and only the setImageBitmap call is posted back
		// to it; on any exception the stack trace is printed and the old avatar stays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					InputStream in = new URL(user.getUser_photo()).openStream();
					final Bitmap mbmp = BitmapFactory.decodeStream(in);
					in.close();
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							headIv.setImageBitmap(ImageUtil.toRoundBitmap(mbmp));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initViews() {
		srl = (SwipeRefreshLayout) rootView
				.findViewById(R.id.mine_swipeRefreshLayout);
		loginTv = (TextView) rootView.findViewById(R.id.mine_login_tv);
		headIv = (ImageView) rootView.findViewById(R.id.mine_head_iv);
		infoRl = (RelativeLayout) rootView.findViewById(R.id.mine_userinfo_rl);
		userInfoRl = (RelativeLayout) rootView
				.findViewById(R.id.mine_user_info_rl);
		nameTv = (TextView) rootView.findViewById(R.id.mine_name_tv);
		moneyTv = (TextView) rootView.findViewById(R.id.mine_money_tv);
		integralTv = (TextView) rootView
				.findViewById(R.id.mine_integral_num_tv);
		rechargeTv = (TextView) rootView.findViewById(R.id.mine_recharge_tv);
		orderTv = (TextView) rootView.findViewById(R.id.mine_order_tv);
		collectionTv = (TextView) rootView.findViewById(R.id.mine_collection_tv);
		integerTv = (TextView) rootView.findViewById(R.id.mine_integral_tv);
		voucherRl = (RelativeLayout) rootView.findViewById(R.id.mine_voucher_rl);
		addressRl = (RelativeLayout) rootView.findViewById(R.id.mine_address_rl);
		shareRl = (RelativeLayout) rootView.findViewById(R.id.mine_share_rl);
		aboutRl = (RelativeLayout) rootView.findViewById(R.id.mine_about_rl);
		updateRl = (RelativeLayout) rootView.findViewById(R.id.mine_update_rl);
	}

	/** 头像设置弹窗:拍照、相册、取消 */
	private void initPops() {
		mPopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_user_pop_photo, null);
		// The final true makes the popup focusable, so it takes touches until one of its three
		// buttons dismisses it.
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_cancel = (TextView) mPopView.findViewById(R.id.photo_pop_cancel);
		pop_take = (TextView) mPopView.findViewById(R.id.photo_pop_take);
		pop_photos = (TextView) mPopView.findViewById(R.id.photo_pop_photos);
		pop_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		pop_take.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each choice closes the popup first; PhotoUtil then starts the camera or gallery,
				// and its result comes back through onActivityResult.
				mPopupWindow.dismiss();
				photoUtil.takePhoto();
			}
		});
		pop_photos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photoUtil.selectPhoto();
			}
		});
	}

	/** 设置点击事件 */
	private void setOnClicks() {
		// The spinner is cleared straight after checkUser, which shows its own progress dialog
		// instead.
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				progress.show();
				checkUser();
				srl.setRefreshing(false);
			}
		});
		headIv.setOnClickListener(this);
		infoRl.setOnClickListener(this);
		rechargeTv.setOnClickListener(this);
		orderTv.setOnClickListener(this);
		collectionTv.setOnClickListener(this);
		integerTv.setOnClickListener(this);
		voucherRl.setOnClickListener(this);
		addressRl.setOnClickListener(this);
		shareRl.setOnClickListener(this);
		aboutRl.setOnClickListener(this);
		updateRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mine_userinfo_rl:
			// userUtil is first set in checkUser, which onResume calls, so it exists by the time
			// any tap arrives.
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_head_iv:
			if (userUtil.checkUser()) {
				// The popup gets a translucent dark backdrop and is anchored to the bottom of the
				// screen, and only for logged-in users.
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#70000000")));
				mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
				mPopupWindow.setAnimationStyle(R.style.pop_anim);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setFocusable(true);
				mPopupWindow.update();
				mPopupWindow.showAsDropDown(mPopView);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_recharge_tv:
			// Recharge, share and update open without a login check, unlike the other entries.
			intent = new Intent(getActivity(), RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_collection_tv:
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), MyCollectionsActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_order_tv:
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), MyOrderActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_integral_tv:
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), MyIntegralActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_voucher_rl:
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), VoucherActivity.class);
				intent.putExtra("type", "mine");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_address_rl:
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), MyAddressActivity.class);
				intent.putExtra("title", "地址管理");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_share_rl:
			// 初始化ShareSDK
			ShareSDK.initSDK(getActivity());
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			getResources().getString(R.string.app_name);
			// 标题
			oks.setTitle(getResources().getString(R.string.app_name));
			// 标题的网络链接
			oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// 分享文本
			oks.setText("我在用玖酒网APP订购自己喜爱的酒水，20分钟到货。下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// 图片的网络路径
			oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_12169362_1444699030/96");
			// 分享链接
			oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// 对这条分享的评论
			oks.setComment("我是测试评论文本");
			// 分享此内容的网站名称
			oks.setSite(getResources().getString(R.string.app_name));
			// 分享此内容的网站地址
			oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
			// 启动分享GUI
			oks.show(getActivity());
			break;
		case R.id.mine_about_rl:
			if (userUtil.checkUser()) {
				intent = new Intent(getActivity(), SlidingmenuInfoActivity.class);
				intent.putExtra("title", "关于我们");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_update_rl:
			// Only starts the check; the outcome arrives later as message 1 on handler.
			VersionUtils.getLastVersion(handler, getActivity());
			break;
		default:
			break;
		}
	}

	public void setUpNotification() {
		int icon = R.drawable.small_logo;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		// Ongoing, so the user cannot swipe it away while the download runs; message 2 at 100%
		// replaces this with auto-cancel.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getActivity()
				.getPackageName(), R.layout.layout_download_notification);
		contentView.setTextViewText(R.id.download_name_tv,
				"NineWine.apk 正在下载...");
		mNotification.contentView = contentView;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards camera and gallery results so PhotoUtil can crop and then call onCaptureImage.
		photoUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		TitleBarStyle.setStyle(getActivity(), View.GONE,
				"我的账号", null);
		rootView.findViewById(R.id.titlebar_rl).setBackgroundColor(
				getResources().getColor(R.color.titlebar_bg));
		// Refreshing here makes the tab reflect a login or logout done in another screen as soon
		// as it is shown again.
		checkUser();
	}

	/** 选择图片回调 */
	@Override
	public void onCaptureImage(Bitmap bmp) {
		// The bitmap itself is not uploaded; postHead sends the file PhotoUtil cropped to.
		if (bmp == null) {
			toastUtil.showToast("请选择照片");
		} else {
			postHead();
		}
	}

	/** 上传头像 */
	private void postHead() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// AsyncHttpResponseHandler delivers its callbacks through the Looper of the thread
				// that creates it, so this worker gets its own Looper and keeps it running.
				Looper.prepare();
				updateUserHead();
				Looper.loop();
			}
		}).start();
	}

	private void updateUserHead() {
		String url = "http://api.shop.example/appapi/USERAPI.php";
		RequestParams params = new RequestParams();
		params.add("action", "user_photo");
		params.add("user_id", user.getUser_id());
		// Only logs whether the cropped file exists; the request is built either way.
		if (!photoUtil.cropFile.exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}
		try {
			params.put("user_photo", photoUtil.cropFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("test", content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<String>>() {
				}.getType();
				// On success the message body is taken as the new photo URL; an unparsable or
				// empty reply leaves msg null, and the resulting exception lands in the failure
				// toast below.
				Msg<String> msg = gson.fromJson(content, type);
				try {
					if (msg.isSuccess()) {
						user.setUser_photo(msg.getMsg());
						getUserHeadImage();
						toastUtil.showToast("修改成功！");
						// Stores the new URL on the local user and reloads the avatar at once,
						// then asks for full details so later checkUser calls see the change.
						userUtil.getUserInfo(user.getUser_id(), 1);
					} else {
						toastUtil.showToast(msg.getMsg());
					}
				} catch (Exception e) {
					toastUtil.showToast("图片上传失败，请查看网络连接！");
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				toastUtil.showToast("图片上传失败，请查看网络连接！");
				// The progress dialog shown in postHead is closed on both success and failure.
				progress.dismiss();
			}
		});
	}
}
