/*
 * Scroll view whose single child is a vertical layout of refresh header, content layout and
 * load-more footer. Drags at the top grow the header and drags at the bottom grow the footer
 * margin, both at 1/1.8 of the finger movement. A release past the full header height starts a
 * refresh, and one past 50px of margin starts a load; the shared Scroller then animates the header
 * or footer back through computeScroll. With auto load on, scrolling down to the bottom starts
 * loading instead of pulling. mPullRefreshing and mPullLoading stay set until stopRefresh or
 * stopLoadMore.
 */
package com.la.garage.widget.refresh.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.la.garage.R;

/**
 * ScrollView with a pull-to-refresh header and a "load more" footer around a vertical content
 * layout. Content views are appended with setView.
 */
public class XScrollView extends ScrollView {

	/** Callbacks for refresh (pull down, autoRefresh) and load more (pull up, auto load, tap). */
	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * mScrollBack takes one of these to route scroller values to the header height or the footer
	 * margin.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * Footer margin in px beyond which a release loads more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this to give header and footer growth.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXScrollViewListener mListener;

	private LinearLayout mLayout;
	private LinearLayout mContentLayout;
	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private XListViewFooter mFooterView;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad;
	private boolean mEnableAutoLoad;
	private boolean mPullLoading;

	public XScrollView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlist_head_view_height);
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts collapsed until pull-load is enabled.
		mFooterView.hide();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.addView(mHeaderView, lp);
		// Each child gets its own copy of the layout params instead of sharing one instance.
		mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(lp));
		mLayout.addView(mFooterView, new LinearLayout.LayoutParams(lp));
		// ScrollView holds a single child, so header, content and footer all live in mLayout.
		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Appends a view to the content layout. */
	public void setView(View content) {
		mContentLayout.addView(content);
	}

	/** Inserts a view at the top of the content layout. */
	public void addFirstView(View content) {
		mContentLayout.addView(content, 0);
	}

	/** Removes every content view. */
	public void clearData() {
		mContentLayout.removeAllViews();
	}

	/**
	 * Views added straight to this layout bypass setView but end up in the same place.
	 */
	public LinearLayout getContentView() {
		return mContentLayout;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any running load, so a new one can start.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	/** With auto load on, reaching the bottom loads more by itself (when pull-load is on). */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** Shows the refreshing header and calls onRefresh(), as a pull would. */
	public void autoRefresh() {
		if (mEnablePullRefresh) {
			// Opens the header to full height at once.
			mHeaderView.setVisibleHeight(mHeaderViewHeight);
			mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		}
		// Set even with pull refresh off, so stopRefresh still ends it.
		mPullRefreshing = true;
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * Calls onLoadMore() when pull-load is on and no load is running. Also used by an enclosing
	 * PullToZoomScrollViewEx when it reaches its bottom.
	 */
	public void startLoadMore() {
		// Ignored while pull-load is off or already loading, so a second bottom reach or tap
		// during a load calls nothing.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean isTop() {
		return getScrollY() <= 0;
	}

	private boolean isBottom() {
		// True once the visible window reaches the end of mLayout: with an 800px view and a 2000px
		// layout, a scrollY of 1200 or more counts.
		return getScrollY() + getHeight() >= mLayout.getMeasuredHeight();
	}

	private void updateHeaderHeight(float delta) {
		// A positive delta grows the header; the header clamps the height at 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (!mPullRefreshing) {
			// Above full height the header shows ready, meaning a release would refresh.
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// Skips when closed, or when refreshing at or below full height; a refreshing header
		// pulled to 150 with a full height of 60 scrolls back 90 to rest at 60.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
		// Keeps the growing footer in sight.
		post(new Runnable() {
			@Override
			public void run() {
				// Runs after this touch event; ScrollView clamps the target to its furthest scroll
				// position, so this shows the bottom.
				scrollTo(0, mLayout.getHeight());
			}
		});
	}

	private void resetFooterHeight() {
		// Animates the margin from its current value to 0.
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y, so the delta does not depend on this view's own scrolling.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && isTop()
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Header drags are consumed here, so ScrollView does not scroll the content at the
				// same time.
				return true;
			} else if (mEnablePullLoad && !mEnableAutoLoad && isBottom()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Footer pulling is skipped with auto load on; an upward finger gives a negative
				// delta, negated to grow the margin, so 90px up adds 50px.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and other actions end the drag, so the next event starts tracking afresh.
			mLastY = -1;
			if (isTop()) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (isBottom()) {
				// This check runs even with pull-load off, because startLoadMore itself returns
				// early in that case.
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Non-header moves and all other actions still reach ScrollView for normal scrolling.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only downward scrolls that reach the bottom trigger auto load; startLoadMore blocks
		// repeats while a load runs.
		if (mEnableAutoLoad && t > oldt && isBottom()) {
			startLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame writes the scroller's current Y to the header height or the footer margin, as
		// chosen by mScrollBack, and requests another frame while the scroller runs.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
