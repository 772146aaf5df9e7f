/*
 * Shows one product's detail screen. It reads a product id and a kind ("integral", "promotion" or
 * another value) from the launching intent, fetches the detail and three comments through Volley,
 * and fills the views once each JSON reply parses into a Msg or MsgList wrapper. The bottom-bar
 * and quantity listeners are attached only by a successful detail reply, so the buy and cart
 * handlers never run before goodDetail is set. The goodDetail, count, type and recid fields carry
 * state between the replies, the buttons and the order hand-off to ShoppingOrderActivity. A popup
 * under the title bar offers going home, toggling the favorite and sharing.
 */
package com.velralio.ninewine.products.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.LoginActivity;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.GoodComments;
import com.velralio.ninewine.entity.GoodDetail;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.products.adapter.CommentsAdapter;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.ToolImage;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.CustomDialog;
import com.velralio.ninewine.view.ImageCycleView;
import com.velralio.ninewine.view.ImageCycleView.ImageCycleViewListener;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TimeTextView;
import com.velralio.ninewine.view.TitleBarStyle;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductsDetailActivity extends Activity implements DialogInterface.OnClickListener, OnClickListener {

	/**
	 * Popup content inflated in initPops; its three text views go home, toggle the favorite and
	 * share.
	 */
	private View mPopView;
	/**
	 * Built focusable in initPops; title_right sets its background and outside-touch behaviour
	 * each time before showing it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Under-49 confirmation dialog, kept in a field so its own click listener can dismiss it.
	 */
	private CustomDialog dialog;

	/**
	 * Banner fed with the detail's image URLs by initAdv; cycling is started in onResume and
	 * paused in onPause.
	 */
	private ImageCycleView imageCycleView;
	private ArrayList<String> advImageUrl = new ArrayList<String>();
	/**
	 * The selected state of pop_collectTv stands for "currently favorited": the detail reply sets
	 * it, favorite() reads it to choose add or delete, and a successful favorite reply flips it.
	 */
	private TextView pop_homeTv,pop_collectTv,pop_shareTv;


	/**
	 * Change count; refresh disables subtract while count is 1.
	 */
	private Button increaseBtn,subtractBtn;
	/**
	 * Open the comments screen and the parameter screen for goodid.
	 */
	private RelativeLayout comentsRl,parameterRl;
	/**
	 * Shows the comments returned by initComments, at most three per the request size.
	 */
	private ListView lv;


	//评论区
	private List<GoodComments> commentsList=new ArrayList<GoodComments>();;
	/**
	 * Filled from the detail reply's hpl and num values.
	 */
	private TextView percentTv,commentsSumTv;
	/**
	 * buyTv is made unclickable when an order hand-off starts and made clickable again in
	 * onResume; addTv is shown only for non-integral products.
	 */
	private TextView buyTv,addTv;
	private TextView phoneTv;
	/**
	 * What these show depends on type; see initGoodDetail.
	 */
	private TextView nameTv,priceTv,oldPriceTv,integralTv;
	/**
	 * Shows count; addCart sends this text as goods_num.
	 */
	private TextView numTv;
	/**
	 * Revealed only for promotional products; the countdown gets four time values from the detail.
	 */
	private LinearLayout promotionLl;
	private TimeTextView promotionTv;
	
	/**
	 * Shown by both getGoodDetail and getComments; whichever reply finishes first dismisses it.
	 */
	private ProgressDialog progress;

	private String goodid;//商品id
	/**
	 * Null until a successful detail reply.
	 */
	private GoodDetail goodDetail;//商品详情内容

	private ToastUtil toastUtil;
	/**
	 * Id returned by the last successful favorite call; favorite() uses it for deletion once the
	 * detail's rec_id has been blanked.
	 */
	private String recid;

	/**
	 * userid is read once in onCreate and used in the detail and favorite URLs.
	 */
	private UserUtil userUtil;
	private String userid;
	private Boolean state=false;

	private ImageLoader imageLoader;//加载图片
	private CommentsAdapter cAdapter;

	/**
	 * Order quantity, kept at 1 or more by the subtract guard; it multiplies the unit price for
	 * buySum and the freight query.
	 */
	private int count=1;
	private String type;//商品类型，为promotion代表促销商品，为integral代表积分商品

	/**
	 * Sets the title by type, looks up views, builds the popup, then starts both network loads;
	 * type must be read first because initViews uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_products_detail);
		progress=new MyProgressDialog(this);
		imageLoader = ToolImage.initImageLoader(this);
		toastUtil=new ToastUtil(this);
		userUtil=new UserUtil(this);
		userid=userUtil.getUser().getUser_id();

		
		//判断商品类型
		type=getIntent().getStringExtra("type");
		if (type.equals("integral")) {
			TitleBarStyle.setStyle(ProductsDetailActivity.this, View.VISIBLE, "积分商品详情", "");
		}else {
			TitleBarStyle.setStyle(this, View.VISIBLE, "商品详情", R.drawable.nav_move_on);
		}
		//初始化视图
		goodid=getIntent().getStringExtra("goodid");
		initViews();
		initPops();
		//初始化数据
		getGoodDetail();
		getComments();
	}


	//显示右上角PopupWindow
	public void title_right(View v) {
		if (!type.equals("integral")) {
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9EDF3")));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(findViewById(R.id.titlebar_rl),0,0);
		}
	}



	//初始化PopupWindow
	private void initPops() {
		// Inflated without a parent, so the popup's own MATCH_PARENT by WRAP_CONTENT size applies.
		mPopView=LayoutInflater.from(this).inflate(R.layout.layout_detail_pop, null);
		// The last argument makes the popup focusable, so it receives key and touch input while
		// shown.
		mPopupWindow = new PopupWindow(mPopView ,  LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT, true);
		pop_homeTv=(TextView) mPopView.findViewById(R.id.pop_detail_home_tv);
		pop_collectTv=(TextView) mPopView.findViewById(R.id.pop_detail_collect_tv);
		pop_shareTv=(TextView) mPopView.findViewById(R.id.pop_detail_share_tv);

		pop_homeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Opens the main screen with index 1 and finishes this one, so it leaves the back
				// stack.
				Intent intent=new Intent(ProductsDetailActivity.this,MainActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				finish();
			}
		});

		pop_collectTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				favorite();
			}
		});
		pop_shareTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Initialises the share library and builds a one-key share with the app name as
				// title, a fixed link and text.
				ShareSDK.initSDK(ProductsDetailActivity.this);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 

				// title标题
				oks.setTitle(getString(R.string.app_name));
				// titleUrl是标题的网络链接
				oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
				// text是分享文本
				oks.setText("我在用云杉网APP订购自己喜爱的酒水，20分钟到货。下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine。");
				// imageUrl是图片的网络路径
				if (goodDetail!=null) {//详情未到时不带图片
					// Uses the first banner image of the product.
					oks.setImageUrl(goodDetail.getGoods_img().get(0));
				}
				// url是分享的链接
				oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
				// comment是对这条分享的评论
				oks.setComment("我是测试评论文本");
				// site是分享此内容的网站名称
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");

				// 启动分享GUI
				oks.show(ProductsDetailActivity.this);
			}
		});
	}


	//创建视图
	private void initViews() {
		imageCycleView=(ImageCycleView)findViewById(R.id.product_detail_adv_cycle_view);
		promotionLl=(LinearLayout)findViewById(R.id.product_detail_promotion_ll);
		promotionTv=(TimeTextView)findViewById(R.id.product_detail_promotion_tv);
		nameTv=(TextView)findViewById(R.id.product_detail_name_tv);
		priceTv=(TextView)findViewById(R.id.product_detail_price_tv);
		oldPriceTv=(TextView)findViewById(R.id.product_detail_old_price_tv);
		integralTv=(TextView)findViewById(R.id.product_detail_integral_tv);
		increaseBtn=(Button)findViewById(R.id.product_detail_num_increase_btn);
		subtractBtn=(Button)findViewById(R.id.product_detail_num_subtract_btn);
		numTv=(TextView)findViewById(R.id.product_detail_num_tv);
		percentTv=(TextView)findViewById(R.id.product_detail_comments_percent_tv);
		commentsSumTv=(TextView)findViewById(R.id.product_detail_comments_sum_tv);
		comentsRl=(RelativeLayout)findViewById(R.id.product_detail_comments_rl);
		parameterRl=(RelativeLayout)findViewById(R.id.product_detail_parameter_rl);
		lv=(ListView)findViewById(R.id.product_detail_comments_lv);
		phoneTv=(TextView)findViewById(R.id.product_detail_shopping_phone_tv);
		buyTv=(TextView)findViewById(R.id.product_detail_shopping_buy_tv);
		addTv=(TextView)findViewById(R.id.product_detail_shopping_add_tv);
		// Add-to-cart stays in its layout state for integral products and is made visible only for
		// the others.
		if (!type.equals("integral")) {
			addTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Every listener is this activity, whose onClick dispatches by view id; this is called only
	 * from a successful detail reply.
	 */
	private void setOnClicks(){
		increaseBtn.setOnClickListener(this);
		subtractBtn.setOnClickListener(this);
		comentsRl.setOnClickListener(this);
		parameterRl.setOnClickListener(this);
		phoneTv.setOnClickListener(this);
		buyTv.setOnClickListener(this);
		addTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_detail_shopping_phone_tv://商品详情页面，点击电话按钮
			// ACTION_DIAL opens the dialer with the number prefilled; when no app handles it,
			// startActivity throws and the toast is shown instead.
			try {
				Uri uri = Uri.parse("tel:0000-5550100");   
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(dialIntent);
			} catch (Exception e) {
				toastUtil.showToast("无相关拨打电话的应用程序");
			}
			break;
		case R.id.product_detail_shopping_add_tv://商品详情页面，点击加入购物车按钮
			// A user who is not logged in goes to the login screen and nothing is added.
			if (userUtil.checkUser()) {
				addCart();
			}else {
				Intent loginIntent=new Intent(ProductsDetailActivity.this,LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.product_detail_shopping_buy_tv://商品详情页面，点击购买按钮
			if (userUtil.checkUser()) {
				if (type.equals("integral")) {
					// Compares the user's points with the product's points, both parsed as ints;
					// for example 300 < 500 gives the toast and no order.
					if (Integer.valueOf(userUtil.getUser().getJf())<Integer.valueOf(goodDetail.getJf())) {
						toastUtil.showToast("积分不足，无法购买");
					}else {
						// Blocks repeat taps until onResume re-enables the button.
						buyTv.setClickable(false);
						List<Good> list=new ArrayList<Good>();
						Good good=new Good(goodDetail.getGoods_id(), goodDetail.getGoods_name(), goodDetail.getGoods_img().get(0), goodDetail.getGoods_price(), String.valueOf(count), goodDetail.getJf(), goodDetail.getSpjf());
						list.add(good);
						Intent buyIntent=new Intent(ProductsDetailActivity.this,ShoppingOrderActivity.class);
						buyIntent.putExtra("list", (Serializable)list);
						buyIntent.putExtra("type", "integral");
						// Total is points times quantity, for example 120 × 3 = 360.0; freight is
						// fixed at 0 for point orders.
						buyIntent.putExtra("buySum", Double.valueOf(goodDetail.getJf())*count);
						buyIntent.putExtra("yunfei", 0);
						buyIntent.putExtra("count", count);
						startActivity(buyIntent);
					}
				}else {
					// Unit price is promote_price when type is "promotion" or is_cx is 1,
					// otherwise goods_price. For example 15.5 × 3 = 46.5 is under 49, so the
					// dialog asks first and then queries freight; 25 × 2 = 50 goes straight to the
					// order with freight "0".
					if (Double.valueOf(type.equals("promotion") || goodDetail.getIs_cx()==1 ? goodDetail.getPromote_price() : goodDetail.getGoods_price())*count<49) {
						dialog = new CustomDialog(this, R.style.dialog_style,R.layout.layout_custom_dialog,"购物提示","您的订单不满49元，我们将额外收取配送费用。是否继续下单？",new OnClickListener(){

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								buyTv.setClickable(false);
								Log.i("test", "测试2222=========");
								getFreight();
							}

						});
						dialog.show();
					}else {
						buyTv.setClickable(false);
						Log.i("test", "测试=========");
						// Calls the String overload defined below, not
						// Activity.startActivity(Intent).
						startActivity("0");
					}
				}
			}else {
				Intent loginIntent=new Intent(ProductsDetailActivity.this,LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.product_detail_num_subtract_btn://商品详情页面，数量减少
			// Keeps count at 1 or more; refresh still runs to sync the label and button.
			if (count>1) {
				count--;
			}
			refresh();
			break;
		case R.id.product_detail_num_increase_btn://商品详情页面，数量增加
			count++;
			refresh();
			break;
		case R.id.product_detail_parameter_rl://商品详情页面，点击参数区域
			// The parameter screen receives the id under "goodid", the comments screen under
			// "good_id".
			Intent parameterIntent=new Intent(ProductsDetailActivity.this,ProductsParameterActivity.class);
			parameterIntent.putExtra("goodid", goodid);
			startActivity(parameterIntent);
			break;
		case R.id.product_detail_comments_rl://商品详情页面，点击评价区域
			Intent commentsIntent=new Intent(ProductsDetailActivity.this,ProductsCommentsActivity.class);
			commentsIntent.putExtra("good_id", goodid);
			startActivity(commentsIntent);
			break;
		default:
			break;
		}
	}

	//刷新界面
	public void refresh() {
		if (count<2) {
			subtractBtn.setClickable(false);
		}else {
			subtractBtn.setClickable(true);
		}
		numTv.setText(String.valueOf(count));
	}


	//获取运费
	private void getFreight() {
		// Recomputes the same total as the check in onClick and sends it as money; the server's
		// msg text is the freight.
		Double money=0.0;
		if (!type.equals("integral")) {
			if (type.equals("promotion") || goodDetail.getIs_cx()==1) {
				money=Double.valueOf(goodDetail.getPromote_price())*count;
			}else {
				money=Double.valueOf(goodDetail.getGoods_price())*count;
			}
		}
		String url="http://shop.example/appapi/CARTAPI.php?action=yf&money="+money;
		Log.i("test", "freightUrl=="+url);
		JsonObjectRequest request=new JsonObjectRequest(StringUtil.preUrl(url), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("test", "freightJSONObject=="+response);
				Gson gson=new Gson();
				Type type=new TypeToken<Msg<String>>(){}.getType();
				Msg<String> msg=gson.fromJson(response.toString(), type);
				try {
					if (msg.isSuccess()) {
						// The freight text is parsed with Integer.valueOf in
						// startActivity(String); for example "8" becomes 8, and text that is not
						// an integer throws into the empty catch, so no order screen opens.
						startActivity(msg.getMsg());
					}
				} catch (Exception e) {
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0!=null) {
					toastUtil.showToast("运费获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		// The activity tag lets onDestroy cancel every pending request of this screen with one
		// cancelAll call.
		request.setTag(ProductsDetailActivity.this);
		VolleyUtil.getQueue(ProductsDetailActivity.this).add(request);
	}




	//跳转到购买界面，并显示运费
	private void startActivity(String fright){
		List<Good> list=new ArrayList<Good>();
		Good good=new Good(goodDetail.getGoods_id(), goodDetail.getGoods_name(), goodDetail.getGoods_img().get(0), goodDetail.getGoods_price(), String.valueOf(count), goodDetail.getJf(), goodDetail.getSpjf());
		// For promotional units the Good's price is overwritten so the order screen sees the
		// promote price that buySum also uses.
		if (type.equals("promotion") || goodDetail.getIs_cx()==1) {
			good.setGoods_price(goodDetail.getPromote_price());
		}
		list.add(good);
		Intent intent=new Intent(ProductsDetailActivity.this,ShoppingOrderActivity.class);
		intent.putExtra("list", (Serializable)list);
		if (type.equals("promotion") || goodDetail.getIs_cx()==1) {
			// Both branches send "direct" as the type; only buySum differs.
			intent.putExtra("type", "direct");//设置商品来源类型为直接购买
			intent.putExtra("buySum", Double.valueOf(goodDetail.getPromote_price())*count);
		}else {
			intent.putExtra("type", "direct");
			intent.putExtra("buySum", Double.valueOf(goodDetail.getGoods_price())*count);
		}
		intent.putExtra("count", count);
		intent.putExtra("yunfei", Integer.valueOf(fright));
		startActivity(intent);
	}


	//商品收藏
	private void favorite() {
		String url = null;
		if (pop_collectTv.isSelected()) {
			// A detail rec_id that is null or empty falls back to recid from the last add.
			if (goodDetail.getRec_id()!=null && !goodDetail.getRec_id().equals("") && goodDetail.getRec_id().length()!=0) {
				url="http://shop.example/appapi/GOODSAPI.php?action=delete_collect&rec_id="+goodDetail.getRec_id();
			}else {
				url="http://shop.example/appapi/GOODSAPI.php?action=delete_collect&rec_id="+recid;
			}
		}else {
			url="http://shop.example/appapi/GOODSAPI.php?action=add_collect&goods_id="+goodid+"&user_id="+userid;
		}
		Log.i("test", "goodCollectUrl="+url);
		JsonObjectRequest request=new JsonObjectRequest(StringUtil.preUrl(url), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Type type=new TypeToken<Msg<String>>(){}.getType();
				Gson gson=new Gson();
				Log.i("test", "goodCollectJSONObject=="+response);
				Msg<String> msgString=gson.fromJson(response.toString(), type);
				try {
					if (msgString.isSuccess()) {//收藏或取消收藏成功，状态随之翻转
						pop_collectTv.setSelected(!pop_collectTv.isSelected());
						toastUtil.showToast(pop_collectTv.isSelected()?"收藏成功":"取消收藏");
						recid=msgString.getMsg();
						// Blanking it forces later deletes to use recid.
						goodDetail.setRec_id("");//再取消收藏时用这次收藏答的recid
					}else {
						toastUtil.showToast(msgString.getMsg());
					}
				} catch (Exception e) {}
				progress.dismiss();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0!=null) {
					// Chooses the message by the current selection, which only a successful reply
					// changes.
					if (pop_collectTv.isSelected()) {
						toastUtil.showToast("商品取消失败,请查看网络是否畅通！");
					}else {
						toastUtil.showToast("商品收藏失败,请查看网络是否畅通！");
					}
				}
				progress.dismiss();
			}
		});
		request.setTag(ProductsDetailActivity.this);
		VolleyUtil.getQueue(ProductsDetailActivity.this).add(request);
	}


	//购物车添加商品
	private void addCart() {
		// Reads the user id from preferences into a local that shadows the field.
		String userid = PreferenceUtils.getPrefString(this, "userId", "");
		String url="";
		// The URL is built only for non-integral products; the add button is made visible only for
		// those.
		if (!type.equals("integral")) {
			url="http://shop.example/appapi/CARTAPI.php?action=add_cat&user_id="+userid+"&goods_id="+goodid+"&goods_num="+numTv.getText()+"&spjf="+goodDetail.getSpjf();
			Log.i("test", "shoppingCartAddUrl=="+url);
		}
		JsonObjectRequest request=new JsonObjectRequest(StringUtil.preUrl(url), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Type type=new TypeToken<Msg<String>>(){}.getType();
				Log.i("test", "cartJSONObject=="+response);
				Gson gson=new Gson();
				Msg<String> msgString=gson.fromJson(response.toString(), type);
				try {
					if (msgString.isSuccess()) {
						// On success a dialog offers the cart screen or staying here; both buttons
						// dismiss it.
						AlertDialog.Builder builder=new AlertDialog.Builder(ProductsDetailActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						builder.setMessage("商品已加入购物车");
						builder.setTitle("购物车");
						builder.setPositiveButton("去购物车",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent=new Intent(ProductsDetailActivity.this,ProductsCartActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("继续购物", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
						builder.create().show();
					}else {
						toastUtil.showToast(msgString.getMsg());
					}
				} catch (Exception e) {}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0!=null) {
					toastUtil.showToast("加入购物车失败,请查看网络是否畅通！");
				}
			}
		});
		request.setTag(ProductsDetailActivity.this);
		VolleyUtil.getQueue(ProductsDetailActivity.this).add(request);
	}



	//轮播图片
	private void initAdv() {
		imageCycleView.setImageScaleType(ScaleType.FIT_XY);
		imageCycleView.setImageResources(goodDetail.getGoods_img(), advCycleViewListener);
		imageCycleView.setBroadcastTimeIntevel(10000);
	}

	/**
	 * Image clicks are ignored; each image loads through the image loader with the default big
	 * drawable passed for all three placeholder slots.
	 */
	private ImageCycleViewListener advCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			imageLoader.displayImage(imageURL, imageView,
					ToolImage.getFadeOptions(R.drawable.ic_default_big,R.drawable.ic_default_big,R.drawable.ic_default_big));
		}
	};





	//商品详情
	private void getGoodDetail() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				initGoodDetail();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}


	/**
	 * On success, stores goodDetail, sets the favorite state from a non-empty rec_id, loads the
	 * banner and fills prices by type. Other type values get no price text.
	 */
	private void initGoodDetail() {
		String url="http://shop.example/appapi/GOODSAPI.php?action=goods_view&id="+goodid+"&user_id="+userid;
		Log.i("test", "goodDetailUrl=="+url);
		JsonObjectRequest request=new JsonObjectRequest(StringUtil.preUrl(url), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Type goodType=new TypeToken<Msg<GoodDetail>>(){}.getType();
				Log.i("test", "goodDetailJSONObject=="+response);
				Gson gson=new Gson();
				Msg<GoodDetail> msg=gson.fromJson(response.toString(), goodType);
				try {
					if (msg.isSuccess()) {
						// Assigned first because initAdv and every later handler read it.
						goodDetail=msg.getData();
						//商品是否收藏
						Log.i("test", String.valueOf(goodDetail.getRec_id()));
						if (goodDetail.getRec_id()!=null && !goodDetail.getRec_id().equals("") && goodDetail.getRec_id().length()>0) {
							pop_collectTv.setSelected(true);
						}else {
							pop_collectTv.setSelected(false);
						}
						//轮播图片
						initAdv();
						//商品名称
						nameTv.setText(goodDetail.getGoods_name());
						//商品价格
						if (type.equals("integral")) {
							priceTv.setText("积分："+goodDetail.getJf());
						}else if (type.equals("product")) {
							//判断普通商品是否是活动商品
							if (goodDetail.getIs_cx()==1) {
								priceTv.setText("促销价：￥"+goodDetail.getPromote_price());
								promotionLl.setVisibility(View.VISIBLE);
								promotionTv.setTime(goodDetail.getDtime(), goodDetail.getHtime(),goodDetail.getItime(), goodDetail.getStime());
								oldPriceTv.setText("零售价：￥"+goodDetail.getGoods_price());
								integralTv.setVisibility(View.GONE);
							}else {
								priceTv.setText("云杉价：￥"+goodDetail.getGoods_price());
								oldPriceTv.setText("零售价：￥"+goodDetail.getShop_price());
								integralTv.setVisibility(View.VISIBLE);
								integralTv.setText("积分："+goodDetail.getSpjf());
							}
							oldPriceTv.setVisibility(View.VISIBLE);
							// OR-ing the strike-through flag into the current flags keeps the
							// other paint flags.
							oldPriceTv.getPaint().setFlags(oldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}else if (type.equals("promotion")) {
							priceTv.setText("促销价：￥"+goodDetail.getPromote_price());
							promotionLl.setVisibility(View.VISIBLE);
							promotionTv.setTime(goodDetail.getDtime(), goodDetail.getHtime(),goodDetail.getItime(), goodDetail.getStime());
							oldPriceTv.setVisibility(View.VISIBLE);
							oldPriceTv.setText("零售价：￥"+goodDetail.getGoods_price());
							oldPriceTv.getPaint().setFlags(oldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}

						//好评率
						percentTv.setText("好评率："+msg.getData().getHpl());
						commentsSumTv.setText("("+msg.getData().getNum()+"人评价)");
						// The only call site, so without a successful reply the buttons keep no
						// listeners.
						setOnClicks();
					}
					// Reached only when no step above throws.
					progress.dismiss();
				} catch (Exception e) {}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0!=null) {
					toastUtil.showToast("商品详情获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		request.setTag(ProductsDetailActivity.this);
		VolleyUtil.getQueue(ProductsDetailActivity.this).add(request);
	}



	/**
	 * Same thread pattern as getGoodDetail, for the comments request.
	 */
	private void getComments() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				initComments();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}



	//商品评论
	private void initComments() {
		// Asks for page 1 with size 3, the preview shown on this screen.
		String url="http://shop.example/appapi/CARTAPI.php?action=comment_list&goods_id="+goodid+"&page=1&size=3";
		Log.i("test", "goodCommentsUrl=="+url);
		JsonObjectRequest request=new JsonObjectRequest(StringUtil.preUrl(url), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("test", "goodCommentsJSONObject=="+response);
				Gson gson=new Gson();
				Type commentsType=new TypeToken<MsgList<GoodComments>>(){}.getType();
				MsgList<GoodComments> msgList=gson.fromJson(response.toString(), commentsType);
				try {
					if (msgList.isSuccess()) {
						commentsList=msgList.getData();
						// The adapter is set only for a non-empty list, so an empty reply leaves
						// the list view without one.
						if (commentsList.size()>0) {
							cAdapter=new CommentsAdapter(ProductsDetailActivity.this,commentsList);
							lv.setAdapter(cAdapter);
							cAdapter.notifyDataSetChanged();
						}
					}
					progress.dismiss();
				} catch (Exception e) {}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0!=null) {
					toastUtil.showToast("商品评价获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		request.setTag(ProductsDetailActivity.this);
		VolleyUtil.getQueue(ProductsDetailActivity.this).add(request);
	}


	@Override
	public void onResume() {
		super.onResume();
		buyTv.setClickable(true);
		imageCycleView.startImageCycle();
	};


	@Override
	public void onPause() {
		super.onPause();
		// Pauses the banner while the screen is hidden.
		imageCycleView.pushImageCycle();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels all requests tagged with this activity so none deliver to a destroyed screen.
		VolleyUtil.getQueue(ProductsDetailActivity.this).cancelAll(ProductsDetailActivity.this);
	}


	/**
	 * Needed for the DialogInterface.OnClickListener this class implements; none of the dialogs
	 * built in this class pass it as a listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
