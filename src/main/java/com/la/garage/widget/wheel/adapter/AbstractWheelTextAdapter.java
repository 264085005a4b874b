/*
 * Supplies wheel item views that are TextViews inflated from itemResourceId, with their text taken
 * from getItemText. Subclasses set itemResourceId and implement getItemText and getItemsCount. A
 * view passed back for reuse is refilled instead of being inflated again.
 */
package com.la.garage.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are TextViews: the root of the itemResourceId layout must be a
 * TextView, and it shows getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	/** Layout of one item; its root is a TextView. */
	protected int itemResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** Text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null without calling getItemText.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// The view is inflated without being attached to parent; the wheel passes a null
			// parent.
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		CharSequence text = getItemText(index);
		((TextView) convertView).setText(text == null ? "" : text);
		return convertView;
	}

	/** No empty item layout: the wheel leaves the places past a non-cyclic end blank. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView;
	}

	/** The items never change once made, so there is nothing to tell an observer. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
