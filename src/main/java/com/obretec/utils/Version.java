/*
 * Checks a server for a newer app build and can download it. The checkVersion overloads fill in a
 * system tag and the current version code and store the URL, tag and auto-update flag in fields.
 * They then build header and query parameters and run Http.send on a new thread. The shared
 * callback parses the JSON reply there and reports to the optional Handler: a DownloadTask or null
 * as UPDATEINFO, or the error as HTTPFAIL. With auto-update on, it passes the task to update,
 * which starts DownloadService; a second check started before the first answers overwrites the
 * fields.
 */
package com.obretec.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obretec.utils.entity.DownloadTask;
import com.obretec.utils.entity.HttpParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Version {
	
	/**
	 * Handler codes: UPDATEINFO carries a DownloadTask, or null when no update is offered, and
	 * HTTPFAIL carries the Exception.
	 */
	public static final int UPDATEINFO = 0x1234;
	public static final int HTTPFAIL = 0x1235;
	public static final String TAG = "Version";
	
	private Context context;
	private Handler handler;
	private String urlString;
	private String SystemTag;
	private boolean isUpdate;

	public Version(Context context) {
		this.context = context;
	}
	
	/**
	 * Without a Handler, results are not reported and only auto-update has an effect.
	 */
	public Version(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * @param urlString update url
	 * @param SystemTag system tag on services
	 * @param VersionCode current versionCode of package
	 * */ 
	public void checkVersionAndUpdate(String urlString, String SystemTag, String VersionCode) {
		checkVersion(urlString, SystemTag, VersionCode, true);
	}
	
	/**
	 * @param urlString update url
	 * @param SystemTag system tag on services
	 * */ 
	public void checkVersion(String urlString, String SystemTag) {
		checkVersion(urlString, SystemTag, Utils.getVersionCode(context));
	}
	
	/**
	 * @param urlString update url
	 * */ 
	public void checkVersion(String urlString) {
		String packageName = Utils.getPackage(context);
		// The tag is the last segment of the package name plus "_android": for a.b.shop it is
		// shop_android.
		checkVersion(urlString, packageName.substring(packageName.lastIndexOf(".")+1) + "_android", Utils.getVersionCode(context));
	}
	
	/**
	 * @param urlString update url
	 * @param SystemTag system tag on services
	 * @param VersionCode current versionCode of package
	 * */ 
	public void checkVersion(String urlString, String SystemTag, String VersionCode) {
		checkVersion(urlString, SystemTag, VersionCode, false);
	}

	/**
	 * @param urlString update url
	 * @param SystemTag system tag on services
	 * @param VersionCode current versionCode of package
	 * @param isUpdate true : auto update ; false : don't auto update(default behaviour).
	 * */ 
	public void checkVersion(String urlString, String SystemTag, String VersionCode, boolean isUpdate) {
		this.urlString = urlString;
		this.SystemTag = SystemTag;
		this.isUpdate = isUpdate;
		
		try {
			HttpParams params = new HttpParams();
			// If package info cannot be read, the check is skipped and no Handler message is sent.
			params.setHeadParams(Utils.getHeadInfo(context));
			
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("name", SystemTag);
			body.put("num", VersionCode);
			body.put("resultType", "json");
			params.setBodyParams(body);
			
			checkVersion(urlString, params);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void checkVersion(final String urlString, final HttpParams params) {
		// Http.send blocks on the network, so it runs off the caller's thread; the callback then
		// runs on this new thread too.
		new Thread() {
			@Override
			public void run() {
				new Http().send(urlString, params, callback);
			}
		}.start();
	}
	
	private HttpCallBack<String> callback = new HttpCallBack<String>() {
		
		@Override
		public void onSuccess(String result) {
			Log.d(TAG, "Result:" + result);
			try {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("appInfo");
				// A non-empty appInfo array means an update is offered, and only its first entry
				// is used; a missing array throws JSONException and ends in onFail.
				if(array != null && array.length() > 0){
					
					Log.d(TAG, "New Version");
					
					JSONObject appInfo = array.getJSONObject(0);
					String url = appInfo.getString("downloadUrl");
					String desc = appInfo.getString("desc");
					int code = appInfo.getInt("num");
					long size = appInfo.getLong("size");
					if(!url.startsWith("http")){
						// relative download path: prefix it with the scheme and host of the check url
						String downUrlString = urlString.substring("https://".length());
						String urlPath = urlString.substring(0, ("https://".length() + (downUrlString.indexOf("/") == -1 ? downUrlString.length() : downUrlString.indexOf("/"))));
						url = urlPath + "/" + url;
					}
					
					DownloadTask task = new DownloadTask(Integer.MAX_VALUE, SystemTag+".apk", url, null, desc, code, size);
					
					sendVersionInfoHandler(task);
					
					if(isUpdate)
						update(context, task);
				}else{
					Log.d(TAG, "Last Version");
					
					sendVersionInfoHandler(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse errors reach the Handler as HTTPFAIL, the same as request failures.
				onFail(e);
			}
		}
		
		@Override
		public void onFail(Exception err) {
			if(handler != null){
				Message msg = handler.obtainMessage();
				msg.what = HTTPFAIL;
				msg.obj = err;
				handler.sendMessage(msg);
			}
		}
	};
	
	private void sendVersionInfoHandler(DownloadTask task) {
		if(handler != null){
			final Message msg = handler.obtainMessage();
			msg.obj = task;
			msg.what = UPDATEINFO;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Static, so a task received with UPDATEINFO can be downloaded without a Version instance; the
	 * task travels in the "download" extra that DownloadService reads.
	 */
	public static void update(final Context context, final DownloadTask task) {
		new Thread() {
			@Override
			public void run() {
				context.startService(new Intent(context, DownloadService.class).putExtra("download", task));
			}
		}.start();
	}
}
