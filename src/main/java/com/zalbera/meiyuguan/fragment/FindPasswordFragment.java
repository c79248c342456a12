/*
 * Runs a two-page password reset: the user asks for an SMS code for a phone number, enters it,
 * then sets a new password. init points JsonParseService at handler, which receives the SMS reply
 * and also drives a 180-second countdown that keeps the get-code button locked. onNextStep swaps
 * the visible page. changePwd then points JsonParseService at findPasswordHandler and posts the
 * reset, which returns to the login view on success. The steps must run in order, since changePwd
 * reads the phone and code captured by the earlier steps.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.TextHandler;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

public class FindPasswordFragment extends BaseFragment implements
		UserHelper.UserActionListener {

	public static final String TAG = "RegistFragment";

	@ViewInject(R.id.finish)
	private Button finishBt;

	@ViewInject(R.id.get_checkcode)
	private Button getCheckcodeBt;

	@ViewInject(R.id.phone_number)
	private EditText phoneNumberEt;

	@ViewInject(R.id.confirm_pwd)
	private EditText confirmPasswordEt;

	@ViewInject(R.id.input_checkcode)
	private EditText inputCheckcodeEt;

	@ViewInject(R.id.new_pwd)
	private EditText newPasswordEt;

	/**
	 * These hold the fields' live Editable objects, set by getCheckCode and onNextStep; changePwd
	 * calls toString() on them when it builds the request, so it reads the field contents at that
	 * moment.
	 */
	Editable phoneNumber;
	Editable verifyCode;

	/**
	 * Both handlers overwrite these with the latest reply; resultCode is -1 until any reply
	 * arrives.
	 */
	int resultCode = -1;
	String resultMsg = "";

	@ViewInject(R.id.next_step)
	private Button nextStep;

	@ViewInject(R.id.find_pwd_page1)
	private LinearLayout findPwdPage1;

	@ViewInject(R.id.find_pwd_page2)
	private LinearLayout findPwdPage2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_user_findpwd, null);
		// Fills the @ViewInject fields from the inflated layout; init, the click methods and both
		// handlers use these views.
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onSSOLoginCallback(UserVO userVO) {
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

	@Override
	public void init() {
		UserHelper.getInstance().addOnUserActionListener(this);
		JsonParseService.getInstance().setHandler(handler);
		// Next step stays disabled until handler sees a 200 reply to the SMS request.
		nextStep.setEnabled(false);
	}

	@OnClick(R.id.next_step)
	public void onNextStep(View v) {
		verifyCode = inputCheckcodeEt.getEditableText();
		if (TextUtils.isEmpty(verifyCode)) {
			Util.showToast(getActivity(), R.string.tip_input_verify_code);
		} else {
			// Cancels the pending countdown message so the get-code button stops updating once
			// page 2 is shown.
			handler.removeMessages(MSG_WHAT_UNLOCK);
			findPwdPage1.setVisibility(View.GONE);
			findPwdPage2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	@OnClick(R.id.get_checkcode)
	public void getCheckCode(View v) {
		phoneNumber = phoneNumberEt.getEditableText();
		LogUtils.v(">>>>>>>>>>> + phoneNumber : " + phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			Util.showToast(appContext, R.string.tip_empty_phone);
		} else {
			boolean f_mobile = TextHandler.isMobileNum(phoneNumber.toString());
			if (f_mobile) {
				getVerifyCode(phoneNumber);
			} else {
				Util.showToast(appContext, R.string.tip_invalid_phone);
			}
		}
	}

	/**
	 * Countdown messages carry the remaining seconds as a boxed Integer in obj.
	 */
	private static final int MSG_WHAT_UNLOCK = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_UNLOCK:
				LogUtils.v(">>>>>>>>> msg_unlock : " + msg.obj);
				if (msg.obj != null) {
					// Each message shows its count and reposts itself one second later with one
					// less; for example 180 is shown, then 179 a second later, down to 1, and the
					// message carrying 0 ends the chain.
					int seconds = (Integer) msg.obj;
					if (seconds > 0) {
						getCheckcodeBt.setText(String.format(
								appContext.getString(R.string.tip_unlock_countdown),
								seconds));
						Message newmsg = handler.obtainMessage(
								MSG_WHAT_UNLOCK, seconds - 1);
						handler.sendMessageDelayed(newmsg, 1000);
					} else {
						getCheckcodeBt.setEnabled(true);
					}
				}
				break;
			case Constants.SEND_SMS:
				// obj is cast to a JSONObject, and only resultCode 200 counts as success.
				resultCode = ((JSONObject) msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject) msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> sms : " + msg.obj);
				// On failure the countdown is cancelled and the button is reset at once so another
				// code can be requested; the server's message is shown if present, else a generic
				// one.
				if (resultCode != 200) {
					// 有错误
					handler.removeMessages(MSG_WHAT_UNLOCK);
					getCheckcodeBt.setText(R.string.get_verify_code);
					getCheckcodeBt.setEnabled(true);

					if (TextUtils.isEmpty(resultMsg)) {
						Util.showToast(appContext,
								R.string.tip_send_verify_code_failed);
					} else {
						Util.showToast(appContext, resultMsg);
					}
				} else {
					Util.showToast(getActivity(),
							R.string.tip_send_verify_code_success_phone);
					nextStep.setEnabled(true);
				}
				break;
			}
		}
	};

	Handler findPasswordHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtils.v(">>>>> " + msg);
			switch (msg.what) {
			case Constants.FIND_PWD:
				resultCode = ((JSONObject) msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject) msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>>>>> changeuserinfo resultcode : "
						+ resultCode);
				LogUtils.v(">>>>>>>>>>>> changeuserinfo resultMsg : "
						+ resultMsg);
				// On failure a generic toast and then the server's message are shown; the progress
				// dialog is dismissed in both branches.
				if (resultCode != 200) {
					Util.showToast(appContext, R.string.tip_reset_password_failed);
					Util.showToast(appContext, resultMsg);
					progressDialog.dismiss();
				} else { // 200 的情况下
					Util.showToast(appContext, R.string.tip_reset_password_success);
					progressDialog.dismiss();
					// A successful reset switches the main activity to the login view.
					MainActivity.changeView(ViewIndex
					.getView(ViewIndex.VIEW_LOGIN),"登陆",null,true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 * 
	 * @param account
	 */
	protected void getVerifyCode(final Editable account) {
		// Copied into a final String so the worker thread can read it.
		final String phoneNumber = account.toString();
		getCheckcodeBt.setEnabled(false);
		// The countdown starts with 180 and is sent at once, before the request, so the button
		// stays locked until the countdown ends or an error reply resets it.
		Message msg = handler.obtainMessage(MSG_WHAT_UNLOCK, 180);
		handler.sendMessage(msg);

		// The request runs off the UI thread; its reply comes back later through JsonParseService
		// as a Constants.SEND_SMS message, not as a return value.
		new Thread() {
			public void run() {
				try {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("userName", phoneNumber);
					JsonRequestService
							.commonHttpRequest(appContext, params,
									Constants.INTERFACE_SEND_FINDPWD_SMS,
									Constants.SEND_SMS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 更改密码
	 * 
	 * @param v
	 */
	@OnClick(R.id.finds_pwd_finish)
	public void changePwd(View v) {
		Editable password = newPasswordEt.getEditableText();
		Editable password_make_sure = confirmPasswordEt.getEditableText();

		if (!TextUtils.isEmpty(password_make_sure)
				&& !TextUtils.isEmpty(password)) {
			// Length is checked before equality, so a matching pair of 5 characters such as
			// "abc12" still gets the too-short message.
			if (password.length() < 6) {
				Util.showToast(getActivity(), R.string.tip_password_too_short);
			} else if (!password.toString().equals(
					password_make_sure.toString())) {
				Util.showToast(getActivity(), R.string.tip_password_not_same);
			} else {
				// Replies are redirected before the request is sent so that the FIND_PWD reply
				// reaches findPasswordHandler rather than handler.
				JsonParseService.getInstance()
						.setHandler(findPasswordHandler);
				RequestParams params = new RequestParams();
				// userName and code go in the query string, and pwd goes in the POST body.
				params.addQueryStringParameter("userName", phoneNumber.toString());
				params.addBodyParameter("pwd", password.toString());
				params.addQueryStringParameter("code", verifyCode.toString());
				JsonRequestService.commonHttpRequest(appContext, HttpRequest.HttpMethod.POST, params,
						Constants.INTERFACE_FINDPWD,
						Constants.FIND_PWD);
				// The dialog stays up until findPasswordHandler dismisses it on either outcome.
				progressDialog.setMessage(appContext.getString(R.string.tip_loading));
				progressDialog.show();
			}
		} else {
			// Shown when either password field is empty.
			Util.showToast(appContext, R.string.tip_password_empty);
		}
	}

}
