package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng U-Share sign-in service: no registry serves it and the platforms it
 * signs in with cannot be reached from this machine. It never invents an account: a platform
 * answers "cancelled" unless a test has given it a profile with {@link #setProfile}.
 * 回调都投递到主线程, 像真正的服务那样稍后才回答.
 */
public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<SHARE_MEDIA, Map<String, String>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Test hook: the profile the platform hands back once the user signs in there; null removes it.
     */
    public static synchronized void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            profiles.remove(platform);
        } else {
            profiles.put(platform, profile);
        }
    }

    private static synchronized Map<String, String> profileOf(SHARE_MEDIA platform) {
        return profiles.get(platform);
    }

    // 授权
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, profileOf(platform), listener);
    }

    // 获取用户资料
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, profileOf(platform), listener);
    }

    // 删除授权
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = profileOf(platform) == null ? null : new HashMap<String, String>();
        answer(platform, ACTION_DELETE, data, listener);
    }

    private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                        final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }
}
