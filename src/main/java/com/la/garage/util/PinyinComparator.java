/*
 * First splits items by whether their pinyin starts with A to Z, then orders each group by
 * case-insensitive text order.
 */
package com.la.garage.util;

import com.la.garage.model.AdapterItem;

import java.util.Comparator;

/**
 * Orders items by pinyin; items whose pinyin does not start with a letter ("#") go last.
 */
public class PinyinComparator implements Comparator<AdapterItem> {

	@Override
	public int compare(AdapterItem o1, AdapterItem o2) {
		boolean letter1 = startsWithLetter(o1.getPyin());
		boolean letter2 = startsWithLetter(o2.getPyin());
		if (letter1 != letter2) {
			// Example: comparing "BMW" with "#" returns -1, so the item with a letter sorts first.
			return letter1 ? -1 : 1;
		}
		return o1.getPyin().compareToIgnoreCase(o2.getPyin());
	}

	private boolean startsWithLetter(String pyin) {
		// An empty pinyin counts as not starting with a letter; a null pinyin throws.
		if (pyin.length() == 0) {
			return false;
		}
		char c = Character.toUpperCase(pyin.charAt(0));
		return c >= 'A' && c <= 'Z';
	}
}
