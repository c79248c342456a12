/*
 * Changes the signed-in user's password: doSave checks the three fields, points the shared
 * JsonParseService handler at changeUserInfoHandler, and posts the old and new passwords to the
 * modify-user-info interface. The handler reads resultCode and resultMsg from the message's data
 * bundle. On 200 it saves the returned user with the new password and Constants.COOKIE through
 * AppConfig and returns to the user-settings view. The listener callbacks are empty; init
 * registers this fragment with UserHelper.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

public class ResetPasswordFragment extends BaseFragment implements UserHelper.UserActionListener  {
	private static final String TAG = ResetPasswordFragment.class.getSimpleName();

	@ViewInject(R.id.new_pwd)
	private EditText newPassword;

	@ViewInject(R.id.confirm_pwd)
	private EditText confirmPassword;

	@ViewInject(R.id.original_pwd)
	private EditText oldPassword;

	int resultCode = -1;
	String resultMsg = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_user_changepwd, null);
		ViewUtils.inject(this, view);
		// init runs here, after the views are injected, so the listener is registered once per
		// view creation.
		init();

		return view;
	}

	@Override
	public void init() {
		UserHelper.getInstance().addOnUserActionListener(this);
	}

	/**
	 * 修改密码
	 * @param v
	 */
	@OnClick(R.id.submit_apply)
	public void doSave(View v) {

		String old_password = oldPassword.getEditableText().toString();
		String password = newPassword.getEditableText().toString();
		String password_make_sure = confirmPassword.getEditableText()
				.toString();

		if (TextUtils.isEmpty(password_make_sure)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(old_password)) {
			Util.showToast(appContext, R.string.tip_password_empty);
			return;
		}

		// Only the new password's length is checked, so 5 characters are rejected and 6 pass; the
		// old password is checked only by the server.
		if (password.length() < 6) {
			Util.showToast(appContext, R.string.tip_password_too_short);
			return;
		} else if (password.toString().equals(
				password_make_sure.toString()) == false) {// 确认密码是否一致性
			Util.showToast(appContext, R.string.tip_password_not_same);
			return;
		} else {
			// The shared handler must point here before the request is sent, or the
			// MODIFY_USER_INFO reply is delivered to whichever handler was set last.
			JsonParseService.getInstance().setHandler(changeUserInfoHandler);
			RequestParams params = new RequestParams();
			
			params.addBodyParameter("oldPwd", old_password);
			params.addBodyParameter("newPwd", password);
			params.addQueryStringParameter("time", ""
					+ String.valueOf(System.currentTimeMillis())); // 时间戳

			JsonRequestService.commonHttpRequest(appContext, HttpRequest.HttpMethod.POST, params,
					Constants.INTERFACE_MODIFY_USER_INFO, Constants.MODIFY_USER_INFO);

			progressDialog.setMessage(getString(R.string.tip_loading));
			progressDialog.show();
		}
	}
	Handler changeUserInfoHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			LogUtils.v(">>>>> " + msg);
			switch (msg.what) {
			case Constants.MODIFY_USER_INFO:

				resultCode = msg.getData().getInt("resultCode");
				resultMsg = msg.getData().getString("resultMsg");

				LogUtils.v(">>>>>>>>>>>> changeuserinfo resultcode : " + resultCode);
				LogUtils.v(">>>>>>>>>>>> changeuserinfo resultMsg : " + resultMsg);

				// Any code other than 200 shows the same failure toast; resultMsg is only logged.
				if (resultCode != 200) {
					Util.showToast(appContext, R.string.tip_reset_password_failed);
					progressDialog.dismiss();
					return;
				}

				Util.showToast(appContext, R.string.tip_reset_password_success);
				progressDialog.dismiss();

				UserVO user = (UserVO) msg.obj;
				LogUtils.v(">>>>>>>>>>>> request user : "
						+ user.toString());

				// An empty user string skips saving and navigation, leaving the form on screen
				// after the success toast.
				if (!user.toString().isEmpty()) {


					// The new password is read from the field again when the reply arrives, not
					// captured at submit time.
					user.setUserPassword(newPassword.getEditableText().toString());
					user.setLoginCookie(Constants.COOKIE);
					AppConfig.setUser(appContext, user);

					MainActivity
							.changeView(ViewIndex.getView(ViewIndex.VIEW_USER_SETTING),
									"我的账号", null, true);
				}
				break;

			default:
				break;
			}

		};
	};

	@Override
	public void onSSOLoginCallback(UserVO user) {
		
	}

	@Override
	public void onLogin(UserVO user) {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public void onUserIconNicknameChanged() {
		
	}


}
