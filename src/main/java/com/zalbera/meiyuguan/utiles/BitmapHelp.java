/*
 * Keeps a single BitmapUtils for the app, created on first use.
 */
package com.zalbera.meiyuguan.utiles;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One BitmapUtils shared by the whole app, so its memory and disk caches are shared too.
 * Callers set their own loading and failure images on it.
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	/**
	 * Created on the first call, with the application context so no activity is kept.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			// Later calls return this object and ignore their argument.
			bitmapUtils = new BitmapUtils(appContext.getApplicationContext());
		}
		return bitmapUtils;
	}
}
