/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: string checks and error text.
 */
package com.galberio.easyandroid.util;

public class FFStringUtil {

	/** 11位、以1开头的手机号 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	public static String getErrorInfo(Throwable error) {
		return String.valueOf(error);
	}
}
