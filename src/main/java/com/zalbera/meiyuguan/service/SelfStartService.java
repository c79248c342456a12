/*
 * A service that, on each start, scans up to 100 running tasks for the first one whose top or base
 * activity is in the app's package. If no such task exists, or that task's base is not
 * StartActivity, it launches StartActivity in a new task. It asks to be restarted after being
 * killed, and it starts itself again when destroyed.
 */
package com.zalbera.meiyuguan.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.zalbera.meiyuguan.activity.StartActivity;

import java.util.List;

/**
 * 用于自启动Activity
 *
 */
public class SelfStartService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti;
		// On newer Android versions this returns only the caller's own tasks, which still covers
		// the package check below.
		rti = mActivityManager.getRunningTasks(100);
		String BaseActivity = "";
		String MY_PKG_NAME = "com.zalbera.meiyuguan";// 我的包名说明
		for (ActivityManager.RunningTaskInfo taskinfo : rti) {// 循环所有正在运行的任务
			if (taskinfo.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| taskinfo.baseActivity.getPackageName().equals(
							MY_PKG_NAME)) {// 找到包名和我的一致的任务
				LogUtils.v(">>>>>  " + taskinfo.topActivity.getPackageName()
						+ " info.baseActivity.getPackageName()="
						+ taskinfo.baseActivity.getPackageName());
				LogUtils.v(">>>>>  " + taskinfo.topActivity.toString()
						+ " info.baseActivity=" + taskinfo.baseActivity);
				Log.i(">>>>>>>>>> ",
						taskinfo.topActivity.getPackageName()
								+ " info.baseActivity.getPackageName()="
								+ taskinfo.baseActivity.getPackageName());

				BaseActivity = taskinfo.baseActivity.toString();
				break;

			}
		}
		// Compares against the string form of ComponentName. An empty value, meaning no task
		// matched, also triggers the launch.
		if (!BaseActivity
				.equals("ComponentInfo{com.zalbera.meiyuguan/com.zalbera.meiyuguan.activity.StartActivity}")) {

			// 任务栈底不是StartActivity，重新打开自己程序
			Intent it = new Intent(this.getBaseContext(), StartActivity.class);
			// Required when starting an activity from a non-activity context.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(it);

		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// Requests a restart after the process is killed.
		return START_STICKY_COMPATIBILITY;

	}

	// 被销毁时重新启动自身
	public void onDestroy() {

		// Starting itself from onDestroy brings up a new instance, so stopping the service does
		// not end it for long.
		Intent intent = new Intent();
		intent.setClass(this, SelfStartService.class);
		startService(intent);

	}

}
