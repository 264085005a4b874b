/*
 * A small compound view inflated from thum_up_comment_view that pairs an icon with a count label.
 * Callers set the icon resource, the count text with an optional color, and the label's
 * visibility. initView, run by each constructor, binds the two children before any setter can be
 * used.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;

public class ThumbUpCommentView extends RelativeLayout {
	private TextView tvNumber;
	private ImageView iv_img;
	private Context mContext;

	public ThumbUpCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public ThumbUpCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public ThumbUpCommentView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.thum_up_comment_view, this, true);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tvNumber = (TextView) findViewById(R.id.tv_number);
	}

	public void setIvImg(int resId){
		iv_img.setImageResource(resId);
	}
	
	public void setTvNumberText(CharSequence ch) {
		tvNumber.setText(ch);
	}
	
	/**
	 * Sets the text and the color together; the color is a resolved ARGB int, not a resource id.
	 */
	public void setTvNumberText(CharSequence ch,int textColor) {
		tvNumber.setText(ch);
		tvNumber.setTextColor(textColor);
	}
	
	/**
	 * Hides or shows only the count; the icon stays as it is.
	 */
	public void setTvNumberTextVisibility(int visibility) {
		tvNumber.setVisibility(visibility);
	}

	

	
}
