/*
 * A looping image banner. setImageResources builds one indicator dot per URL and installs a pager
 * adapter with an effectively unbounded page count, so each page index maps back into the URL list
 * by remainder. Loading images and handling taps are left to the caller's ImageCycleViewListener.
 * Rotation runs on a Handler: the timer task moves the pager one page forward, the page-change
 * listener repaints the dots and caption, and when the pager settles to idle it calls
 * startImageCycle, which schedules the next tick. Callers set images first and then call
 * startImageCycle; pushImageCycle pauses rotation.
 */
package com.velralio.ninewine.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralio.ninewine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环图片轮换控件示例.
 * 
 * <pre>
 *      该控件为商品详情，首页广告Banner控件。
 *      优点：
 *         1、没其他依赖，可直接使用ViewPager实现
 *         2、只有在有多张图片时，才开启轮播功能并显示导航小点，否则只显示一张图片。
 *         3、简单的实现图片轮换功能，需要加载图片资源时，只需要实现ImageCycleViewListener里面的方法即可，比较灵活。
 * </pre>
 */
public class ImageCycleView extends LinearLayout {
    /** 上下文 */
    private Context mContext;
    /** 图片轮播视图 */
    private ViewPager advVp = null;
    @SuppressWarnings("unused")
    private ImageCycleAdapter mAdvAdapter;
    /** 滚动图片视图 */
    private ImageView mImageView = null;
    /** 图片滚动当前图片下标 */
    private int mImageIndex = 0;
    /** 手机密度 */
    private float mScale;
    /** 图片标题 */
    private TextView advBottomTv;
    /** 图片数量 */
    private TextView advImageSizeTv;
    /** 图片导航小点 */
    private ViewGroup advDotLl;
    /** 是否自动播放 */
    private boolean isAutoPlay = true;
    /** 定义轮播图片数组 */
    private ImageView[] mImageViews = null;
    /** 图片轮播的间隔时间 */
    private long intevalMils = DEFAULT_INTEVALMILS;
    /** 图片标题集合 */
    private ArrayList<String> imageNameList = new ArrayList<String>();
    /** 图片链接地址集合 */
    private List<String> imageUrlList = new ArrayList<String>();
    /** 图片展示缩放类型 */
    private ImageView.ScaleType scaleType = null;
    /** 默认时间 */
    private static final long DEFAULT_INTEVALMILS = 3 * 1000;

    /**
     * 图片轮播视图.
     * 
     * @param context
     *            the context
     */
    public ImageCycleView(Context context) {
        this(context, null);
    }

    /**
     * 图片轮播视图.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScale = context.getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(
                R.layout.layout_adv_cycle_view, this);
        advVp = (ViewPager) findViewById(R.id.adv_cycle_pager);
        // The listener is attached before any adapter exists; it keeps the dots and caption in
        // step with the pager and restarts the timer whenever paging settles.
        advVp.setOnPageChangeListener(new GuidePageChangeListener());
        advVp.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch other than a lift or a cancel pauses the rotation, and these resume it as
                // startImageCycle allows; returning false leaves the event to the ViewPager so swiping still works.
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startImageCycle();
                    break;
                default:
                    stopImageTimerTask();
                    break;
                }
                return false;
            }
        });
        advDotLl = (ViewGroup) findViewById(R.id.adv_cycle_bottom_dot_ll);
        advBottomTv = (TextView) findViewById(R.id.adv_cycle_bottom_tv);
        advImageSizeTv = (TextView) findViewById(R.id.adv_cycle_imagesize_tv);
    }

    // 以下为API.

    /**
     * 设置轮播图片的链接地址及加载监听.
     * 
     * @param imageUrlList
     *            the ArrayList<String>集合对象
     */
    public void setImageResources(List<String> imageUrlList,
            ImageCycleViewListener imageCycleViewListener) {
        // 清除所有子视图
        this.imageUrlList = imageUrlList;
        // Dots from an earlier call are cleared so repeated calls don't stack indicators;
        // mImageViews holds these dots, not the pages.
        advDotLl.removeAllViews();
        // 图片广告数量
        final int imageCount = imageUrlList.size();
        mImageViews = new ImageView[imageCount];
        for (int i = 0; i < imageCount; i++) {
            mImageView = new ImageView(mContext);
            mImageViews[i] = mImageView;
            // With exactly one image the dot gets no background, so no indicator shows; otherwise
            // dot 0 starts focused to match pager position 0.
            if (imageUrlList.size() != 1) {
                if (i == 0) {
                    mImageViews[i].setBackgroundResource(R.drawable.dot_focus);
                } else {
                    mImageViews[i].setBackgroundResource(R.drawable.dot_blur);
                }
            }
            advDotLl.addView(mImageViews[i]);
        }
        // A new adapter is built on each call, and it reads the imageUrlList field directly for
        // its count and URLs.
        mAdvAdapter = new ImageCycleAdapter(mContext, imageCycleViewListener);
        advVp.setAdapter(mAdvAdapter);

        // Count label, e.g. three URLs show "3张".
        advImageSizeTv.setText(imageCount + "张");

    }

    /**
     * 设置轮播图片的正文文本信息.
     * 
     * @param imageTextList
     *            the ArrayList<String>集合对象
     */
    public void setTextResources(ArrayList<String> imageTextList) {
        // An empty list is ignored and earlier captions stay; otherwise the first caption is shown
        // here, because onPageSelected only runs when the page changes.
        if (!imageTextList.isEmpty()) {
            imageNameList = imageTextList;
            findViewById(R.id.adv_cycle_bottom_ll).setBackgroundColor(Color.parseColor("#33000000"));
            advBottomTv.setVisibility(View.VISIBLE);
            advBottomTv.setText(imageTextList.get(0));
        }
    }

    /**
     * 设置播放的图片剪切的样式.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // Only ImageViews that the adapter creates after this call get the type, while recycled
        // views keep theirs, so set it before setImageResources.
        this.scaleType = scaleType;
    }

    /**
     * 设置是否自动播放.
     * <p>
     * 
     * @param isAutoPlay
     *            the new 是否自动播放
     */
    public void setAutoPlay(boolean isAutoPlay) {
        // Read only by startImageCycle: with false, a start call stops the timer instead, so
        // rotation stays off while swiping still works.
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * 设置轮播的图片间隔时间.
     * <p>
     * 默认是3000毫秒
     * 
     * @param mils
     *            the new 广播间隔时间
     */
    public void setBroadcastTimeIntevel(long mils) {
        // Used as the delay for each tick scheduled after this call; a tick already queued keeps
        // its old delay.
        this.intevalMils = mils;
    }

    /**
     * 开始轮播(手动控制自动轮播与否，便于资源控件）.
     */
    public void startImageCycle() {
        // A single image never rotates. An empty list still schedules ticks, but the task does
        // nothing until setImageResources has built the dots.
        if (imageUrlList.size() == 1) {
            return;
        } else {
            if (isAutoPlay) {
                startImageTimerTask();
            } else {
                stopImageTimerTask();
            }
        }
    }

    /**
     * 暂停轮播——用于节省资源.
     */
    public void pushImageCycle() {
        stopImageTimerTask();
    }

    /**
     * 开始轮播图切换
     */
    private void startImageTimerTask() {
        // Clearing first keeps at most one pending tick however often start is called, e.g. by
        // both the touch-up and the idle handler.
        stopImageTimerTask();
        // 按设定的间隔时间切换图片
        mHandler.postDelayed(mImageTimerTask, intevalMils);
    }

    /**
     * 停止轮播图切换
     */
    private void stopImageTimerTask() {
        // isStop is only ever set to true, and every start passes through here first, so the task
        // does not repost itself; the next tick comes from the idle state calling startImageCycle
        // once the page has moved.
        isStop = true;
        mHandler.removeCallbacks(mImageTimerTask);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so the task changes the pager on
     * that thread.
     */
    private Handler mHandler = new Handler();
    /** 轮播task */
    private Runnable mImageTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews != null) {
                // Moves one page forward; with the unbounded count the position only grows, e.g. 2
                // becomes 3, which onPageSelected maps to dot 0 when there are three images.
                advVp.setCurrentItem(
                        advVp.getCurrentItem() + 1);
                if (!isStop) {
                    mHandler.postDelayed(mImageTimerTask, intevalMils);
                }
            }
        }
    };
    /** 判断停止或不停止 */
    private boolean isStop;

    /**
     * 轮播控件的监听事件
     */
    public static interface ImageCycleViewListener {
        /**
         * 加载图片资源
         * 
         * @param imageURL
         * @param imageView
         */
        public void displayImage(String imageURL, ImageView imageView);

        /**
         * 单击图片事件
         * 
         * @param position
         * @param imageView
         */
        public void onImageClick(int position, View imageView);
    }

    /**
     * 填充ViewPager的页面适配器.
     */
    private class ImageCycleAdapter extends PagerAdapter {
        /**
         * Pages removed in destroyItem are kept here and handed out again by instantiateItem, so
         * only a few ImageViews exist however far the pager scrolls.
         */
        private ArrayList<ImageView> mImageViewCacheList;
        private Context mContext;
        private ImageCycleViewListener mImageCycleViewListener;

        public ImageCycleAdapter(Context context,
                ImageCycleViewListener imageCycleViewListener) {
            mContext = context;
            mImageCycleViewListener = imageCycleViewListener;
            mImageViewCacheList = new ArrayList<ImageView>();
        }

        @Override
        public int getCount() {
            // Reports an effectively endless page count so the pager can keep moving forward; each
            // position maps back into the image list with position % size, e.g. position 7 with 3
            // images is image 1. No images, no pages.
            return imageUrlList.isEmpty() ? 0 : Integer.MAX_VALUE;

        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // imageUrlList is not empty here: getCount gives no pages for an empty list.
            String imageUrl = imageUrlList.get(position
                    % imageUrlList.size());

            ImageView imageView = null;
            if (mImageViewCacheList.isEmpty()) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                if (scaleType != null) {
                    imageView.setScaleType(scaleType);
                }
            } else {
                // A reused view gets a new click listener, tag and image below, so nothing from
                // its old position remains.
                imageView = mImageViewCacheList.remove(0);
            }

            // 设置图片点击监听
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener keeps the raw pager position; the remainder turns it into a
                    // list index, e.g. position 5 with 2 images reports 1.
                    mImageCycleViewListener.onImageClick(position
                            % imageUrlList.size(), v);
                }
            });

            // The URL is left on the view as its tag before the listener is asked to display it.
            imageView.setTag(imageUrl);
            container.addView(imageView);
            mImageCycleViewListener.displayImage(imageUrl, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            // The container is the pager itself, since this adapter is only set on advVp; the
            // detached view then goes to the cache.
            advVp.removeView(view);
            mImageViewCacheList.add(view);
        }

    }

    /**
     * 指引页面改监听器.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                break;
            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                break;
            // Idle follows both a finished drag and the timer's page change, so the countdown
            // restarts in either case.
            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                startImageCycle();
                break;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Maps the unbounded pager index to a dot, e.g. index 7 with 3 dots selects dot 1.
            int selectItems = index % mImageViews.length;

            mImageIndex = selectItems;
            mImageViews[selectItems].setBackgroundResource(R.drawable.dot_focus);

            // Captions are matched by index; an image without one hides the caption, e.g. 3 images
            // with 2 captions hides it on the third.
            if (!imageNameList.isEmpty()
                    && mImageIndex < imageNameList.size()) {
                advBottomTv.setVisibility(View.VISIBLE);
                advBottomTv.setText(imageNameList.get(selectItems));
            } else {
                advBottomTv.setVisibility(View.GONE);
            }
            for (int i = 0; i < mImageViews.length; i++) {
                if (selectItems != i) {
                    mImageViews[i]
                            .setBackgroundResource(R.drawable.dot_blur);
                }
            }
        }
    }
}
