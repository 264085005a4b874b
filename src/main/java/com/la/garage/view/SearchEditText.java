/*
 * Edit text that passes every text change to the filter of an AdapterList once one is set, and
 * calls a FocusChangeListener each time the box gains focus. Until setAdapter runs, typing only
 * edits the text and focus changes reach no listener.
 */
package com.la.garage.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.la.garage.adapter.AdapterList;

/**
 * Search box that filters an AdapterList as the user types and tells a listener when it gains
 * focus.
 */
public class SearchEditText extends EditText {

	public interface FocusChangeListener {
		void focusMethod();
	}

	private AdapterList mAdapter;
	private FocusChangeListener mFocusChangeListener;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs from both constructors; the watcher checks mAdapter on every change, so text typed
	 * before setAdapter is not filtered until that call.
	 */
	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mAdapter != null) {
					// Each keystroke filters with the whole current text, not just the changed
					// part.
					mAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** The adapter to filter, and who hears about focus. A new adapter gets the current text. */
	public void setAdapter(AdapterList adapter, FocusChangeListener listener) {
		mAdapter = adapter;
		mFocusChangeListener = listener;
		// Text entered before the adapter arrived is applied now; with empty text the adapter
		// stays unfiltered.
		if (getText().length() > 0) {
			mAdapter.getFilter().filter(getText());
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Only gaining focus is reported; losing it calls nothing.
		if (focused && mFocusChangeListener != null) {
			mFocusChangeListener.focusMethod();
		}
	}
}
