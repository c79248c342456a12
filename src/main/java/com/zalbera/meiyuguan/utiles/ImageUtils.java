/*
 * Turns a picked image uri into a file path, trying the MediaStore DATA column for content uris.
 */
package com.zalbera.meiyuguan.utiles;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * The file path of a picked image: the path of a file:// uri, or the MediaStore DATA column of
	 * a content:// uri. When that column is not found, the uri's own path is returned.
	 */
	public static String getImageUriToFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Default result, kept when the query gives no cursor, no DATA column, no row or a null
		// value.
		String path = uri.getPath();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
				path = cursor.getString(index);
			}
			// Closed on every path that got a cursor.
			cursor.close();
		}
		return path;
	}
}
