/*
 * An ImageView that always measures as a square one third of the screen width, whatever its parent
 * offers.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollImageView extends ImageView {
	private Context mContext;
	private int width;
	private int height;

	public ScrollImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ScrollImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Computed once at construction: on a 1080 px wide screen, width and height are both 360.
	 */
	private void init() {
		int w = mContext.getResources().getDisplayMetrics().widthPixels;
		width = w / 3;
		height = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure is skipped, so layout params and measure specs have no effect on the
		// size.
		setMeasuredDimension(width, height);
	}
}
