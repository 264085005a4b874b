/*
 * Header row whose inflated container has an adjustable height, starting at 0. setVisibleHeight
 * writes that height and getVisibleHeight reads it back, and XListView and XScrollView drive both
 * during a pull. setState switches the arrow, progress bar and hint text among normal, ready and
 * refreshing.
 */
package com.la.garage.widget.refresh.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.la.garage.R;

/**
 * Pull-to-refresh header of XListView and XScrollView. Its visible height grows as the user pulls.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private View mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		// The container starts with height 0, so the header is hidden until pulled.
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so callers can set it on every move.
		if (state == mState) {
			return;
		}
		// Refreshing swaps the arrow for the progress bar.
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow points down while pulling and up once releasing would refresh.
		mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL) {
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else {
			// The refreshing state uses the loading hint.
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		}
		mState = state;
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights clamp to 0, the hidden state.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the layout params height, so it matches what setVisibleHeight stored, even before
		// a layout pass.
		return mContainer.getLayoutParams().height;
	}

	/** Hides the arrow and text when pull-to-refresh is off. */
	public void setContentVisible(boolean visible) {
		// Invisible rather than gone, so the content keeps its space.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
