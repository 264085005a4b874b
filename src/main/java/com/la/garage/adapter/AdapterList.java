package com.la.garage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.model.AdapterItem;

import java.util.ArrayList;

/**
 * Brand list sorted by pinyin, with a letter header above the first brand of each initial. The
 * sections are the initials present ("#" for non-letters); the list can be filtered by name or
 * pinyin.
 */
public class AdapterList extends BaseAdapter implements SectionIndexer, Filterable {
	private Context mContext;
	private ArrayList<AdapterItem> mAllItems;
	private ArrayList<AdapterItem> mItems;
	private ArrayList<String> mSections = new ArrayList<String>();
	private Filter mFilter;

	public AdapterList(Context context, ArrayList<AdapterItem> items) {
		mContext = context;
		mAllItems = new ArrayList<AdapterItem>(items);
		setItems(mAllItems);
	}

	private void setItems(ArrayList<AdapterItem> items) {
		mItems = items;
		mSections.clear();
		for (AdapterItem item : mItems) {
			String letter = getLetter(item);
			if (!mSections.contains(letter)) {
				mSections.add(letter);
			}
		}
	}

	/** Upper-case first letter of the pinyin, or "#". */
	private static String getLetter(AdapterItem item) {
		String pyin = item.getPyin();
		char c = pyin.length() == 0 ? '#' : Character.toUpperCase(pyin.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_garage_brand_sidebar,
					null);
		}
		TextView tv_catalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
		TextView tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
		AdapterItem item = mItems.get(position);
		String letter = getLetter(item);
		// The letter header shows only above the first brand of its section.
		if (position == 0 || !letter.equals(getLetter(mItems.get(position - 1)))) {
			tv_catalog.setVisibility(View.VISIBLE);
			tv_catalog.setText(letter);
		} else {
			tv_catalog.setVisibility(View.GONE);
		}
		tv_brand_name.setText(item.getName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.size()) {
			return -1;
		}
		String letter = mSections.get(section);
		for (int i = 0; i < mItems.size(); i++) {
			if (letter.equals(getLetter(mItems.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mItems.size()) {
			return -1;
		}
		return mSections.indexOf(getLetter(mItems.get(position)));
	}

	/** Keeps the brands whose name contains the text or whose pinyin starts with it. */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					String text = constraint == null ? "" : constraint.toString().trim();
					ArrayList<AdapterItem> list = new ArrayList<AdapterItem>();
					for (AdapterItem item : mAllItems) {
						if (text.length() == 0 || item.getName().contains(text)
								|| item.getPyin().toUpperCase().startsWith(text.toUpperCase())) {
							list.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					setItems((ArrayList<AdapterItem>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
