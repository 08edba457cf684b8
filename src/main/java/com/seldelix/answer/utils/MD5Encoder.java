/*
 * Hashes a string's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as its high and
 * low nibble in lowercase hex, 32 characters in all.
 */
package com.seldelix.answer.utils;

import java.security.MessageDigest;

/**
 * @function:MD5加密（32位小写十六进制）
 */
public class MD5Encoder {

	public static String encode(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
