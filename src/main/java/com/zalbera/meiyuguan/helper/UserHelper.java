/*
 * Process-wide registry that tells registered screens about login, logout and profile changes.
 * Screens add themselves through addOnUserActionListener and are called back, in registration
 * order, by onLogin, logout and notityUserIconOrNicknameChanged. Each broadcast walks a copy of
 * the list, so a listener may add or remove listeners while it is called without breaking the
 * loop.
 */
package com.zalbera.meiyuguan.helper;

import android.content.Context;

import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.utiles.NetworkTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态通知中心。
 * Screens register once (init runs on every resume, so a repeated registration is skipped) and are
 * told about login, logout and avatar/nickname changes. The requests themselves are sent by the
 * screens through JsonRequestService; the stored user is kept by AppConfig.
 */
public class UserHelper {

	public interface UserActionListener {
		void onSSOLoginCallback(UserVO user);

		void onLogin(UserVO user);

		void onLogout();

		void onUserIconNicknameChanged();
	}

	private static UserHelper instance;

	/**
	 * Listeners stay here until removeListener is called, so a screen that never removes itself
	 * stays referenced.
	 */
	private List<UserActionListener> listeners = new ArrayList<UserActionListener>();

	private UserHelper() {
	}

	/**
	 * Synchronized, so two threads asking at once still share one instance.
	 */
	public static synchronized UserHelper getInstance() {
		if (instance == null) {
			instance = new UserHelper();
		}
		return instance;
	}

	public void addOnUserActionListener(UserActionListener listener) {
		// contains uses equals, so the same listener added twice is kept once and notified once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(UserActionListener listener) {
		listeners.remove(listener);
	}

	/** 登录成功后通知各页面 */
	public void onLogin(UserVO user) {
		// Iterates a copy, so a listener that unregisters during the callback does not cause a
		// ConcurrentModificationException.
		for (UserActionListener listener : new ArrayList<UserActionListener>(listeners)) {
			listener.onLogin(user);
		}
	}

	/**
	 * Ends the session on the client: the session cookie is dropped, so later requests go out
	 * without the old JSESSIONID, and the listeners are told. The stored user is removed by the
	 * caller (AppConfig.removeUser).
	 */
	public void logout(Context context) {
		if (NetworkTool.cookieStore != null) {
			// Clearing the cookies first means a listener that sends a request from onLogout
			// already sends it without the old session.
			NetworkTool.cookieStore.clear();
		}
		for (UserActionListener listener : new ArrayList<UserActionListener>(listeners)) {
			listener.onLogout();
		}
	}

	/** 头像或昵称修改后通知各页面 */
	public void notityUserIconOrNicknameChanged() {
		for (UserActionListener listener : new ArrayList<UserActionListener>(listeners)) {
			listener.onUserIconNicknameChanged();
		}
	}
}
