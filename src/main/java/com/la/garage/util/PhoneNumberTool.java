/*
 * A null input returns false, and any extra character, such as a space or a country prefix, fails
 * the whole-string match.
 */
package com.la.garage.util;

/**
 * Mobile number checks.
 */
public class PhoneNumberTool {

	/**
	 * True for an 11-digit mainland China mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
