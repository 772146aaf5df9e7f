/*
 * Static helpers that fill the custom title layout of an activity: each installs the layout on the
 * window, then looks up the left, centre and right views and sets them from the arguments. The
 * activity must have requested Window.FEATURE_CUSTOM_TITLE before setting its content. Centre and
 * right slots take either a non-empty String, shown as text, or an Integer, used as a drawable
 * resource id; anything else leaves that slot as the layout has it. The static fields keep the
 * views of the activity styled most recently.
 */
package com.velralio.ninewine.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.ninewine.R;

/**
 * 自定义标题栏
 */
public class TitleBarStyle {

	private static ImageView leftIv; //左按钮
	private static TextView leftTv; //左按钮
	private static TextView titleTv;
	private static TextView rightTv;
	private static ImageView titleIv;
	private static ImageView rightIv;

	/**
	 * 标准样式设置
	 * */
	public static void setStyle(final Activity context,int left_visi,Object title,Object right){
		/*注意这里会有一个小箭头样式的图片*/
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);
		// Only View.VISIBLE shows the back icon and wires it to finish the activity;
		// other values leave the icon at its layout visibility.
		if (left_visi == View.VISIBLE) {
			leftIv = (ImageView) context.findViewById(R.id.titlebar_left_iv);
			leftIv.setVisibility(left_visi);
			leftIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
		}
		
		//中间的标题栏可由文字或图片构成
		if(title instanceof String && title != null && !title.equals("")){
			// Null, an empty string and any type other than String or Integer match neither
			// branch, so the title keeps its layout content.
			titleTv = (TextView) context.findViewById(R.id.titlebar_title_tv);
			titleTv.setText(title.toString());
		}else if(title instanceof Integer){
			titleIv = (ImageView) context.findViewById(R.id.titlebar_title_iv);
			// The Integer is read back through its string form and used as the drawable resource
			// id.
			titleIv.setImageResource(Integer.parseInt(title.toString()));
		}
		
		//右边的标题栏可由文字或图片构成
		if(right instanceof String && right != null && !right.equals("")){
			rightTv = (TextView) context.findViewById(R.id.titlebar_right_tv);
			// The right views are made visible here, while the centre views keep their layout
			// visibility.
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText(right.toString());
		}else if(right instanceof Integer){
			rightIv = (ImageView) context.findViewById(R.id.titlebar_right_iv);
			rightIv.setVisibility(View.VISIBLE);
			rightIv.setImageResource(Integer.parseInt(right.toString()));
		}
	}
	
	
	/**
	 * 标准样式设置(左边有个左箭头和返回文字)
	 * */
	public static void setStyleWithBack(final Activity context,int left_visi,String back,Object title,Object right){
		// Same title and right rules as setStyle, plus a caption beside the back arrow.
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);
		
		//左边返回按钮
		if (left_visi == View.VISIBLE) {
			leftIv = (ImageView) context.findViewById(R.id.titlebar_left_iv);
			leftIv.setVisibility(left_visi);
			leftIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
			// back must be non-null whenever left_visi is VISIBLE, since toString is called on it;
			// the arrow and the caption both finish the activity.
			leftTv = (TextView) context.findViewById(R.id.titlebar_left_tv);
			leftTv.setText(back.toString());
			leftTv.setVisibility(left_visi);
			leftTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
		}
		
		//中间的标题栏可由文字或图片构成
		if(title instanceof String && title != null && !title.equals("")){
			titleTv = (TextView) context.findViewById(R.id.titlebar_title_tv);
			titleTv.setText(title.toString());
		}else if(title instanceof Integer){
			titleIv = (ImageView) context.findViewById(R.id.titlebar_title_iv);
			titleIv.setImageResource(Integer.parseInt(title.toString()));
		}
		
		//右边的标题栏可由文字或图片构成
		if(right instanceof String && right != null && !right.equals("")){
			rightTv = (TextView) context.findViewById(R.id.titlebar_right_tv);
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText(right.toString());
		}else if(right instanceof Integer){
			rightIv = (ImageView) context.findViewById(R.id.titlebar_right_iv);
			rightIv.setVisibility(View.VISIBLE);
			rightIv.setImageResource(Integer.parseInt(right.toString()));
		}
	}
	
	
	/**
	 * 标准样式设置(左边图片和文字可自定义)
	 * */
	public static void setStyleWithSearch(final Activity context,Object left,String back,Object title,Object right){
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);
		
		//左边按钮
		leftIv = (ImageView) context.findViewById(R.id.titlebar_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setImageResource(Integer.parseInt(left.toString()));
		leftTv = (TextView) context.findViewById(R.id.titlebar_left_tv);
		leftTv.setVisibility(View.VISIBLE);
		leftTv.setText(back.toString());
		
		//中间的标题栏可由文字或图片构成
		if(title instanceof String && title != null && !title.equals("")){
			titleTv = (TextView) context.findViewById(R.id.titlebar_title_tv);
			titleTv.setText(title.toString());
		}else if(title instanceof Integer){
			titleIv = (ImageView) context.findViewById(R.id.titlebar_title_iv);
			titleIv.setImageResource(Integer.parseInt(title.toString()));
		}
		
		//右边的标题栏可由文字或图片构成
		if(right instanceof String && right != null && !right.equals("")){
			rightTv = (TextView) context.findViewById(R.id.titlebar_right_tv);
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText(right.toString());
		}else if(right instanceof Integer){
			rightIv = (ImageView) context.findViewById(R.id.titlebar_right_iv);
			rightIv.setVisibility(View.VISIBLE);
			rightIv.setImageResource(Integer.parseInt(right.toString()));
		}
		
	}
	
	
}
