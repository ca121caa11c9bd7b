/*
 * Fills a caller-supplied LinearLayout with a row of indicators and highlights one at a time. The
 * indicators are either numbered TextViews or plain ImageViews. The setters only store values,
 * which are read when initView builds the children, so they must be called before it. initView
 * clears the parent, builds childCount children and selects index 0. After that, selectedViewIndex
 * moves the highlight, using oldIndex to know which child to switch back to the unselected look.
 */
package com.caldadex.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 此类主要功能 ：实现一组选中的圆
 */
public class GroupChooseView {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TEXT = 3;

	//子View的个数
	private int childCount = 5;
	//选中的图片资源
	private int selectedImgResource = android.R.drawable.radiobutton_on_background;
	//没有选择的图片资源
	private int unselectedImgResource = android.R.drawable.radiobutton_off_background;
	//相对应字体背景色和数字字体的颜色，和范围样式
	private int textOnColor = Color.WHITE;
	private int textOffColor = Color.BLACK;
	private int textSize = 15;

	/**
	 * A value of -1 means no child is highlighted yet.
	 */
	private int oldIndex = -1;

	private LinearLayout.LayoutParams params;

	private LinearLayout layParent;
	private Context context;
	private int showType ;
	private int margin = 5;
	/**
	 * Only TYPE_TEXT is ever compared. Any other value, TYPE_IMAGE included, builds ImageViews.
	 */
	public GroupChooseView(Context context,LinearLayout layParent,int type){
		this.context = context;
		this.layParent = layParent;
		this.showType = type;
	}

	/**
	 *
	 * @param count 子View的个数
	 */
	public void setCount(int count){
		this.childCount = count;
	}

	/**
	 *
	 * @param onImgResource 选中的图片资源
	 * @param offImgResource 未选中的图片资源
	 */
	public void setImageResource(int onImgResource,int offImgResource){
		this.selectedImgResource = onImgResource;
		this.unselectedImgResource = offImgResource;
	}

	public void setTextValue(int onColor,int offColor,int size){
		this.textOnColor = onColor;
		this.textOffColor =offColor;
		this.textSize=size;
	}

	/**
	 * The margin is read only when initView first creates params. Once params exist, through
	 * initView or setParams, later calls here do not change the layout.
	 */
	public void setMargin(int margin){
		this.margin = margin;
	}
	/**
	 * 初始化界面
	 */
	public void initView(){
		if(params == null){
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
		}

		// Clearing first lets initView be called again without stacking a second row of children.
		layParent.removeAllViews();
		// A count of 0 or less leaves the parent empty and does not reset oldIndex.
		if(childCount>=1){
			if(showType == TYPE_TEXT){
				createTextView();
			}else{
				createView();
			}
			// Index 0 is selected after each rebuild; oldIndex is reset first so the early return
			// cannot leave the new first child unselected.
			oldIndex = -1;
			selectedViewIndex(0);
		}
	}

	//设置params布局参数
	public void setParams(LinearLayout.LayoutParams params){
		this.params = params;
	}

	//method to create the image views and add them to the parent layout
	private void createView(){
		for (int i = 0; i < childCount; i++) {
			ImageView image = new ImageView(context);
			image.setImageResource(unselectedImgResource);
			// Every child shares this one params object.
			layParent.addView(image,params);
		}
	}

	private void createTextView(){
		for (int i = 0; i < childCount; i++) {
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			// Labels run from 1 to childCount; a count of 3 gives 1, 2, 3.
			text.setText(String.valueOf(i+1));
			text.setTextColor(textOffColor);
			text.setTextSize(textSize);
			text.setBackgroundResource(unselectedImgResource);
			layParent.addView(text, params);
		}
	}

	//method to select the view if it is not null
	public void selectedViewIndex(int index){
		// An index past the last child makes getChildAt return null, which matches neither branch
		// below. oldIndex still moves to that index, so the previous child is cleared and nothing
		// is highlighted.
		if(index == oldIndex){
			return;
		}
		if(oldIndex != -1){
			View oldView = layParent.getChildAt(oldIndex);
			if(oldView instanceof TextView){
				((TextView)oldView).setTextColor(textOffColor);
				oldView.setBackgroundResource(unselectedImgResource);
			}else if(oldView instanceof ImageView){
				((ImageView)oldView).setImageResource(unselectedImgResource);
			}

		}
		oldIndex = index;
		View view = layParent.getChildAt(index);
		if(view instanceof TextView){
			((TextView)view).setTextColor(textOnColor);
			view.setBackgroundResource(selectedImgResource);
		}else if(view instanceof ImageView){
			((ImageView)view).setImageResource(selectedImgResource);
		}
	}
}
