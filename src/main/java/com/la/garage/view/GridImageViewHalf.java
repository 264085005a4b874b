/*
 * An ImageView that measures as a square half the screen width, less a grid spacing dimension. The
 * size is fixed at construction, and the parent's measure specs are ignored.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.la.garage.R;

public class GridImageViewHalf extends ImageView {

	private int width;
	private int height;
	
	private Context mContext;
	
	public GridImageViewHalf(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public GridImageViewHalf(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public GridImageViewHalf(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void init(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		
		// Integer division truncates, so a 1081 px screen gives 540. With 1080 px and a spacing of
		// 10 px the side is 540 - 10 = 530.
		width = dm.widthPixels / 2 - mContext.getResources().getDimensionPixelSize(R.dimen.select_phone_item_grid_view_space);
		height = width;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure is not called, so the parent's measure specs have no effect.
		setMeasuredDimension(width, height);
	}
	
	public int getViewWidth(){
		return width;
	}
}
