/*
 * Draws 27 index letters in equal vertical bands and turns a touch into a band index. A down or
 * move onto a new band highlights it, shows its letter in the optional dialog TextView and scrolls
 * the optional ListView to the matching section. Any other action clears the highlight and hides
 * the dialog. mChoose holds the highlighted band, or -1 for none, and is shared by onTouchEvent
 * and onDraw.
 */
package com.la.garage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical A-Z (then #) index. Touching a letter shows it in the given TextView and moves the
 * list to that letter's section (the list adapter, or the one it wraps, is a SectionIndexer).
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private TextView mDialogText;
	private ListView mListView;
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal band, and the text size is 80% of the smaller of band height
		// and view width, so letters fit both ways.
		float singleHeight = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.GRAY);
			// The baseline sits 20% of a band above the band's bottom: with a 540px height each
			// band is 20px, and letter 0 draws at y=16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f,
					mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a band: y=250 on a 540px view gives 250/540*27 = 12.5, cast to 12, which is M;
		// touches above or below the view are clamped to A or #.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Work runs only when the band changes, so moving within one letter does not scroll
			// the list again.
			if (index != mChoose) {
				mChoose = index;
				if (mDialogText != null) {
					mDialogText.setText(LETTERS[index]);
					mDialogText.setVisibility(View.VISIBLE);
				}
				scrollToLetter(LETTERS[index]);
				invalidate();
			}
			break;
		// Up, cancel and every other action end the touch.
		default:
			mChoose = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		}
		// The event is always consumed, so move and up keep arriving after the down.
		return true;
	}

	private void scrollToLetter(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		// XListView wraps the adapter to add its header and footer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		// Sections are matched by equals against the letter string, so the indexer must return
		// String sections such as "A"; with no match the list stays where it is.
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(sections[i])) {
				int position = indexer.getPositionForSection(i);
				if (position != -1) {
					// Header rows come before adapter positions in the ListView, so the header
					// count is added.
					mListView.setSelection(position + mListView.getHeaderViewsCount());
				}
				return;
			}
		}
	}
}
