/*
 * Hashes strings with one shared MD5 MessageDigest and renders the 16-byte digest as 32 lowercase
 * hex characters.
 */
package com.minelor.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	protected static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(Md5Util.class.getName()
					+ "初始化失败，MessageDigest不支持MD5Util。");
			e.printStackTrace();
		}
	}

	public static String md5(String s) {
		return md5(s.getBytes());
	}

	/**
	 * Synchronized because the digest is shared. digest() also resets it, so each call hashes only
	 * its own bytes.
	 */
	public static synchronized String md5(byte[] bytes) {
		digest.update(bytes);
		return toHex(digest.digest());
	}

	private static String encodeHex(byte bytes[], int offset, int length) {
		StringBuffer stringbuffer = new StringBuffer(length << 1);
		int i = offset;
		for (int j = offset + length; i < j; i++)
			appendHexByte(bytes[i], stringbuffer);

		return stringbuffer.toString();
	}

	private static void appendHexByte(byte b, StringBuffer stringbuffer) {
		// Masking before shifting drops the sign of negative bytes. For 0xAB, (b & 0xf0) >> 4 is
		// 10, giving 'a', and b & 15 is 11, giving 'b'.
		char c1 = HEX_DIGITS[(b & 0xf0) >> 4];
		char c = HEX_DIGITS[b & 15];
		stringbuffer.append(c1);
		stringbuffer.append(c);
	}

	public static String md5Text(String s) {
		return md5(s);
	}

	private static String toHex(byte bytes[]) {
		return encodeHex(bytes, 0, bytes.length);
	}
}
