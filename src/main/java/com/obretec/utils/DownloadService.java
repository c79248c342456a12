/*
 * Runs a started Android service that downloads queued tasks one at a time to external storage.
 * Callers start it with a DownloadTask in the "download" extra. onStartCommand adds the task to
 * taskList and, when no download is running, nextTask hands the head of the list to a Downloader
 * on a new thread. The Downloader writes the file, broadcasts progress through the shared intent
 * and opens the package installer for .apk files. It then removes the head and calls nextTask
 * again, so the queue drains in order. The flag noTaskState is false while a download runs, and
 * the service stops itself once the queue is empty.
 */
package com.obretec.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.obretec.utils.entity.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends Service {
	public static final String TAG = "DownloadService";
	public static final String BROADCAST = "com.obretec.utils.downloadservice";
	public static final String PACKAGE_NAME = "package_name";
	public static final String DOWNLOAD_ID = "download_id";
	public static final String FILE_SIZE  = "file_size";
	public static final String DOWNLOAD_SIZE  = "download_size";
	public static final String PERCENT = "percent";
	
	
	/**
	 * Progress broadcast reused for every update: it is built once in onCreate with the action and
	 * package extra, and its download extras are overwritten before each send.
	 */
	Intent intent;
	/**
	 * Queue of pending downloads; index 0 is the one being downloaded, and it is removed when its
	 * Downloader finishes or hits an IOException.
	 */
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	/**
	 * onStartCommand starts the queue only while this is true, so a task added during a download
	 * waits its turn.
	 */
	public boolean noTaskState = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		intent = new Intent();  
		intent.setAction(BROADCAST);
		intent.putExtra(PACKAGE_NAME, Utils.getPackage(getApplicationContext()));
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Download Service start");
		
		if(intent != null){
			// Version.update puts the task under this key.
			DownloadTask task = (DownloadTask) intent.getSerializableExtra("download");
			if(task != null && task.getDownloadUrl() != null){
				taskList.add(task);
				if(noTaskState)
					nextTask();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public  void nextTask() {
		Log.d(TAG, "Next download task");
		
		// With nothing queued the service stops. If storage is not mounted, no thread is started
		// and the head task stays queued.
		if (taskList.isEmpty()) {
			this.stopSelf();
		} else {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Only the head is handed over; the Downloader calls nextTask again when done,
				// which walks the rest of the queue.
				new Thread(new Downloader(taskList.get(0))).start();
			}
		}
	}
	
	public class Downloader implements Runnable {

		private DownloadTask task;

		public Downloader(DownloadTask task) {
			this.task = task;
		}

		public void run() {
			// Files go under the external storage root, in the task's save path or in "Download"
			// when it has none.
			File folder = new File(Environment.getExternalStorageDirectory(),
					task.getSavePath() == null ? "Download" : task.getSavePath());
			if (!folder.exists()) {
				folder.mkdirs();
			}

			try {

				// Set before any network work, so tasks queued in the meantime are held back.
				noTaskState = false;
				URL url = new URL(task.getDownloadUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15 * 1000);
				int c = conn.getResponseCode();
				
				Log.d(TAG, "ResponseCode : " + c);
				
				if (c == 200) {
					int i = 1;
					File file = new File(folder, task.getName());
					// Avoids overwriting: if a.apk exists it tries a_1.apk, then a_2.apk, and so
					// on, putting the counter before the last dot.
					while (file.exists()) {
						int p = task.getName().lastIndexOf(".");
						file = new File(folder, task.getName().substring(0, p) + "_" + i + task.getName().substring(p));
						i++;
					}
					
					InputStream is = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);

					byte[] buffer = new byte[1024*1024];
					long count = 0;
					int percent = 0;
					int tempPercent = 0;
					
					
					while (true) {
						int len = is.read(buffer);
						if (len == -1)
							break;
						count += len;
						out.write(buffer, 0, len);
						
						// Truncated integer percent of the size stated in the task: with a size of
						// 2,000,000 and 1,048,576 bytes read it gives 52. Broadcasting only when
						// this value rises limits updates to about one per percent.
						percent = (int)(((float)count/(float)task.getSize()) * 100);
						if(percent > tempPercent){
							tempPercent = percent;
							intent.putExtra(DOWNLOAD_ID, task.getId());
							intent.putExtra(FILE_SIZE, task.getSize());
							intent.putExtra(DOWNLOAD_SIZE, count);
							intent.putExtra(PERCENT, percent);
							sendOrderedBroadcast(intent, null);
							Log.d(TAG, "downloading...");
						}
					}
					
					out.flush();
					is.close();
					out.close();
					
					if (task.getName().toLowerCase().endsWith(".apk")) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// Starting an activity from a service context needs
						// FLAG_ACTIVITY_NEW_TASK.
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Log.d(TAG, "======= downloaded =======");
						startActivity(install);
					}
					
				}
				// a task the server refuses is dropped too, so the next one can run
				taskList.remove(0);
				conn.disconnect();
				
				noTaskState = true;
				nextTask();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A download that fails with an IOException is dropped like a finished one, so the
				// queue keeps moving.
				taskList.remove(0);
				noTaskState = true;
				nextTask();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Download Service stop");
	}
}
