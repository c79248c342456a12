/*
 * At process start, fills static fields in Constants that other classes read: the device
 * description, a tablet flag, the device id, and two typefaces loaded from assets. It then starts
 * Testin, turns off Umeng's automatic per-activity duration tracking, and starts the X5 web
 * kernel, logging the result in a callback.
 */
package com.zalbera.meiyuguan.base;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.testin.agent.TestinAgent;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.Util;
import com.umeng.analytics.MobclickAgent;

public class MeiYuGuanApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.v(">>>>>>> MeiYuGuanApplication onCreate >>>");
		// Manufacturer and model joined by one space.
		Constants.DEVICE_TYPE = Util.getPhoneManufacturer() + " " + Util.getPhoneModel();
		LogUtils.v(">>>>>> Constants.DEVICE_TYPE:" + Constants.DEVICE_TYPE);
		Constants.IS_PAD = Util.isPad(getApplicationContext());
		LogUtils.v(">>>>>> Constants.IS_PAD:" + Constants.IS_PAD);
		Constants.DEVICE_ID = Util.getDeviceId(getApplicationContext());
		// Each typeface is loaded once and shared; a missing asset file makes createFromAsset
		// throw, which stops application start.
		Constants.TF_SIMFANG = Typeface.createFromAsset(getAssets(), "fonts/simfang.ttf");
		Constants.TF_SIMHEI = Typeface.createFromAsset(getAssets(), "fonts/simhei.ttf");
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "your channel ID");
        MobclickAgent.openActivityDurationTrack(false);
        
   QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
       @Override
       public void onViewInitFinished(boolean isFinished) {
           // x5内核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
    	   Log.d("app", ">>>>> onViewInitFinished is " + isFinished);
       }

       @Override
       public void onCoreInitFinished() {
       }
	};
	
    //x5内核初始化接口
    QbSdk.initX5Environment(getApplicationContext(), cb);
	}

}
