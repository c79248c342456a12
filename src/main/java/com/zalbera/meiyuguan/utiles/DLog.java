/*
 * Debug logging that is written only when Constants.DEBUG is true.
 */
package com.zalbera.meiyuguan.utiles;

import android.util.Log;

import com.zalbera.meiyuguan.common.Constants;

/**
 * 调试日志，Constants.DEBUG 为 false 时不输出
 */
public class DLog {

	public static void d(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
