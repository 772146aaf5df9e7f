/*
 * Builds styled text in which one slice of a string gets its own size, style and color.
 */
package com.velralio.ninewine.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

/**
 * 改变TextView中不同部分文字的大小
 *
 */
public class SpanBuilderText {

	public static SpannableStringBuilder change(Activity activity, int color,
			String text, int style, int textSize, int start, int end) {
		ColorStateList csl = ColorStateList.valueOf(activity.getResources()
				.getColor(color));
		SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
		// The span runs from start up to length minus end, so end counts from the tail. For
		// example, "¥12.50" with start 1 and end 3 styles indices 1 to 3, which is "12". With
		// SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the span's end is also styled.
		spBuilder.setSpan(new TextAppearanceSpan(null, style, textSize, csl,
				null), start, spBuilder.length() - end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spBuilder;
	}
}
