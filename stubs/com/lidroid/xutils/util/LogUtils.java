package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Replacement for xUtils 2's LogUtils: writes to android.util.Log, tagged with the calling class.
 */
public class LogUtils {

	private LogUtils() {
	}

	public static void v(String content) {
		Log.v(tag(), String.valueOf(content));
	}

	public static void d(String content) {
		Log.d(tag(), String.valueOf(content));
	}

	public static void e(String content) {
		Log.e(tag(), String.valueOf(content));
	}

	// 调用者的类名
	private static String tag() {
		// The tag is only the caller's simple class name; xUtils 2 also adds the method and line.
		String className = new Throwable().getStackTrace()[2].getClassName();
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
