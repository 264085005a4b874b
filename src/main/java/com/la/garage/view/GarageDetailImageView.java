/*
 * An ImageView that always measures as a square whose side is the screen width in pixels. The size
 * is computed once at construction from the display metrics, and the parent's measure specs are
 * ignored.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class GarageDetailImageView extends ImageView {

	private int width;
	private int height;
	
	private Context mContext;
	
	public GarageDetailImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public GarageDetailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public GarageDetailImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void init(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		
		// On a screen 1080 px wide the view measures 1080 x 1080.
		width = dm.widthPixels;
		height = width;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure is not called, so the parent's measure specs and the image's own size
		// have no effect.
		setMeasuredDimension(width, height);
	}
	
	public int getViewWidth(){
		return width;
	}
}
