/*
 * List view with a pull-to-refresh header as its first header row and a load-more footer as its
 * last footer row. onTouchEvent turns vertical drags at the top into header height and drags at
 * the end into footer bottom margin, both at 1/1.8 of the finger movement. On release it starts a
 * refresh or load when pulled past the thresholds, and springs the header or footer back with the
 * shared Scroller, which computeScroll applies frame by frame. mPullRefreshing and mPullLoading
 * stay true until the caller answers onRefresh or onLoadMore with stopRefresh or stopLoadMore.
 */
package com.la.garage.widget.refresh.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.la.garage.R;

/**
 * ListView with a pull-to-refresh header and a "load more" footer.
 */
public class XListView extends ListView {

	/** Callbacks for refresh (pull down, autoRefresh) and load more (pull up, footer tap). */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * mScrollBack holds one of these to say whether the running scroller animation drives the
	 * header or the footer; only one animates at a time.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	// Pull the footer up this far (px) to load more on release.
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// Finger movement is divided by this to give the header/footer growth.
	private final static float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Records whether the footer was added, so it is added only once.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlist_head_view_height);
		// Not selectable, so the header row does not act as a list item.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts collapsed; setPullLoadEnable(true) shows it.
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, so it is added once, just before the first adapter.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the header's arrow and text are hidden; the header row itself stays in the list.
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any load in progress, so the next pull or tap can start one.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	/** Resets the header after a refresh; safe to call when not refreshing. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// The header now closes to 0, because refreshing is false.
			resetHeaderHeight();
		}
	}

	/** Resets the footer after loading; safe to call when not loading. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** Shows the refreshing header and calls onRefresh(), as a pull would. */
	public void autoRefresh() {
		if (mEnablePullRefresh) {
			// The header opens to its full height at once, without animation.
			mHeaderView.setVisibleHeight(mHeaderViewHeight);
			mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		}
		// Refreshing is set even with pull refresh off, so stopRefresh still has something to end.
		mPullRefreshing = true;
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// Ignored while pull-load is off or a load is already running, so repeated taps or pulls
		// call onLoadMore once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// The header clamps the height at 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (!mPullRefreshing) {
			// Past the full header height the header shows ready, meaning a release would refresh.
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned at the first row while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// Nothing animates when the header is closed, or while refreshing at or below full height;
		// a refreshing header pulled to 120 with a full height of 60 springs back to 60, not 0.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		// While refreshing the header stays at its full height, otherwise it closes.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive when pulling up; the footer clamps the margin at 0.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// Beyond 50px of margin the footer shows ready.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A first event with no down (mLastY still -1) starts tracking from here.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw Y is in screen coordinates, so the delta does not depend on where the list sits.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes priority: at the top it grows on a downward drag, and once open it
			// follows both directions until it shrinks to 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// A finger moving up gives a negative deltaY, which is negated so the footer
				// margin grows; a 90px upward drag adds 50px.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			// A refresh starts only if the header is released taller than its full height; either
			// way resetHeaderHeight then settles it.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A footer margin above 50px on release starts a load.
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always reaches ListView, so normal scrolling and flinging continue.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, its current Y is written to the header height or the footer
		// margin, and another frame is requested.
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
