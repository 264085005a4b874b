/*
 * Hashes the string's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two hex
 * digits.
 */
package com.la.garage.util;

import java.security.MessageDigest;

/**
 * Digests sent to the server.
 */
public class Encodes {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuffer sbf = new StringBuffer();
			for (byte b : digest) {
				// b & 0xff turns the byte into an int from 0 to 255, so -1 prints as "ff".
				sbf.append(String.format("%02x", b & 0xff));
			}
			return sbf.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest or charset lookup are rethrown unchecked, so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
