/*
 * A RelativeLayout that inflates an image button with a second button over its top-right corner.
 * It offers setters for the buttons' listeners, the image, the scale type and the corner button's
 * visibility. Every constructor runs init, which looks up both buttons. Each setter writes to one
 * of those buttons, so init must have run first.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmevex.five_gapp.R;

/**
 * 带右上角删除按钮的图片控件。
 */
public class LongClickDeleteView extends RelativeLayout {

	private ImageButton body = null;//整个控件
	private ImageButton rightTop = null;//右上角删除按钮
	private LayoutInflater mInflater=null;
	
	private Context mContext=null;
	public LongClickDeleteView(Context context){
		this(context,null);
	}
	
	public LongClickDeleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;		
		init();
	}

	public LongClickDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		init();
	}
	
	public void init(){
		mInflater=LayoutInflater.from(mContext);		
		// Passing this as the root attaches the inflated layout to this view, so v is this view
		// and the lookups below search its new children.
		View v=mInflater.inflate(R.layout.longclickdelete, this);
		body=(ImageButton) v.findViewById(R.id.body_img);
		rightTop=(ImageButton) v.findViewById(R.id.right_top);
	}
	/**
	 * 设置内容的点击事件
	 * @param click
	 */
	public void setBodyClick(OnClickListener click){
		body.setOnClickListener(click);
	}
	/**
	 * 设置删除按钮的点击事件
	 * @param click
	 */
	public void setRightTopClick(OnClickListener click){
		rightTop.setOnClickListener(click);
	}
	/**
	 * 设置长按事件
	 * @param longclick
	 */
	public void setbodyLongClick(OnLongClickListener longclick){
		body.setOnLongClickListener(longclick);
	}
	/**
	 * 设置删除按钮是否隐藏
	 * @param flag true显示，false隐藏
	 */
	public void displayRightTop(boolean flag){
		if(flag){
			rightTop.setVisibility(VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			rightTop.setVisibility(GONE);
		}
	}
	
	/**
	 * 为控件添加Bitmap
	 * @param bitmap
	 */
	public void setBodyImageBitmap(Bitmap bitmap){
		body.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置控件图片适应控件方式
	 * @param scaleType
	 */
	public void setBodyImageScareType(ImageView.ScaleType scaleType){
		body.setScaleType(scaleType);
	}
	
	
}
