/*
 * Static helpers for HTTP and device networking: parsing and percent-encoding URL strings,
 * building HttpURLConnection objects, probing the active network through ConnectivityManager, and
 * queuing file downloads with DownloadManager. Most methods stand alone. openConnection routes
 * through the system HTTP proxy found by getProxy, and is3Gwap depends on getAPN, which caches the
 * APN in a static field. downloadHelper also sets static flags on two detail screens and records
 * the id of the last queued download.
 */
package com.zalbera.meiyuguan.utiles;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NetUtil {

	/**
	 * Collects the pairs after the first '?' into a map, and a URL without '?' gives an empty map.
	 * A pair with no value maps to an empty string, and a later duplicate key overwrites an
	 * earlier one. A pair such as a=b=c splits into three parts and is skipped. Example:
	 * "x?a=1&b&&c=2" gives {a=1, b="", c=2}.
	 */
	public static Map<String, String> splitUrlQuery(String url) {
		Map<String, String> dataMap = new HashMap<String, String>();
		int index = url.indexOf("?");
		String[] pairs = null;
		if(index>-1){
			pairs = url.substring(index + 1).split("&");
		}
		if(pairs != null && pairs.length >0){
			for (int i = 0; i < pairs.length; i++) {

				if(!"".equals(pairs[i])){
					String key = null;
					String value = "";
					String[] keyValues = pairs[i].split("=");
					if(keyValues != null){
						switch (keyValues.length) {
						case 1:
							key = keyValues[0];
							dataMap.put(key, value);
							break;
						case 2:
							key = keyValues[0];
							value = keyValues[1];
							dataMap.put(key, value);
							break;
						}
					}
				}
			} 
		}

		return dataMap;
	}

	public static String getEncodedURL(String url){
		String encodeUrl;
		if (url == null) {
			encodeUrl = null;
		}else {
			int lastIndex = url.split("\\?", 2)[0].lastIndexOf('/');
			String downUrlPath = url.substring(0,lastIndex+1);

			String downURLFile;
			int index = url.indexOf("?");
			if(index>-1){
				downURLFile = URLEncoder.encode(url.substring(lastIndex+1, index));
			}else {
				downURLFile = URLEncoder.encode(url.substring(lastIndex+1, url.length()));
			}				
			encodeUrl =  downUrlPath + downURLFile + (index > -1 ? url.substring(index) : "");
		}

		return encodeUrl;

	}

	/**
	 * Returns a connection that is not yet connected, with only the connect timeout (milliseconds)
	 * and the method set and no proxy. Each header is added with addRequestProperty. The caller
	 * triggers the request.
	 */
	public static HttpURLConnection getInputStreamFromUrl(String url, String method, int timeout, Map<String, String>  headSet) throws IOException {
		URL u = null;
		HttpURLConnection urlConnection = null;

		u = new URL(url);
		urlConnection = (HttpURLConnection) u.openConnection();

		urlConnection.setConnectTimeout(timeout);
		urlConnection.setRequestMethod(method);

		if (headSet != null) {
			Set<Entry<String, String>> entries = headSet.entrySet();
			for (Entry<String, String> entry : entries) {
				urlConnection.addRequestProperty(entry.getKey(), entry.getValue()); 						
			}
		}

		return urlConnection;
	}

	public static HttpURLConnection openConnection(URL url) throws IOException{
		HttpURLConnection conn;
		// A null address means no default proxy is configured, so the connection goes direct.
		InetSocketAddress proxyAddress = NetUtil.getProxy();
		if (null == proxyAddress) {
			conn = (HttpURLConnection) url.openConnection();
		} else {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
			conn = (HttpURLConnection) url.openConnection(proxy);
		}
		return conn;
	}
	public static InetSocketAddress getProxy() {
		InetSocketAddress runProxy = null;
		// 获取代理的地址和端口号
		String strProxyHost = android.net.Proxy.getDefaultHost();
		int nProxyPort = android.net.Proxy.getDefaultPort();

		if (strProxyHost != null && strProxyHost.trim().length() > 0) {
			runProxy = new InetSocketAddress(strProxyHost, nProxyPort);
		}
		return runProxy;
	}

	public static boolean checkNet(Context context) {
		// Starts true, so a missing ConnectivityManager reports connected. With no active network
		// the result is false.
		boolean connected = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				connected = info.isAvailable();
			} else {
				connected = false;
			}
		}
		return connected;
	}
	/**
	 * Extra info of the active network, filled by getAPN. It stays null while no network or extra
	 * info is reported, so the lookup repeats on later calls. Once set, it is never refreshed.
	 */
	private static String apn;
	private final static String wapStr = "3gwap";
	public static boolean is3Gwap(Context context) {
		if(apn == null){
			getAPN(context);
		}
		if (apn !=null && apn.equals(wapStr)) {
			return true;
		} else {
			return false;
		}
	}

	private static String getAPN(Context context) {
		if(apn == null){
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// 无可用网络时保持为 null
			if (networkInfo != null) {
				apn = networkInfo.getExtraInfo();
			}
		}
		return apn;
	}
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Matches only the exact type name "WIFI". No active network counts as not Wi-Fi.
		if (activeNetInfo != null 
				&& activeNetInfo.getTypeName().equals("WIFI")) {
			return true;
		}
		return false;
	}

	public static boolean checkConnection(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 当前网络是连接的
			if (networkInfo.isAvailable()) { // 当前所连接的网络可用
				return true;
			}
		}
		return false; 
	}


	/**
	 * Id of the most recent queued download. Each enqueue overwrites it.
	 */
	public static long downloadId;
	public static void downloadHelper(Context context, String downUrl, String subFilePath, String downFileName, boolean show){
		File path = new File(Constants.RESOURCE_DOWNLOAD_PATH + '/' + subFilePath);
		if(!path.exists()){
			path.mkdirs();
		}
		File myf = new File(path, downFileName);
		// An existing file at the target counts as already downloaded: no request is queued, and
		// the downloaded flags on both detail screens are set.
		if(myf.exists()){
			Util.showToast(context, "该资源已经下载，请在 \"更多->我的下载\" 中查看。");
			DetailImageActivity.downloaded = true;
			ImageResourceDetailFragment.downloaded = true;
		}else {
			Util.showToast(context, "开始下载资源"+downFileName);
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(downUrl);
			Request request = new Request(uri);
			// Allowed on mobile and Wi-Fi. The file goes straight to
			// RESOURCE_DOWNLOAD_PATH/subFilePath/downFileName, and show controls whether it
			// appears in the system downloads list.
			request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);

			request.setVisibleInDownloadsUi(show);
			request.setDestinationUri(Uri.fromFile(myf));
			downloadId=dm.enqueue(request);

		}




	}
}
