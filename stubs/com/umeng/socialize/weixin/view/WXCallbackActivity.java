package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng U-Share WeChat callback activity (no registry serves U-Share).
 * 平台不会回调到这里, 是一个普通的 Activity.
 */
public class WXCallbackActivity extends Activity {
}
