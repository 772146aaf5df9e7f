/*
 * A dialog showing a date picker above a 24-hour time picker, both preset from a millisecond
 * timestamp. The positive button reports the chosen minute to an OnDateTimeSetListener. The
 * neutral button sends a broadcast with action "DateTimePickerDialog" instead. The negative button
 * only closes the dialog. Each button also dismisses the dialog, as AlertDialog buttons do.
 */
package com.velralio.ninewine.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择对话框
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnDateTimeSetListener onDateTimeSetListener;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		Calendar calendar = Calendar.getInstance();
		// Calendar uses the device's default time zone, so the timestamp is shown as local time.
		calendar.setTimeInMillis(date);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		// Months are zero-based in both Calendar and DatePicker, so the value passes straight
		// through. No change listener is needed because the values are read only on click.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEUTRAL, "立即送出", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			// 确定：回调所选时间的毫秒数
			if (onDateTimeSetListener != null) {
				// Clearing focus commits a value still being typed into a picker's text field, so
				// the getters below see it.
				datePicker.clearFocus();
				timePicker.clearFocus();
				Calendar calendar = Calendar.getInstance();
				// set zeroes the seconds but leaves MILLISECOND alone, so milliseconds are cleared
				// on the next line and the result is an exact minute. With no listener set, the
				// positive button only dismisses.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				calendar.set(Calendar.MILLISECOND, 0);
				onDateTimeSetListener.OnDateTimeSet(this, calendar.getTimeInMillis());
			}
		} else if (which == BUTTON_NEUTRAL) {
			// 立即送出：通知订单界面
			getContext().sendBroadcast(new Intent("DateTimePickerDialog"));
		}
	}

	/**
	 * 时间选择回调
	 */
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
