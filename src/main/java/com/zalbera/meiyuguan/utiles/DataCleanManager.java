/*
 * Removes everything inside the app's cache folders and the given folders, while keeping the
 * folders themselves.
 */
package com.zalbera.meiyuguan.utiles;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * Empties the app's internal and external cache folders and the given folders. The folders
	 * themselves are kept.
	 */
	public static void cleanApplicationData(Context context, String... dirs) {
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(context.getExternalCacheDir());
		for (String dir : dirs) {
			deleteFilesByDirectory(new File(dir));
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		// Skips null, for example an unavailable external cache dir, and plain files.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File item : directory.listFiles()) {
			if (item.isDirectory()) {
				// Children are removed first, so the subfolder is empty when delete runs on it.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
