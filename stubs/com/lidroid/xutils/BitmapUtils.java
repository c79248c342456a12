package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for xUtils 2's BitmapUtils. Loads an http(s) URL (HttpURLConnection) or a local file
 * path on a background thread and shows it on the view on the main thread: the loading drawable
 * first, then the bitmap, or the failed drawable on error. Decoded bitmaps are kept in a memory
 * cache; there is no disk cache.
 */
public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Context context;
	private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	private LruCache<String, Bitmap> memoryCache;
	// 每个视图最后一次要显示的 uri，旧的加载结果不再显示到复用的视图上
	private Map<View, String> viewUris = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultConfig.setBitmapConfig(config);
		return this;
	}

	/**
	 * 只有内存缓存，此设置不起作用
	 */
	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	/**
	 * Only the memory cache is emptied here, while in xUtils 2 clearCache also clears the disk
	 * cache.
	 */
	public void clearCache() {
		memoryCache.evictAll();
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, defaultConfig, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, defaultConfig, callBack);
	}

	private <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		viewUris.put(container, uri);
		Bitmap cached = uri == null ? null : memoryCache.get(uri);
		if (cached != null) {
			callBack.onLoadStarted(container, uri, config);
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		callBack.setDrawable(container, config.getLoadingDrawable());
		callBack.onLoadStarted(container, uri, config);
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}

		final Handler handler = new Handler(Looper.getMainLooper());
		final Bitmap.Config bitmapConfig = config.getBitmapConfig();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, bitmapConfig);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							memoryCache.put(uri, bitmap);
						}
						if (!uri.equals(viewUris.get(container))) {
							return;
						}
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	// 在后台线程读取并解码，失败时返回 null
	private static Bitmap load(String uri, Bitmap.Config bitmapConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (bitmapConfig != null) {
			options.inPreferredConfig = bitmapConfig;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri, options);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
