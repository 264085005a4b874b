/*
 * A compound row inflated from setting_item with left, title and right text views. It exposes
 * setters for their text, color, background, visibility and click listeners, plus getters for the
 * left and right text. The three views are looked up once in initView, which every constructor
 * calls, so all setters rely on it having run.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;

public class SettingItem extends RelativeLayout {
	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private Context mContext;

	public SettingItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public SettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public SettingItem(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	/**
	 * attachToRoot is true, so the layout's children become children of this RelativeLayout and
	 * the findViewById calls below find them.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.setting_item, this, true);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	public void setLeftTextColor(int color) {
		tvLeft.setTextColor(color);
	}

	public void setLeftTextBackground(int res) {
		tvLeft.setBackgroundResource(res);
	}

	/**
	 * Returns the displayed text as a String; an empty label yields an empty string, since the if
	 * branch leaves the value unchanged.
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

	/**
	 * Replaces any earlier listener on the right label only; the row itself gets no listener here.
	 */
	public void setRightButtonListener(OnClickListener l) {
		tvRight.setOnClickListener(l);
	}

	public void setLefttButtonListener(OnClickListener l) {
		tvLeft.setOnClickListener(l);
	}

	public void setTitleText(CharSequence str) {
		tvTitle.setText(str);
	}

	public void setTitleColor(int color) {
		tvTitle.setTextColor(color);
	}

	/**
	 * Gives the same result as getRightText; both read the current right label.
	 */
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

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setRightVisisble(int visible) {
		tvRight.setVisibility(visible);
	}

	public void setLeftVisisble(int visible) {
		tvLeft.setVisibility(visible);
	}
}
