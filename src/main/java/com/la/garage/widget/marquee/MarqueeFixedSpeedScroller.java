/*
 * Scroller whose scrolls all last mDuration milliseconds: both startScroll overloads drop any
 * requested duration and use this value, which starts at 700 and is changed by setTime for later
 * scrolls.
 */
package com.la.garage.widget.marquee;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll for a fixed time, set with setTime (ms).
 */
public class MarqueeFixedSpeedScroller extends Scroller {
	private int mDuration = 700;

	public MarqueeFixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration is ignored, so every page change takes the same time.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setTime(int time) {
		mDuration = time;
	}
}
