/*
 * Launcher screen that starts SelfStartService and MainActivity, then finishes itself the next
 * time it comes to the front, which ends the app.
 */
package com.zalbera.meiyuguan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalbera.meiyuguan.service.SelfStartService;

/**
 * 启动页：打开主界面并启动SelfStartService。它留在任务栈底，SelfStartService据此判断程序是否在运行。
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, SelfStartService.class));
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从主界面退回到这里时退出程序
		finish();
	}

}
