/*
 * Draws a vertical picker from adapter views and turns drags into changes of the current item. The
 * view keeps a cache of mVisibleItems + 2 slot views, asks the adapter for each one on every draw,
 * and places it by the current item plus mScrollingOffset. Touch moves feed doScroll, which moves
 * the current item one step for each whole item height passed and keeps the remainder as the
 * offset. On release, justify starts a Scroller whose steps come back through computeScroll into
 * doScroll until the offset settles at zero. Adapter data changes, and changes to the visible
 * count or current-item size, drop the cache and the measured item height.
 */
package com.la.garage.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.la.garage.widget.wheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. Items come from a WheelViewAdapter; the current item is an index into
 * it, drawn in the middle (in the larger current-item size) with an optional label beside it.
 * Dragging scrolls the items and releasing snaps to the nearest one.
 */
public class WheelView extends View {
	/**
	 * Length of the snap animation in milliseconds, as passed to Scroller.startScroll.
	 */
	private static final int SCROLL_DURATION = 200;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mCyclic = false;
	/**
	 * Zero means not measured yet; getItemHeight fills it lazily from the middle slot's view.
	 */
	private int mItemHeight = 0;
	// Pixels the items are moved down from their resting place while scrolling.
	private int mScrollingOffset = 0;
	/**
	 * One view per slot, with one extra slot above and one below the visible ones, so partly
	 * scrolled-in items have a view to draw.
	 */
	private View[] mItemViews;

	private String mLabel;
	private int mLabelSize = 0;
	private int mCurrentItemSize = 0;
	private TextPaint mLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mCenterDrawable;

	private Scroller mScroller;
	private int mLastScrollerY;
	private float mLastY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	/**
	 * Any adapter change only drops the cached views and height, so the next layout and draw fetch
	 * everything again.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(dataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(dataObserver);
		}
		resetItems();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		resetItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Selects the item at index (wrapped when cyclic, else clamped) and tells the listeners. */
	public void setCurrentItem(int index) {
		// With no items there is nothing to select, and the current item stays as it is.
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Wraps negatives too, for example with 10 items: -3 gives ((-3 % 10) + 10) % 10 = 7.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Zeroing the offset here means doScroll must compute its leftover offset before calling
		// this and restore it afterwards.
		mScrollingOffset = 0;
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChangingListeners(old, mCurrentItem);
		}
		invalidate();
	}

	/** Fixed text drawn to the right of the middle item. */
	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	/** Label text size in sp. */
	public void setLabelSize(int size) {
		mLabelSize = size;
		invalidate();
	}

	/** Text size of the middle item in sp. */
	public void setCurrentItemSize(int size) {
		mCurrentItemSize = size;
		resetItems();
	}

	/** Drawable drawn over the middle item (the selection band). */
	public void setWheelForeground(int resource) {
		mCenterDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private void resetItems() {
		mItemViews = null;
		mItemHeight = 0;
		requestLayout();
		invalidate();
	}

	// Slot 0..mVisibleItems+1 shows item mCurrentItem - half - 1 + slot; the middle slot is the
	// current item, so only its view gets the current-item size.
	private View getSlotView(int slot) {
		// Example: 5 visible items give half 2 and slots 0..6; with current item 7, slot 0 shows
		// item 4 and slot 3, the middle one, shows item 7.
		int half = mVisibleItems / 2;
		if (mItemViews == null || mItemViews.length != mVisibleItems + 2) {
			mItemViews = new View[mVisibleItems + 2];
		}
		int count = getItemsCount();
		int index = mCurrentItem - half - 1 + slot;
		if (mCyclic && count > 0) {
			index = ((index % count) + count) % count;
		}
		View view;
		if (index >= 0 && index < count) {
			// The slot's previous view is passed back as the convert view, so an adapter that
			// reuses it keeps the same view object in the same slot.
			view = mViewAdapter.getItem(index, mItemViews[slot], null);
		} else {
			view = mViewAdapter == null ? null : mViewAdapter.getEmptyItem(mItemViews[slot], null);
		}
		// Layout params and the current-item text size are set only when the slot gets a new view
		// object, not on every draw.
		if (view != null && mItemViews[slot] != view) {
			mItemViews[slot] = view;
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The size is applied only to a TextView in slot half + 1, which is the slot that
			// always shows the current item.
			if (slot == half + 1 && mCurrentItemSize > 0 && view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, mCurrentItemSize);
			}
		}
		return view;
	}

	private int getItemHeight() {
		// The middle slot's view is measured with no constraints, so its natural height becomes
		// the row height for every slot.
		if (mItemHeight == 0 && getItemsCount() > 0) {
			View view = getSlotView(mVisibleItems / 2 + 1);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = view.getMeasuredHeight();
			}
		}
		// When nothing could be measured, the view height is split evenly over the visible items,
		// and the result is at least 1 so the divisions in doScroll never see zero.
		return mItemHeight > 0 ? mItemHeight : Math.max(1, getHeight() / mVisibleItems);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Unless the width is exact, it is twice the middle item's natural width plus padding,
		// capped by the AT_MOST size.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int w = 0;
			View view = getItemsCount() > 0 ? getSlotView(mVisibleItems / 2 + 1) : null;
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				w = view.getMeasuredWidth() * 2;
			}
			w += getPaddingLeft() + getPaddingRight();
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(w, width) : w;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Height is one row per visible item; it stays 0 only while there are no items and no
			// height was measured.
			int h = mItemHeight == 0 && getItemsCount() == 0 ? 0 : getItemHeight() * mVisibleItems;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int width = getWidth();
		int half = mVisibleItems / 2;
		// Example: a height of 250 with 50-pixel rows puts the middle row at 100.
		int centerTop = (getHeight() - itemHeight) / 2;
		for (int slot = 0; slot < mVisibleItems + 2; slot++) {
			View view = getSlotView(slot);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			// Continuing the example, with half 2 and offset 0, slot 0 lands at -50 and slot 6 at
			// 250, both just outside the view, and a positive offset slides everything down into
			// sight.
			canvas.translate(0, centerTop + (slot - half - 1) * itemHeight + mScrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		if (mCenterDrawable != null) {
			mCenterDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
			mCenterDrawable.draw(canvas);
		}
		// The loop above has just refreshed this slot; a null entry fails the instanceof test, so
		// no label is drawn.
		View center = mItemViews[half + 1];
		if (mLabel != null && center instanceof TextView) {
			TextView tv = (TextView) center;
			mLabelPaint.setColor(tv.getCurrentTextColor());
			mLabelPaint.setTextSize(mLabelSize > 0 ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					mLabelSize, getResources().getDisplayMetrics()) : tv.getTextSize());
			// The label starts at the view's horizontal center plus half the width of the middle
			// item's text.
			float x = width / 2f + tv.getPaint().measureText(tv.getText().toString()) / 2f;
			Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
			// The baseline is placed so the text's ascent-to-descent span is centered on the
			// middle row; ascent is negative, so this moves the baseline below the center.
			float y = centerTop + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mLabel, x, y, mLabelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// Returning true while disabled or empty still consumes the touch, so it does not fall
			// through to views behind the wheel.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running snap, so the drag continues from the offset where the
			// snap left it.
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - mLastY);
			if (delta != 0) {
				// Advancing by the whole-pixel delta instead of setting mLastY to the event's Y
				// keeps the fractional part for the next move: from 10 to 12.7 scrolls 2 and
				// leaves mLastY at 12.
				mLastY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		return true;
	}

	// Moves the items by delta pixels; each whole item passed changes the current item.
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		// Integer division truncates toward zero, so -70 with 50-pixel rows passes one item, not
		// two. Dragging down (positive) moves toward lower indices.
		int count = mScrollingOffset / itemHeight;
		int pos = mCurrentItem - count;
		int itemsCount = getItemsCount();
		if (mCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos <= 0 || pos >= itemsCount - 1) {
			pos = Math.max(0, Math.min(pos, itemsCount - 1));
			count = mCurrentItem - pos;
			// No scrolling past either end.
			int rest = mScrollingOffset - count * itemHeight;
			if ((pos == 0 && rest > 0) || (pos == itemsCount - 1 && rest < 0)) {
				mScrollingOffset = count * itemHeight;
			}
		}
		// Example: current 5 with an offset of 120 gives count 2, pos 3 and a leftover offset of
		// 20.
		int offset = mScrollingOffset - count * itemHeight;
		if (pos != mCurrentItem) {
			setCurrentItem(pos);
		}
		mScrollingOffset = offset;
		invalidate();
	}

	// Snaps to the nearest item after a drag.
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		// Passing more than half a row snaps to the next item in the drag direction; otherwise the
		// wheel snaps back. Example: offset 30 with 50-pixel rows targets 50 and animates the
		// remaining 20.
		if (Math.abs(mScrollingOffset) > itemHeight / 2) {
			target = mScrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		int distance = target - mScrollingOffset;
		if (distance != 0) {
			// The scroller starts from y 0, so resetting the last Y lets computeScroll feed only
			// the increments into doScroll.
			mLastScrollerY = 0;
			mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		mScrollingOffset = 0;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs on each frame while a snap is running; each step scrolls by the change since the
		// previous step.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollerY);
			mLastScrollerY = y;
			if (mScroller.isFinished()) {
				// At the end, any leftover offset is dropped, so the wheel rests exactly on the
				// current item.
				finishScrolling();
			} else {
				postInvalidate();
			}
		}
	}
}
