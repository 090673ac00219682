/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 upper-case hex digits.
 */
package com.renvitro.app.core.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as upper-case hex text (callers lower-case it where the protocol needs).
 */
public class MD5 {

	public static String getMD5(byte[] source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so byte -1 prints as FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An instance method, unlike getMD5, so it needs an MD5 object; the text is hashed as UTF-8.
	 */
	public String getMD5ofStr(String text) {
		try {
			return getMD5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return getMD5(text.getBytes());
		}
	}
}
