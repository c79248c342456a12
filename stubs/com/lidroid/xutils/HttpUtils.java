package com.lidroid.xutils;

import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for xUtils 2's HttpUtils. Requests run on a pool of 3 background threads through one
 * DefaultHttpClient, which keeps the session cookies; callbacks are delivered on the main thread.
 * A status of 300 or more is a failure. Requests go through the proxy that android.net.Proxy
 * reports (the JVM's http.proxyHost/http.proxyPort), or direct when there is none.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final DefaultHttpClient httpClient;

	public HttpUtils(int connTimeout) {
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(manager);
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, connTimeout);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 之后的请求都使用这个 cookie 存储；null 时保留当前的
	 */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		return this;
	}

	/**
	 * 发送请求，回复按 UTF-8 解码为文本
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		// Nothing is returned to the caller, so a request cannot be cancelled; xUtils 2's send
		// returns an HttpHandler for that.
		final HttpRequest request = buildRequest(method, url, params);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(request, null, callBack);
			}
		});
	}

	/**
	 * 下载到 target 文件
	 */
	public void download(String url, String target, final RequestCallBack<File> callBack) {
		final HttpRequest request = buildRequest(HttpRequest.HttpMethod.GET, url, null);
		final File file = new File(target);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(request, file, callBack);
			}
		});
	}

	private static HttpRequest buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
		if (params == null) {
			return new HttpRequest(method, url);
		}
		if (!params.getQueryStringParams().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
		}
		HttpRequest request = new HttpRequest(method, url);
		for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		HttpEntity entity = params.getEntity();
		if (entity != null) {
			request.setEntity(entity);
		}
		return request;
	}

	/**
	 * 在后台线程执行；file 为 null 时结果是文本，否则是写入的文件
	 */
	@SuppressWarnings("unchecked")
	private <T> void execute(HttpRequest request, File file, final RequestCallBack<T> callBack) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			String proxyHost = Proxy.getDefaultHost();
			if (!TextUtils.isEmpty(proxyHost)) {
				request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(proxyHost, Proxy.getDefaultPort()));
			}

			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			if (status.getStatusCode() >= 300) {
				EntityUtils.consume(entity);
				fail(callBack, new HttpException(status.getStatusCode() + " " + status.getReasonPhrase()));
				return;
			}

			final T result;
			if (file == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(entity, out, callBack);
				result = (T) new String(out.toByteArray(), "UTF-8");
			} else {
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					copy(entity, out, callBack);
				} finally {
					out.close();
				}
				result = (T) file;
			}
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		} catch (Exception e) {
			fail(callBack, new HttpException(e));
		}
	}

	// 读取回复内容，读取过程中报告 onLoading（最多每 500 毫秒一次，结束时一次）
	private void copy(HttpEntity entity, OutputStream out, final RequestCallBack<?> callBack) throws IOException {
		if (entity == null) {
			return;
		}
		final long total = entity.getContentLength();
		InputStream in = entity.getContent();
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			long reported = -1;
			long lastReport = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				long now = System.currentTimeMillis();
				if (now - lastReport >= 500) {
					lastReport = now;
					reported = current;
					loading(callBack, total, current);
				}
			}
			if (reported != current) {
				loading(callBack, total, current);
			}
		} finally {
			in.close();
		}
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				// The last argument is always false here, because upload progress is never
				// reported; xUtils 2 also reports a multipart body being sent, with true.
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
