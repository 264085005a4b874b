/*
 * Pager adapter that hands out prebuilt views: each page is the view at that index, added to the
 * pager when instantiated and removed when destroyed, so the view itself serves as the page key.
 */
package com.la.garage.widget.marquee;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of ready-made page views.
 */
public class MarqueeAdapter extends PagerAdapter {
	private ArrayList<View> mViews = new ArrayList<View>();

	public void setData(ArrayList<View> views) {
		// Keeps the caller's list itself; null is allowed and counts as zero pages.
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// New data replaces every page.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
