/*
 * Login session store and external-storage helpers. The user is saved in SharedPreferences as a
 * Base64 string of its Java serialization, the login type as a plain string, and the platform as
 * its enum name. Static fields cache these values: getters fill them from the preferences on first
 * use, and setters update the field and the preferences together. Preferences are reachable only
 * after some call has passed a Context; until then getLoginType, getPlatform and getmShareAPI fall
 * back to defaults or null. getDir resolves and creates folders under Constants.SDCARD_PATH.
 */
package com.zalbera.meiyuguan.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 登录会话与本地目录配置。
 * The logged-in user, its login type and third-party platform are kept in SharedPreferences, so
 * they survive a restart. Methods without a Context use the application context captured by the
 * last Context-taking call (MoreFragment and the account screens call getUser first).
 */
public class AppConfig {

	private static final String PREFS_NAME = "app_config";
	private static final String KEY_USER = "user";
	private static final String KEY_LOGIN_TYPE = "loginType";
	private static final String KEY_PLATFORM = "platform";

	/** 默认登录方式：本应用的手机号账号 */
	private static final String LOGIN_TYPE_PHONE = "phone";

	/**
	 * The application context is kept, not the caller's activity, so the static field does not
	 * hold a finished screen.
	 */
	private static Context appContext;
	/**
	 * In-memory copies; null means not loaded yet or not set.
	 */
	private static UserVO user;
	private static String loginType;
	private static SHARE_MEDIA platform;
	private static UMShareAPI mShareAPI;

	private static void keepContext(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	private static SharedPreferences getPrefs() {
		if (appContext == null) {
			// Null until a Context-taking method has run.
			return null;
		}
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the logged-in user, or null when nobody is logged in. After a restart it is read back
	 * from the preferences.
	 */
	public static UserVO getUser(Context context) {
		keepContext(context);
		if (user == null) {
			String data = getPrefs().getString(KEY_USER, null);
			if (data != null) {
				try {
					// Reverses setUser: Base64 back to bytes, then Java deserialization into a
					// UserVO.
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
					user = (UserVO) in.readObject();
					in.close();
				} catch (Exception e) {
					// 旧版本或损坏的数据按未登录处理
					e.printStackTrace();
					// The bad entry is removed, so later calls do not try to decode it again.
					getPrefs().edit().remove(KEY_USER).commit();
				}
			}
		}
		return user;
	}

	public static void setUser(Context context, UserVO vo) {
		keepContext(context);
		user = vo;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A null vo is written as a serialized null, which getUser reads back as null.
			out.writeObject(vo);
			out.close();
			// commit writes synchronously, so the user is on disk when this returns.
			getPrefs().edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the user together with its login type and platform, so the next login starts clean.
	 */
	public static void removeUser(Context context) {
		keepContext(context);
		user = null;
		loginType = null;
		platform = null;
		getPrefs().edit().remove(KEY_USER).remove(KEY_LOGIN_TYPE).remove(KEY_PLATFORM).commit();
	}

	/**
	 * "phone" or LoginFragment.TYPE_QQ / TYPE_SINA_WEIBO / TYPE_WECHAT. Never null: when no type is
	 * stored it is "phone".
	 */
	public static String getLoginType() {
		if (loginType == null && getPrefs() != null) {
			loginType = getPrefs().getString(KEY_LOGIN_TYPE, null);
		}
		// Example: on a fresh install nothing is stored, so the result is "phone" while the field
		// stays null.
		return loginType == null ? LOGIN_TYPE_PHONE : loginType;
	}

	public static void setLoginType(String type) {
		loginType = type;
		if (getPrefs() != null) {
			getPrefs().edit().putString(KEY_LOGIN_TYPE, type).commit();
		}
	}

	/** 最近一次第三方登录的平台，没有时为 null */
	public static SHARE_MEDIA getPlatform() {
		if (platform == null && getPrefs() != null) {
			String name = getPrefs().getString(KEY_PLATFORM, null);
			if (name != null) {
				try {
					// An unknown stored name throws, leaves platform null, and is tried again on
					// the next call.
					platform = SHARE_MEDIA.valueOf(name);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return platform;
	}

	public static void setPlatform(SHARE_MEDIA media) {
		platform = media;
		if (getPrefs() != null) {
			if (media == null) {
				getPrefs().edit().remove(KEY_PLATFORM).commit();
			} else {
				// Stored by enum name, the form SHARE_MEDIA.valueOf reads back in getPlatform.
				getPrefs().edit().putString(KEY_PLATFORM, media.name()).commit();
			}
		}
	}

	/** 第三方登录接口，在已取得 Context 后创建；之前为 null */
	public static UMShareAPI getmShareAPI() {
		if (mShareAPI == null && appContext != null) {
			// Created once and then reused.
			mShareAPI = UMShareAPI.get(appContext);
		}
		return mShareAPI;
	}

	/**
	 * Absolute path of relativeDir under external storage (for example Constants.imageDir), created
	 * if missing.
	 */
	public static String getDir(String relativeDir) {
		File dir = new File(Constants.SDCARD_PATH, relativeDir);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; the path is returned either way.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static boolean isSDCardEnabled() {
		// Only a read-write mounted card counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
