/*
 * A title bar inflated from title_bar with left, title and right text views and the same setters
 * and getters as SettingItem. Unlike SettingItem, its left view starts with a listener that
 * finishes the hosting Activity and plays a slide-out animation. Callers can replace that back
 * behavior through setLefttButtonListener or hide it with setLeftVisisble.
 */
package com.la.garage.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;

public class TitleBar extends RelativeLayout {
	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private Context mContext;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public TitleBar(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Default back action. It casts getContext() to Activity, so the bar must be inflated with
		// an Activity context or a click throws ClassCastException.
		tvLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Activity activity = (Activity) TitleBar.this.getContext();
				activity.finish();
				// An entering animation of 0 means none; the call comes right after finish so the
				// closing screen slides out to the right.
				activity.overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		});
	}

	public void setLeftTextColor(int color) {
		tvLeft.setTextColor(color);
	}

	public void setLeftTextBackground(int res) {
		tvLeft.setBackgroundResource(res);
	}

	/**
	 * Returns the left label text; an empty label gives an empty string.
	 */
	public String getLeftTxt() {
		String leftTxt = tvLeft.getText().toString();
		if (leftTxt.equals("")) {
			leftTxt = "";
		}
		return leftTxt;
	}

	public void setLeftText(String str) {
		tvLeft.setText(str);
	}

	public void setRightButtonListener(OnClickListener l) {
		tvRight.setOnClickListener(l);
	}

	/**
	 * Replaces the default finish-on-click behavior set in initView.
	 */
	public void setLefttButtonListener(OnClickListener l) {
		tvLeft.setOnClickListener(l);
	}

	public void setTitleText(CharSequence str) {
		tvTitle.setText(str);
	}

	public void setTitleColor(int color) {
		tvTitle.setTextColor(color);
	}

	public String getRightTxt() {
		String rightTxt = tvRight.getText().toString();
		if (rightTxt.equals("")) {
			rightTxt = "";
		}
		return rightTxt;
	}
	
	public void setRightText(String str) {
		tvRight.setText(str);
	}
	
	/**
	 * Returns the same value as getRightTxt.
	 */
	public String getRightText() {
		String rightTxt = tvRight.getText().toString();
		if (rightTxt.equals("")) {
			rightTxt = "";
		}
		return rightTxt;
	}
	
	public void setRightBackground(int res) {
		tvRight.setBackgroundResource(res);
	}

	public void setRightTextSize(float size) {
		tvRight.setTextSize(size);
	}

	public void setRightVisisble(int visible) {
		tvRight.setVisibility(visible);
	}

	public void setLeftVisisble(int visible) {
		tvLeft.setVisibility(visible);
	}
}
