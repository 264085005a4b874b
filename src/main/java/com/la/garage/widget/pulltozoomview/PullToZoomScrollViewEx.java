/*
 * ScrollView whose only child is a vertical layout holding a header frame and then one content
 * view. The header frame holds the zoom view beneath the header view. Once setHeaderLayoutParams
 * gives a positive resting height, pulling down at the top grows the frame by half the finger
 * movement, and releasing animates it back over 200 ms. When an XScrollView is registered,
 * scrolling down to this view's bottom calls its startLoadMore.
 */
package com.la.garage.widget.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.la.garage.widget.refresh.listview.XScrollView;

/**
 * ScrollView with a header whose zoom view grows when the user pulls down at the top, and
 * springs back on release. Below the header sits the scroll content view.
 */
public class PullToZoomScrollViewEx extends ScrollView {
	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mHeaderView;
	private View mZoomView;
	private View mContentView;
	private int mHeaderHeight;
	private float mLastY = -1;
	private ValueAnimator mAnimator;
	private XScrollView mXScrollView;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	/**
	 * The header frame is added first, so content views set later always sit below it.
	 */
	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer);
		addView(mRootContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Sets the header size; its height is the resting height the zoom springs back to. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		// Until this is called mHeaderHeight is 0, and onTouchEvent does no zooming.
		mHeaderHeight = layoutParams.height;
		mHeaderContainer.setLayoutParams(layoutParams);
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		updateHeaderView();
	}

	public void setZoomView(View zoomView) {
		mZoomView = zoomView;
		updateHeaderView();
	}

	public void setScrollContentView(View contentView) {
		// Only one content view is kept; a new one replaces the old one below the header.
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		mRootContainer.addView(mContentView);
	}

	/**
	 * The given XScrollView sits inside this view and never reaches its own bottom, so reaching
	 * this view's bottom starts its load-more.
	 */
	public void loadMoreXScrollView(XScrollView xScrollView) {
		mXScrollView = xScrollView;
	}

	// The zoom view fills the header; the header view is drawn over it.
	private void updateHeaderView() {
		// Rebuilding from scratch keeps the order zoom view first, header view second, whichever
		// setter ran.
		mHeaderContainer.removeAllViews();
		if (mZoomView != null) {
			mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mHeaderView != null) {
			mHeaderContainer.addView(mHeaderView);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private boolean isZoomed() {
		// The frame's current layout height being above the resting height is what counts as
		// zoomed.
		return mHeaderHeight > 0 && mHeaderContainer.getLayoutParams().height > mHeaderHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderHeight > 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any spring-back, so the finger takes over from the current
				// height.
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move with no recorded down starts tracking here, which gives a dy of 0.
				if (mLastY == -1) {
					mLastY = ev.getY();
				}
				float dy = ev.getY() - mLastY;
				mLastY = ev.getY();
				if (getScrollY() == 0 && (dy > 0 || isZoomed())) {
					// Half the finger movement goes to the header, so a 60px drag adds 30px;
					// pushing back up shrinks it, but never below the resting height.
					int height = mHeaderContainer.getLayoutParams().height + (int) (dy / 2);
					setHeaderHeight(Math.max(mHeaderHeight, height));
					// The move still goes to ScrollView, and its result is returned here instead
					// of reaching the second super call below.
					boolean handled = super.onTouchEvent(ev);
					// While zoomed the content stays at the top.
					scrollTo(0, 0);
					return handled;
				}
				break;
			default:
				// Up, cancel and other actions end the drag and clear the last position.
				mLastY = -1;
				if (isZoomed()) {
					// Animates from the current height down to the resting height, writing each
					// step back into the frame's layout params.
					mAnimator = ValueAnimator.ofInt(mHeaderContainer.getLayoutParams().height,
							mHeaderHeight);
					mAnimator.setDuration(200);
					mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							setHeaderHeight((Integer) animation.getAnimatedValue());
						}
					});
					mAnimator.start();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires only on downward scrolls that reach the bottom of the whole container; each such
		// event calls startLoadMore again, which returns at once while a load is running.
		if (mXScrollView != null && t > oldt
				&& t + getHeight() >= mRootContainer.getMeasuredHeight()) {
			mXScrollView.startLoadMore();
		}
	}
}
