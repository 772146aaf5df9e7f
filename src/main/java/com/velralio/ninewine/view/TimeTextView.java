/*
 * Shows a day, hour, minute and second countdown in four text fields of an inflated layout.
 * setTime parses the values, paints them and queues a message that ticks once a second; each tick
 * borrows down through seconds, minutes, hours and days and repaints, until days drop below zero
 * or stopComputeTime is called.
 */
package com.velralio.ninewine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralio.ninewine.R;

/**
 * 自定义控件
 * 倒计时专用
 * */
public class TimeTextView extends LinearLayout {

	private Context mContext;
	
	private TextView mDay;
	private TextView mHour;
	private TextView mMin;
	private TextView mSec;
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	
	
	
	public TimeTextView(Context context) {
		super(context);
		mContext = context;
		inflateLayout();
	}
	public TimeTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		inflateLayout();
	}
	@SuppressLint("NewApi")
	public TimeTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		inflateLayout();
	}


	private  void inflateLayout() {
		addView(LayoutInflater.from(mContext).inflate(R.layout.layout_time_limited, null));
		mDay = (TextView) findViewById(R.id.time_limited_days_tv);
		mHour = (TextView) findViewById(R.id.time_limited_hours_tv);
		mMin = (TextView) findViewById(R.id.time_limited_minutes_tv);
		mSec = (TextView) findViewById(R.id.time_limited_seconds_tv);
	}
	
	/**
	 * 设置时间
	 * */
	public void  setTime(String day,String hour,String minute,String second){
		// An empty or null string counts as zero; a non-numeric one makes Long.parseLong throw
		// NumberFormatException.
		if(TextUtils.isEmpty(day)){
			days = 0;
		}else{
			days = Long.parseLong(day);
		}
		if(TextUtils.isEmpty(hour)){
			hours = 0;
		}else{
			hours = Long.parseLong(hour);
		}
		if(TextUtils.isEmpty(minute)){
			minutes = 0;
		}else{
			minutes = Long.parseLong(minute);
		}
		if(TextUtils.isEmpty(second)){
			seconds = 0;
		}else{
			seconds = Long.parseLong(second);
		}
		setUi();
		// Dropping any queued tick first keeps a single one-second chain when setTime is called
		// again.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 1000);
		
	}
	
	private void setUi(){
		mDay.setText(String.valueOf(days));
		// Hours, minutes and seconds are padded to two digits, e.g. 7 shows as 07; days are not
		// padded.
		if(hours<10){
			mHour.setText("0"+String.valueOf(hours));
		}else{
			mHour.setText(String.valueOf(hours));
		}
		if(minutes < 10){
			mMin.setText("0"+String.valueOf(minutes));
		}else{
			mMin.setText(String.valueOf(minutes));
		}
		if(seconds < 10){
			mSec.setText("0"+String.valueOf(seconds));
		}else{
			mSec.setText(String.valueOf(seconds));
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Nothing sets run back to true, so after stopComputeTime ticks end and a later
				// setTime only paints its values.
				if(run&&computeTime()){
					setUi();
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 时间控件的计算方法
	 * @return 倒计时是否仍在进行(倒计时完毕时返回false)
	 * */
	private boolean computeTime() {
		// Example: 1 day 00:00:00 becomes 0 days 23:59:59. From 0 days 00:00:00 days reaches -1,
		// false is returned, and the 00 values painted last stay on screen.
		seconds--;
		boolean isCounting = true;
		
		if(seconds < 0){
			minutes--;
			seconds = 59;
			
			if(minutes < 0){
				minutes = 59;
				hours --;
				
				if(hours < 0){
					hours = 23;
					days--;
					
					if(days < 0){
						isCounting = false;
					}
				}
			}
		}
		return isCounting;
	}

	private boolean run = true;
	
	/**
	 * 停止倒计时
	 * */
	public void stopComputeTime(){
		run = false;
	}
}
