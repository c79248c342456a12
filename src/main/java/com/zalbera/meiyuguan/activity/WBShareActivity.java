/*
 * Subclass with no body, reusing WBShareCallBackActivity's behaviour unchanged.
 */
package com.zalbera.meiyuguan.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
