package com.mirobex.kuaida.utils;

import java.io.UnsupportedEncodingException;

/**
 * String helpers over android.util.Base64.
 */
public class Base64 {

	/**
	 * DEFAULT flags accept line breaks in str. Input that is not valid Base64 throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	/**
	 * Base64 of text's bytes in charsetName, on one line with no line breaks.
	 */
	public static String encode(String text, String charsetName) throws UnsupportedEncodingException {
		return android.util.Base64.encodeToString(text.getBytes(charsetName), android.util.Base64.NO_WRAP);
	}

}
