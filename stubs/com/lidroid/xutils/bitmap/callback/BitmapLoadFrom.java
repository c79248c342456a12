package com.lidroid.xutils.bitmap.callback;

/**
 * Replacement for xUtils 2's BitmapLoadFrom: where a displayed bitmap came from.
 */
public enum BitmapLoadFrom {
	/**
	 * Unlike xUtils 2, which also has DISK_CACHE, this enum has no disk-cache source.
	 */
	MEMORY_CACHE, URI
}
