/*
 * Logging shim: only i writes to logcat, at info level with the tag "tag". sc, epay and ii discard
 * their message.
 */
package com.mirobex.kuaida.utils;

import android.util.Log;

public class LogMsg {
	public static void i(String str) {
		Log.i("tag", str);
	}

	public static void sc(String str) {

	}

	public static void epay(String str) {
	
	}

	public static void ii(String str) {

	}

}
