/*
 * A GridView that measures tall enough to show every item at once and forwards its touch events to
 * an XScrollView supplied from outside, so that outer view handles scrolling. setXScrollView must
 * be called before any touch arrives.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.GridView;

import com.la.garage.widget.refresh.listview.XScrollView;

public class PersonCenterGridView extends GridView {
	private XScrollView xScrollView;

	public PersonCenterGridView(Context context) {
		super(context);
	}

	public PersonCenterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonCenterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXScrollView(XScrollView xScrollView){
		this.xScrollView = xScrollView;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("dev","222222222");
		// Returns whatever the outer view returns; a null xScrollView here throws.
		return xScrollView.onTouchEvent(event);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets the grid size to all its rows rather than the parent's
		// height; the shift keeps the size within MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
