/*
 * Runtime permission helpers that create a new RxPermissions for the activity on each call.
 */
package com.zalbera.meiyuguan.utiles;

import android.app.Activity;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

/**
 * 运行时权限，基于RxPermissions
 */
public class PermissionManager {

	/**
	 * Asks for the permissions; action is called once per permission with its result.
	 */
	public static void requstPermission(Activity activity, Action1<Permission> action, String... permissions) {
		// The result arrives later through the subscription, not as a return value.
		new RxPermissions(activity).requestEach(permissions).subscribe(action);
	}

	public static boolean isGranted(Activity activity, String permission) {
		// Reports only the current state; nothing is asked of the user.
		return new RxPermissions(activity).isGranted(permission);
	}
}
