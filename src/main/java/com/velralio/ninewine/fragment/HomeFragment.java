/*
 * Builds and fills the home screen: the view is inflated once, kept in rootView and, on later
 * onCreateView calls, detached from its old parent and returned as is. The first creation binds
 * the views, wires the listeners, shows the progress dialog and starts six Volley requests
 * (banner, promotion, brand, wine, ad, hot sale) next to a fixed local category list. Each
 * response is parsed by the shared Gson into a MsgList, stored in a list field and pushed into an
 * adapter or image view; click handlers later read those same list fields by position. Only the
 * hot-sale listeners and onDestroy dismiss the shared progress dialog, and the page counter ties
 * the "more" click to how much of the hot-sale list is shown. Every request is tagged with the
 * fragment so onDestroy can cancel them all.
 */
package com.velralio.ninewine.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Advert;
import com.velralio.ninewine.entity.Classification;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.home.activity.HomeContactActivity;
import com.velralio.ninewine.home.activity.PromotionMainActivity;
import com.velralio.ninewine.home.activity.SearchActivity;
import com.velralio.ninewine.home.adapter.BrandMesuemAdapter;
import com.velralio.ninewine.home.adapter.ClassificationAdapter;
import com.velralio.ninewine.home.adapter.PromotionAdapter;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.products.activity.ProductsMainActivity;
import com.velralio.ninewine.products.adapter.ProductsAdapter;
import com.velralio.ninewine.util.DensityUtil;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.ToolImage;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.ImageCycleView;
import com.velralio.ninewine.view.MyGridView;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.MyScrollView;
import com.velralio.ninewine.view.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar, the wine images and the two "more" controls,
 * and as the scroll listener that fades the title bar in.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, MyScrollView.OnScrollListener {

	/**
	 * Kept across view recreation so the inflated layout and the data already loaded into it are
	 * reused instead of being fetched again.
	 */
	private View rootView;

	private MyScrollView sv;
	private ImageCycleView imageCycleView;
	/**
	 * Holds the banner image URLs in the same order as advertlist; both lists are replaced on each
	 * banner response.
	 */
	private List<String> advImageUrl = new ArrayList<String>();
	private List<Advert> advertlist = new ArrayList<Advert>();

	private MyGridView categoryGv;
	/**
	 * Position order matters: entries 0 to 5 are product categories and entries 6 and 7 are the
	 * special items the grid click handler checks by position.
	 */
	private List<Classification> categoryList;// 分类列表

	private MyGridView promotionGv;
	private TextView promotionMoreTv;
	/**
	 * Capped at three entries by initPromotion; the promotion grid click reads it at the clicked
	 * position, which matches because the adapter gets this same list.
	 */
	private List<Good> promotionList = new ArrayList<Good>();

	private MyGridView brandGv;
	private List<Advert> brandList = new ArrayList<Advert>();

	private ImageView firstIv, secondIv, thirdIv, fourthIv;
	/**
	 * Entries 0 to 3 map to firstIv through fourthIv, both when images are loaded in initWine and
	 * when onClick reads their link ids.
	 */
	private List<Advert> wineList = new ArrayList<Advert>();

	private ImageView wineAdIv;
	/**
	 * Only the first entry is used, for both the image and its click target.
	 */
	private List<Advert> wineAdList = new ArrayList<Advert>();

	private NoScrollListView hotSaleLv;
	private RelativeLayout hotSaleMoreRl;
	private TextView hotSaleMoreTv;

	private SwipeRefreshLayout srl;

	private List<Good> hotSaleList = new ArrayList<Good>();
	/**
	 * Number of ten-item hot-sale pages shown, starting at 1; the "more" click raises it, an
	 * unsuccessful hot-sale response lowers it again, and the hot-sale listener switches to the
	 * full list once it reaches 3.
	 */
	private int page = 1;
	/**
	 * Shown before each batch of requests and dismissed only by the hot-sale listeners and
	 * onDestroy, so its lifetime follows the hot-sale request alone.
	 */
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	// 标题栏
	private RelativeLayout titleSearchRl;
	private LinearLayout titleContentLl;
	private TextView titleSearchTv;

	/**
	 * Scroll distance in pixels over which the title bar goes from transparent to opaque; set from
	 * 110dp in setOnClicks.
	 */
	private int cha;
	private int alpha;

	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the kept rootView must be removed from the container
		// it was last attached to before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Inflated with no parent; the fragment manager attaches the returned view itself.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
			progress = new MyProgressDialog(getActivity());
			toastUtil = new ToastUtil(getActivity());
			initViews();
			setOnClicks();
			// The dialog is shown before the requests start, so it stays up until the hot-sale
			// response or error dismisses it.
			progress.show();
			initAdvert();
			initCategory();
			initPromotion();
			initBrand();
			initWine();
			initAd();
			initHotSale();
		}
		return rootView;

	}

	/**
	 * Must run before setOnClicks, which dereferences every field assigned here.
	 */
	private void initViews() {
		imageLoader = ToolImage.initImageLoader(getActivity());
		srl = (SwipeRefreshLayout) rootView.findViewById(R.id.home_swipeRefreshLayout);
		titleSearchRl = (RelativeLayout) rootView.findViewById(R.id.titlebar_search_ll);
		// The title bar starts fully transparent; onScroll raises the alpha as the content
		// scrolls.
		titleSearchRl.getBackground().setAlpha(0);
		titleContentLl = (LinearLayout) rootView.findViewById(R.id.titlebar_search_content_ll);
		titleSearchTv = (TextView) rootView.findViewById(R.id.titlebar_search_content_tv);
		sv = (MyScrollView) rootView.findViewById(R.id.home_sv);

		imageCycleView = (ImageCycleView) rootView.findViewById(R.id.home_adv_cycle_view);
		categoryGv = (MyGridView) rootView.findViewById(R.id.home_category_gv);
		promotionGv = (MyGridView) rootView.findViewById(R.id.home_promotion_recommend_hlv);
		promotionMoreTv = (TextView) rootView.findViewById(R.id.home_promotion_tv);
		brandGv = (MyGridView) rootView.findViewById(R.id.home_brand_recommend_hlv);
		firstIv = (ImageView) rootView.findViewById(R.id.home_wine_first_iv);
		secondIv = (ImageView) rootView.findViewById(R.id.home_wine_second_iv);
		thirdIv = (ImageView) rootView.findViewById(R.id.home_wine_third_iv);
		fourthIv = (ImageView) rootView.findViewById(R.id.home_wine_fourth_iv);
		wineAdIv = (ImageView) rootView.findViewById(R.id.home_wine_ad_iv);
		hotSaleLv = (NoScrollListView) rootView.findViewById(R.id.home_hot_lv);
		hotSaleMoreRl = (RelativeLayout) rootView.findViewById(R.id.home_more_rl);
		hotSaleMoreTv = (TextView) rootView.findViewById(R.id.home_more_tv);
	}

	private void setOnClicks() {
		sv.setOnScrollListener(this);
		// 下拉刷新
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads every remote section; categories are local and fixed, so they are not
				// rebuilt.
				progress.show();
				initAdvert();
				initPromotion();
				initBrand();
				initWine();
				initAd();
				initHotSale();
				// The swipe spinner is stopped at once; the progress dialog shown above is what
				// stays up until the hot-sale request finishes.
				srl.setRefreshing(false);
			}
		});
		// 标题栏
		titleContentLl.setOnClickListener(this);
		titleSearchTv.setOnClickListener(this);
		// Converts 110dp to pixels for the fade distance, e.g. 330px on a screen with density 3.
		cha = DensityUtil.dip2px(getActivity(), 110);
		// 分类
		categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// Positions 0 to 5 open the product list for that category, passing its id and
				// name; this relies on initCategory having run, which onCreateView guarantees.
				if (position < 6) {
					intent = new Intent(getActivity(), ProductsMainActivity.class);
					intent.putExtra("cat_id", categoryList.get(position).getId());
					intent.putExtra("title", categoryList.get(position).getName());
				} else if (position == 6) {// 积分商城
					intent = new Intent(getActivity(), PromotionMainActivity.class);
					intent.putExtra("title", "积分商城");
				} else if (position == 7) {// 联系我们
					intent = new Intent(getActivity(), HomeContactActivity.class);
				}
				startActivity(intent);
			}
		});
		// 酒品推荐
		promotionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
				// The "promotion" type tells the detail screen which kind of item the goods id
				// belongs to; the hot-sale handler sends "product" instead.
				intent.putExtra("type", "promotion");
				intent.putExtra("goodid", promotionList.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		// 品牌推荐
		brandGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Brand entries open the promotion list filtered by their category and banner ids,
				// with the link name as the screen title.
				Intent intent = new Intent(getActivity(), PromotionMainActivity.class);
				intent.putExtra("title", brandList.get(position).getLinkname());
				intent.putExtra("cat_id", brandList.get(position).getCat_id());
				intent.putExtra("bid", brandList.get(position).getBanner_id());
				startActivity(intent);
			}
		});
		// 热销商品
		hotSaleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
				intent.putExtra("type", "product");
				intent.putExtra("goodid", hotSaleList.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		hotSaleMoreRl.setOnClickListener(this);

		promotionMoreTv.setOnClickListener(this);
		firstIv.setOnClickListener(this);
		secondIv.setOnClickListener(this);
		thirdIv.setOnClickListener(this);
		fourthIv.setOnClickListener(this);
		wineAdIv.setOnClickListener(this);
	}

	@Override
	public void onScroll(int y) {
		// Fades the title bar over the first cha pixels; e.g. with cha 330 and y 165, alpha is
		// 165*255/330 = 127 after integer division, y of 330 or more gives 255 and a negative y
		// gives 0.
		if (y >= cha) {
			alpha = 255;
		} else {
			if (y >= 0) {
				// Multiplying before dividing keeps precision; dividing y by cha first would
				// truncate to 0 for every y below cha.
				alpha = y * 255 / cha;
			} else {
				alpha = 0;
			}
		}
		titleSearchRl.getBackground().setAlpha(alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_promotion_tv: // 更多商品
			Intent moreIntent = new Intent(getActivity(), PromotionMainActivity.class);
			moreIntent.putExtra("title", "促销商品");
			startActivity(moreIntent);
			break;
		case R.id.home_wine_first_iv: // 婚庆喜酒
			// Each wine image checks that its own index exists in wineList (size above 0, 1, 2 or
			// 3) and shows a toast instead of opening an empty list.
			if (wineList != null && wineList.size() != 0) {
				Intent weddingIntent = new Intent(getActivity(), PromotionMainActivity.class);
				weddingIntent.putExtra("title", "婚庆喜酒");
				weddingIntent.putExtra("cat_id", wineList.get(0).getLinkID());
				startActivity(weddingIntent);
			} else {
				toastUtil.showToast("暂无数据");
			}
			break;
		case R.id.home_wine_second_iv: // 聚会请酒
			if (wineList != null && wineList.size() > 1) {
				Intent intent = new Intent(getActivity(), PromotionMainActivity.class);
				intent.putExtra("title", "聚会请酒");
				intent.putExtra("cat_id", wineList.get(1).getLinkID());
				startActivity(intent);
			} else {
				toastUtil.showToast("暂无数据");
			}
			break;
		case R.id.home_wine_third_iv: // 礼之用
			if (wineList != null && wineList.size() > 2) {
				Intent intent = new Intent(getActivity(), PromotionMainActivity.class);
				intent.putExtra("title", "礼之用");
				intent.putExtra("cat_id", wineList.get(2).getLinkID());
				startActivity(intent);
			} else {
				toastUtil.showToast("暂无数据");
			}
			break;
		case R.id.home_wine_fourth_iv: // 商务宴酒
			if (wineList != null && wineList.size() > 3) {
				Intent intent = new Intent(getActivity(), PromotionMainActivity.class);
				intent.putExtra("title", "商务宴酒");
				intent.putExtra("cat_id", wineList.get(3).getLinkID());
				startActivity(intent);
			} else {
				toastUtil.showToast("暂无数据");
			}
			break;
		case R.id.home_wine_ad_iv: // 广告
			if (wineAdList != null && wineAdList.size() != 0) {
				Intent intent = new Intent(getActivity(), PromotionMainActivity.class);
				intent.putExtra("title", "好酒推荐");
				intent.putExtra("cat_id", wineAdList.get(0).getLinkID());
				startActivity(intent);
			} else {
				toastUtil.showToast("暂无数据");
			}
			break;
		case R.id.home_more_rl: // 热销商品
			// Increments before the check, so the second and third clicks each start a request for
			// pages 2 and 3; later clicks only raise the counter.
			page++;
			if (page <= 3) {
				progress.show();
				initHotSale();
			}
			break;
		// 搜索
		case R.id.titlebar_search_content_ll:
			Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
			// Both parts of the search box open the same search screen with request code 100.
			startActivityForResult(searchIntent, 100);
			break;
		case R.id.titlebar_search_content_tv:
			Intent searchIntent1 = new Intent(getActivity(), SearchActivity.class);
			startActivityForResult(searchIntent1, 100);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			Bundle bundle = data.getExtras();
			bundle.getString("search");
		}
	}

	/** Advert广告 **/
	private Gson gson = new Gson();

	/**
	 * Reused by the banner, wine and ad listeners, whose responses all parse into a MsgList of
	 * Advert.
	 */
	private Type advertType = new TypeToken<MsgList<Advert>>() {
	}.getType();

	/**
	 * Fetches the banner list and feeds its image URLs to the cycle view with a 10000 ms interval;
	 * the error listener does nothing, so a failed request leaves the current banners in place.
	 */
	private void initAdvert() {
		String homeAdvertUrl = "http://shop.example/appapi/GOODSAPI.php?action=banner";
		Log.i("test", "homeAdvertUrl==" + homeAdvertUrl);
		JsonObjectRequest homeAdvertJsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(homeAdvertUrl),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("test", "homeAdvertJSONObject==" + jsonObject);
						MsgList<Advert> msgList = gson.fromJson(jsonObject.toString(), advertType);
						// Both lists are replaced before the success check, so an unsuccessful
						// response empties the fields while the cycle view keeps the images it
						// already shows.
						advertlist = new ArrayList<Advert>();
						advImageUrl = new ArrayList<String>();
						try {
							if (msgList.isSuccess()) {
								advertlist = msgList.getData();
								for (Advert advert : advertlist) {
									advImageUrl.add(advert.getLinkpic());
								}
								imageCycleView.setImageScaleType(ImageView.ScaleType.FIT_XY);
								imageCycleView.setImageResources(advImageUrl, advCycleViewListener);
								imageCycleView.setBroadcastTimeIntevel(10000);
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Tagging with the fragment lets cancelAll(this) in onDestroy find this request.
		homeAdvertJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(homeAdvertJsonObjectRequest);
	}

	/**
	 * Banner taps are ignored; displayImage loads each banner through the shared ImageLoader with
	 * the same default drawable passed in all three getFadeOptions slots.
	 */
	private ImageCycleView.ImageCycleViewListener advCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView view) {
			imageLoader.displayImage(imageURL, view, ToolImage.getFadeOptions(R.drawable.ic_default_home_ad,
					R.drawable.ic_default_home_ad, R.drawable.ic_default_home_ad));
		}
	};

	/** 初始化分类列表 **/
	private void initCategory() {
		categoryList = new ArrayList<Classification>();
		categoryList.add(new Classification(1, "白酒", R.drawable.home_btn_spirit));
		categoryList.add(new Classification(4, "葡萄酒", R.drawable.home_btn_wine));
		categoryList.add(new Classification(5, "洋酒", R.drawable.home_btn_abroad));
		categoryList.add(new Classification(7, "黄酒", R.drawable.home_btn_jiu));
		categoryList.add(new Classification(12, "啤酒", R.drawable.home_btn_beer));
		categoryList.add(new Classification(17, "饮料", R.drawable.home_btn_drinks));
		// The last two entries carry id 0 because the click handler opens their screens by
		// position and never reads their id.
		categoryList.add(new Classification(0, "积分商城", R.drawable.home_btn_integral));
		categoryList.add(new Classification(0, "联系我们", R.drawable.home_btn_contact));
		categoryGv.setAdapter(new ClassificationAdapter(categoryList, getActivity()));
	}

	/** Promotion商品酒品推荐 **/
	private void initPromotion() {
		String promotionUrl = "http://shop.example/appapi/GOODSAPI.php?action=promote_goods";
		Log.i("test", "homePromotionUrl==" + promotionUrl);
		JsonObjectRequest homePromotionJsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(promotionUrl),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Type type = new TypeToken<MsgList<Good>>() {
						}.getType();
						Log.i("test", "homePromotionJSONObject==" + jsonObject);
						MsgList<Good> msgList = gson.fromJson(jsonObject.toString(), type);
						try {
							if (msgList.isSuccess()) {
								promotionList = msgList.getData();
								// Keeps only the first three promotions, so the grid shows at most
								// three items.
								if (promotionList.size() > 3) {
									promotionList = promotionList.subList(0, 3);
								}
								promotionGv.setAdapter(new PromotionAdapter(getActivity(), promotionList,
										"promotion"));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		homePromotionJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(homePromotionJsonObjectRequest);
	}

	/** Brand品牌推荐 **/
	private void initBrand() {
		String brandUrl = "http://shop.example/appapi/GOODSAPI.php?action=brand_ad";
		Log.i("test", "homeBrandUrl==" + brandUrl);
		JsonObjectRequest homeBrandJsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(brandUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Type advertType = new TypeToken<MsgList<Advert>>() {
						}.getType();
						Log.i("test", "homeBrandJSONObject==" + jsonObject);
						MsgList<Advert> msgList = gson.fromJson(jsonObject.toString(), advertType);
						try {
							if (msgList.isSuccess()) {
								// The brand list is shown in full; the grid click reads it by
								// position.
								brandList = msgList.getData();
								brandGv
										.setAdapter(new BrandMesuemAdapter(getActivity(), brandList));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		homeBrandJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(homeBrandJsonObjectRequest);
	}

	/** 酒文化 **/
	private void initWine() {
		String wineUrl = "http://shop.example/appapi/GOODSAPI.php?action=tj";
		Log.i("test", "homeWineUrl==" + wineUrl);
		JsonObjectRequest homeWineJsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(wineUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("test", "homeWineJSONObject==" + jsonObject);
						MsgList<Advert> msgList = gson.fromJson(jsonObject.toString(), advertType);
						try {
							if (msgList.isSuccess()) {
								// Loads one image per index 0 to 3; with fewer than four entries
								// the first missing index throws inside the try, the catch
								// swallows it, and images set before that point remain.
								wineList = msgList.getData();
								// Only the first wine image gets FIT_XY here; the others keep the
								// scale type from the layout.
								firstIv.setScaleType(ImageView.ScaleType.FIT_XY);
								imageLoader.displayImage(wineList.get(0).getLinkpic(), firstIv, ToolImage
										.getFadeOptions(R.drawable.ic_default_wedding_big,
												R.drawable.ic_default_wedding_big,
												R.drawable.ic_default_wedding_big));
								imageLoader.displayImage(wineList.get(1).getLinkpic(), secondIv, ToolImage
										.getFadeOptions(R.drawable.ic_default_banner, R.drawable.ic_default_banner,
												R.drawable.ic_default_banner));
								imageLoader.displayImage(wineList.get(2).getLinkpic(), thirdIv, ToolImage
										.getFadeOptions(R.drawable.ic_default_wedding_small,
												R.drawable.ic_default_wedding_small,
												R.drawable.ic_default_wedding_small));
								imageLoader.displayImage(wineList.get(3).getLinkpic(), fourthIv, ToolImage
										.getFadeOptions(R.drawable.ic_default_wedding_small,
												R.drawable.ic_default_wedding_small,
												R.drawable.ic_default_wedding_small));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		homeWineJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(homeWineJsonObjectRequest);
	}

	/** 广告 **/
	private void initAd() {
		String wineAdUrl = "http://shop.example/appapi/GOODSAPI.php?action=ad";
		Log.i("test", "homeAdUrl==" + wineAdUrl);
		JsonObjectRequest homeAdJsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(wineAdUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("test", "homeAdJSONObject==" + jsonObject);
						MsgList<Advert> msgList = gson.fromJson(jsonObject.toString(), advertType);
						try {
							if (msgList.isSuccess()) {
								// Stored so onClick can read the first entry's link id; an empty
								// list throws on get(0) and is swallowed by the catch.
								wineAdList = msgList.getData();
								wineAdIv.setScaleType(ImageView.ScaleType.FIT_XY);
								imageLoader.displayImage(msgList.getData().get(0).getLinkpic(), wineAdIv,
										ToolImage.getFadeOptions(R.drawable.ic_default_banner,
												R.drawable.ic_default_banner, R.drawable.ic_default_banner));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		homeAdJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(homeAdJsonObjectRequest);
	}

	/** 首页热销商品列表 **/
	private void initHotSale() {
		String hotSaleUrl = "http://shop.example/appapi/GOODSAPI.php?action=hot_goods";
		Log.i("test", "homeHotSaleUrl==" + hotSaleUrl);
		JsonObjectRequest homeHotSaleJsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(hotSaleUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Type type = new TypeToken<MsgList<Good>>() {
						}.getType();
						Log.i("test", "homeHotSaleJSONObject==" + jsonObject);
						MsgList<Good> msgList = gson.fromJson(jsonObject.toString(), type);
						try {
							if (msgList.isSuccess()) {
								hotSaleList = msgList.getData();
								// 商品数小于30的情况下
								if (page < 3) {
									hotSaleLv.setAdapter(new ProductsAdapter(getActivity(),
											hotSaleList.subList(0, Math.min(page * 10, hotSaleList.size())),
											"product"));
								} else {
									hotSaleLv.setAdapter(new ProductsAdapter(getActivity(), hotSaleList
											.subList(0, hotSaleList.size()), "product"));
									hotSaleMoreTv.setText("已加载完毕");
								}
							} else {
								// An unsuccessful response undoes the page increment made by the
								// "more" click.
								page--;
								toastUtil.showToast("商品已加载完毕！");
							}
							// Dismissed here whether or not the response was successful; the catch
							// below also dismisses it and reports a network problem.
							progress.dismiss();
						} catch (Exception e) {
							progress.dismiss();
							toastUtil.showToast("首页信息失败,请查看网络是否畅通！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast is only shown for a non-null error, but the dialog is
						// dismissed in every case so it cannot stay on screen.
						if (error != null) {
							toastUtil.showToast("首页信息失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		homeHotSaleJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(homeHotSaleJsonObjectRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts banner rotation each time the fragment comes to the foreground.
		imageCycleView.startImageCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Calls pushImageCycle whenever the fragment leaves the foreground, the counterpart of
		// startImageCycle in onResume.
		imageCycleView.pushImageCycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged in the init methods, so none of their listeners run
		// after the fragment is destroyed; the dialog they would have dismissed is dismissed here.
		VolleyUtil.getQueue(getActivity()).cancelAll(this);
		progress.dismiss();
	}

}
