/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: logging tagged by a name or by
 * the calling object's class.
 */
package com.galberio.easyandroid.log;

import android.util.Log;

public class FFLogger {

	private static String tag(Object tag) {
		return tag instanceof String ? (String) tag : tag == null ? "FFLogger" : tag.getClass().getSimpleName();
	}

	public static void i(Object tag, String msg) {
		Log.i(tag(tag), msg);
	}

	public static void d(Object tag, String msg) {
		Log.d(tag(tag), msg);
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), msg);
	}
}
