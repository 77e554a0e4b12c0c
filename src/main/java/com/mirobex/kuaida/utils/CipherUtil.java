package com.mirobex.kuaida.utils;

import java.security.MessageDigest;

/**
 * MD5 of text, used to sign requests and to name avatar folders.
 */
public class CipherUtil {

	/**
	 * Lower-case hex MD5 digest of the UTF-8 bytes of input (32 characters).
	 */
	public static String generatePassword(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns byte -1 into 255, printed as ff; %02x pads 10 to 0a, keeping two
				// characters per byte.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
