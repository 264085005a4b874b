/*
 * Converts a string one char at a time with pinyin4j, set up for upper-case output without tone
 * marks and with ü written as v.
 */
package com.la.garage.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to pinyin, used to sort and index the brand list.
 */
public class PingYinUtil {

	/**
	 * Upper-case pinyin without tones; other characters are kept, upper-cased. For a character
	 * with several readings the first is used.
	 */
	public static String getPingYin(String str) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuffer sbf = new StringBuffer();
		// str is trimmed first, so leading and trailing spaces add nothing; a null str throws
		// NullPointerException.
		for (char c : str.trim().toCharArray()) {
			// pinyin4j returns null for a char that is not a Chinese character, so letters, digits
			// and symbols take the else branch and are only upper-cased.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyin != null && pinyin.length > 0) {
				sbf.append(pinyin[0]);
			} else {
				sbf.append(Character.toUpperCase(c));
			}
		}
		return sbf.toString();
	}
}
