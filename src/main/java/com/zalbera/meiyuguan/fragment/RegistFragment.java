/*
 * Drives phone-number registration: the get-code button checks the form, asks the server whether
 * the number is taken, and only when the number is free starts a 120-second countdown and sends a
 * six-digit code generated on the device to the SMS interface. The submit button compares the
 * typed code with the stored verifyCode, then a ValidCheckTask rechecks the number format and
 * posts the registration. Replies come back through the shared JsonParseService handler, which
 * each stage points at this fragment's handler or at the task's registHandler before sending, so
 * that setHandler call must come before its request. On success the returned user is saved through
 * AppConfig and the login view is opened.
 */
package com.zalbera.meiyuguan.fragment;

import java.security.SecureRandom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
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
import com.zalbera.meiyuguan.utiles.DLog;
import com.zalbera.meiyuguan.utiles.TextHandler;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

public class RegistFragment extends BaseFragment implements
		UserHelper.UserActionListener {
	public final static String TAG = "RegistFragment";

	private static final int MSG_WHAT_UNLOCK = 0;

	public static final String TYPE_PHONE = "phone";

	@ViewInject(R.id.phone_number)
	private EditText phoneNumber;

	@ViewInject(R.id.input_pwd)
	private EditText inputPwd;

	@ViewInject(R.id.confirm_pwd)
	private EditText confirmPwd;

	@ViewInject(R.id.input_checkcode)
	private EditText inputCheckcode;

	@ViewInject(R.id.get_checkcode)
	private Button getCheckcode;

	ImageButton materialMenu;

	@ViewInject(R.id.submit_regist)
	private Button submitRegist;

	private String verifyCode;

	/**
	 * Stays -1 until the availability reply arrives, then becomes 1 for code 1005 or 0 for code
	 * 200; any other code leaves it unchanged.
	 */
	private int isAccountUsed = -1;

	/**
	 * Shared by all three handlers, so each reply overwrites the values left by the previous one.
	 */
	int resultCode = -1;
	String resultMsg = "";

	/**
	 * Only ever assigned TYPE_PHONE, so the == reference checks below match; while it is still
	 * null, before the first get-code tap, no request is sent.
	 */
	String registerType;
	/**
	 * 处理验证码倒计时、帐号占用检测及短信发送结果
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handler() binds to the looper of the thread that constructs the fragment, so these
			// cases update views there while the network calls run on worker threads.
			switch (msg.what) {
			// 锁解除倒计时
			case MSG_WHAT_UNLOCK:
				LogUtils.v(">>>>>>>>> msg_unlock : " + msg.obj);
				if (msg.obj != null) {
					// Countdown trace: getVerifyCode posts 120, this shows 120 and posts 119 one
					// second later, and so on until 0 re-enables the button about 120 seconds
					// after the first tap.
					int seconds = (Integer) msg.obj;
					if (seconds > 0) {
						// 重置按钮文本
						getCheckcode.setText(String.format(
								getString(R.string.tip_unlock_countdown), seconds));
						// 发送延迟msg
						Message newmsg = handler.obtainMessage(
								MSG_WHAT_UNLOCK, seconds - 1);
						handler.sendMessageDelayed(newmsg, 1000);
					} else {
						// 重置按钮状态
						getCheckcode.setEnabled(true);
						getCheckcode.setText(R.string.get_verify_code);

						// Replacing the code when the countdown ends means a code already sent by
						// SMS stops matching, so a code is accepted only during its countdown.
						verifyCode = String.valueOf(generateVeryfiCode());
					}
				}
				break;
			// 检测帐号是否占用
			case Constants.CHECK_ACCOUNT_USED:
				// Availability and SMS replies arrive as a JSONObject in msg.obj, whereas the
				// REGIST reply is read from msg.getData().
				resultCode = ((JSONObject) (msg.obj)).getIntValue("resultCode");
				resultMsg = ((JSONObject) (msg.obj)).getString("resultMsg");
				LogUtils.v(">>>>>>>>> account used : " + msg.obj);
				// 1005：帐号已被占用
				if (resultCode == 1005) {
					Util.showToast(appContext, resultMsg);
					isAccountUsed = 1;
				} else if (resultCode == 200) {
					isAccountUsed = 0;

					Editable account = RegistFragment.this.phoneNumber
							.getEditableText();
					// Only a free number moves on to sending a code; the number is read again from
					// the field, so edits made while waiting are the ones used.
					getVerifyCode(account);
				}
				break;
			// 发送验证码
			case Constants.SEND_SMS:
				resultCode = ((JSONObject) (msg.obj)).getIntValue("resultCode");
				resultMsg = ((JSONObject) (msg.obj)).getString("resultMsg");
				LogUtils.v(">>>>>>>>> sms : " + msg.obj);
				if (resultCode == 200) {
					Util.showToast(getActivity(),
							R.string.tip_send_verify_code_success_phone);
				} else {
					// Stopping the pending countdown and re-enabling the button lets the user
					// retry at once after a failed send instead of waiting out 120 seconds.
					handler.removeMessages(MSG_WHAT_UNLOCK);
					getCheckcode.setText(R.string.get_verify_code);
					getCheckcode.setEnabled(true);
					if (TextUtils.isEmpty(resultMsg)) {
						Util.showToast(appContext,
								R.string.tip_send_verify_code_failed);
					} else {
						Util.showToast(appContext, resultMsg);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_user_regist, null);
		ViewUtils.inject(this, view);
		// The listener is registered before the shared parse service is pointed at this fragment's
		// handler, so the first availability reply is routed here.
		UserHelper.getInstance().addOnUserActionListener(this);
		JsonParseService.getInstance().setHandler(handler);
		return view;
	}

	@Override
	public void init() {
	}

	/**
	 * 校验手机号是否已经被注册
	 */
	void doCheckAccountUsed(final Editable account) {
		final String phoneNumber = account.toString();
		// Set again on every check because a previous ValidCheckTask may have switched the shared
		// service to its registHandler.
		JsonParseService.getInstance().setHandler(handler);

		if (registerType == TYPE_PHONE) {
			// Runs the request off the calling thread; its reply reaches handler as
			// CHECK_ACCOUNT_USED, and an exception is only printed, leaving the form as it was.
			new Thread() {
				public void run() {
					try {
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("userName", phoneNumber);
						params.addQueryStringParameter("time", ""
								+ String.valueOf(System.currentTimeMillis())); // 时间戳
						// 获取是否已经存在
						JsonRequestService
								.commonHttpRequest(
										appContext,
										params,
										Constants.INTERFACE_CHECK_ACCOUNT_USED,
										Constants.CHECK_ACCOUNT_USED);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * 注册点击
	 * 
	 * @param v
	 */
	@OnClick(R.id.submit_regist)
	public void submitRegist(View v) {
		doRegister();
	}

	/**
	 * 获取验证码点击
	 * 
	 * @param v
	 */
	@OnClick(R.id.get_checkcode)
	public void getCheckCode(View v) {
		Editable account = phoneNumber.getEditableText();
		Editable password = inputPwd.getEditableText();
		Editable password_make_sure = confirmPwd.getEditableText();

		LogUtils.v(">>>>>>>>>>> + account : " + account);

		// 确认密码是否为空
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(password_make_sure)) {
			Util.showToast(appContext, R.string.tip_account_password_empty);
			return;
		}

		registerType = TYPE_PHONE;
		// 是手机号码
		if (TextHandler.isMobileNum(account.toString())) {
			doCheckAccountUsed(account);
			registerType = TYPE_PHONE;
		} else {
			Util.showToast(appContext, R.string.tip_invalid_phone);
		}

	}

	/**
	 * 协议
	 * 
	 * @param v
	 */
	@OnClick(R.id.regist_agreement)
	public void clearEditText(View v) {
		// The agreement page is loaded from the app's assets and handed to the web view under the
		// "webviewUrl" key.
		String file = "file:///android_asset/agreement.htm";
		Bundle bundle = new Bundle();
		bundle.putString("webviewUrl", file);
		MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_WEBVIEW),
				getString(R.string.agreement), bundle);
	}

	/**
	 * 获取验证码
	 * 
	 * @param account
	 */
	protected void getVerifyCode(Editable account) {

		// 获取手机号码
		final String phoneNumber = account.toString();

		// Disabling the button before the countdown starts keeps repeated taps from starting
		// parallel countdowns; it is re-enabled only at zero, on a failed send or on a
		// registration reply.
		getCheckcode.setEnabled(false);
		// 开始倒计时
		Message msg = handler.obtainMessage(MSG_WHAT_UNLOCK, 120);
		handler.sendMessage(msg);

		// String.valueOf on the char array gives the six digits as a string; the same value is
		// later compared in checkVeryfiCode.
		verifyCode = String.valueOf(generateVeryfiCode());

		if (registerType == TYPE_PHONE) {
			// 必须要在另一个线程来执行读取网络操作
			new Thread() {
				public void run() {
					try {
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("templateId", "98773"); // 注册验证的模板Id
						params.addQueryStringParameter("mobile", phoneNumber);
						// The worker thread reads the verifyCode field when it runs rather than a
						// captured copy, so the code sent is whatever the field holds at that
						// moment.
						params.addQueryStringParameter("msgs", verifyCode);
						params.addQueryStringParameter("msgs", "2");
						params.addQueryStringParameter("time", ""
								+ String.valueOf(System.currentTimeMillis())); // 时间戳
						
						// 获取验证码
						JsonRequestService.commonHttpRequest(appContext,
								params, Constants.INTERFACE_SEND_SMS,
								Constants.SEND_SMS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} 
	}

	/**
	 * 产生6随机数的验证码
	 * 
	 * @return
	 */
	public char[] generateVeryfiCode() {
		// Each of the six digits is drawn uniformly from 0 to 9, and leading zeros are kept
		// because the result is characters, e.g. {'0','4','7','1','9','3'} becomes "047193".
		String sources = "0123456789";
		SecureRandom random = new SecureRandom();
		char[] rands = new char[6];
		for (int i = 0; i < 6; i++) {
			int rand = random.nextInt(10);
			rands[i] = sources.charAt(rand);
		}
		return rands;
	}

	/**
	 * 校验输入的验证码是否正确
	 * @return 一致返回 true，否则 false
	 */
	public boolean checkVeryfiCode() {
		// A null verifyCode, when no code was ever requested, never equals non-empty input, and
		// the Editable is compared character by character with no trimming.
		if (TextUtils.equals(verifyCode, inputCheckcode.getEditableText())) {
			return true;
		}
		return false;
	}

	/**
	 * 是否正在校验注册数据
	 */
	boolean isChecking = false;

	/**
	 * Checks run in a fixed order: account and password empty, password shorter than 6,
	 * confirmation mismatch, empty code, wrong code; the first failure shows a toast and stops.
	 */
	protected void doRegister() {
		Editable account = phoneNumber.getEditableText();
		Editable password = inputPwd.getEditableText();
		Editable password_make_sure = confirmPwd.getEditableText();
		Editable verifyCode = inputCheckcode.getEditableText();

		// 确认密码是否为空
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Util.showToast(getActivity(), R.string.tip_account_password_empty);
			return;
		}

		if (password.length() < 6) {
			Util.showToast(getActivity(), R.string.tip_password_too_short);
			return;
		}
		// //确认密码是否一致性
		if (password.toString().equals(password_make_sure.toString()) == false) {
			Util.showToast(getActivity(), R.string.tip_password_not_same);
			return;
		}

		// 确认验证码是否正确
		if (TextUtils.isEmpty(verifyCode)) {
			Util.showToast(getActivity(), R.string.tip_input_verify_code);
			return;
		}
		if (!checkVeryfiCode()) {
			Util.showToast(getActivity(), R.string.tip_check_verify_code_failed);
			return;
		}

		// isChecking is set inside doInBackground and cleared in onPostExecute, so a tap while a
		// task is running starts no second one.
		if (!isChecking) {
			ValidCheckTask task = new ValidCheckTask(account.toString(),
					password.toString(), verifyCode.toString());
			task.execute();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending countdown messages stops the handler from touching the button after the
		// fragment is destroyed.
		handler.removeMessages(MSG_WHAT_UNLOCK);

	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onUserIconNicknameChanged() {
	}

	@Override
	public void onSSOLoginCallback(UserVO user) {
	}

	@Override
	public void onLogin(UserVO user) {
	}

	/**
	 * 验证注册的数据
	 */
	class ValidCheckTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * 帐号（手机号）
		 */
		String uname;
		String password;
		String verifyCode;
		String type;

		public ValidCheckTask(String uname, String password, String verifyCode) {
			this.uname = uname;
			this.password = password;
			this.verifyCode = verifyCode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			isChecking = true;
			boolean valid = false;

			// The number format is the only recheck; any other input leaves valid false, and
			// register then sends nothing.
			if (TextHandler.isMobileNum(uname)) {
				valid = true;
				type = "phone";
			}
			return valid;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			DLog.d(TAG, "uname valid:" + result);
			isChecking = false;
			// onPostExecute runs on the UI thread, which lets register disable the button and show
			// the progress dialog.
			register(result);

		}

		/**
		 * 注册
		 * 
		 * @param isValid
		 */
		void register(Boolean isValid) {
			if (isValid) {

				// Switching the shared handler before the request routes the REGIST reply to
				// registHandler rather than to the fragment's handler.
				JsonParseService.getInstance().setHandler(registHandler);
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("userName", uname);
				// The password goes in the POST body while the name and code go in the query
				// string.
				params.addBodyParameter("userPwd", password);
				params.addQueryStringParameter("code", verifyCode);

				JsonRequestService.commonHttpRequest(appContext, HttpRequest.HttpMethod.POST, params,
						Constants.INTERFACE_REGIST,
						Constants.REGIST);

				// The submit button stays disabled until the reply arrives; both the failure and
				// the success path re-enable it.
				submitRegist.setEnabled(false);

				progressDialog.setMessage(getString(R.string.tip_loading_register));
				progressDialog.show();
			}

		}

		protected void uploadPushId(final UserVO user) {
		}

		/**
		 * 注册回调
		 */
		Handler registHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case Constants.REGIST:

					resultCode = msg.getData().getInt("resultCode");
					resultMsg = msg.getData().getString("resultMsg");

					LogUtils.v(">>>>>>>>>>>> register request resultcode : "
							+ resultCode);
					LogUtils.v(">>>>>>>>>>>> register request resultMsg : "
							+ resultMsg);

					// Any registration reply, success or failure, ends the code countdown and
					// restores the get-code button.
					handler.removeMessages(MSG_WHAT_UNLOCK);
					getCheckcode.setText(R.string.get_verify_code);
					getCheckcode.setEnabled(true);

					if (resultCode != 200) {
						// 如果注册失败，则返回，注册按钮状态改为可用
						submitRegist.setEnabled(true);
						Util.showToast(appContext, resultMsg);
						progressDialog.dismiss();
						return;
					}

					submitRegist.setEnabled(true);
					progressDialog.dismiss();

					UserVO user = (UserVO) msg.obj;
					LogUtils.v(">>>>>>>>>>>> register request user : "
							+ user.toString());

					// An empty user string counts as an invalid account: nothing is saved, and
					// only a toast is shown.
					if (!user.toString().isEmpty()) {

						// The typed password and Constants.COOKIE are stored on the user before
						// AppConfig saves it and the login type is set to phone.
						user.setUserPassword(password);
						user.setLoginCookie(Constants.COOKIE);
						AppConfig.setUser(appContext, user);
						AppConfig.setLoginType(TYPE_PHONE);

						uploadPushId(user);

						// 注册成功弹窗 提示帐号密码
						new AlertDialog.Builder(appContext)
								.setTitle(R.string.tip_register_success)
								.setMessage("请牢记您的账号密码\n" + uname + "\n" + password)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												MainActivity
														.changeView(
																ViewIndex.getView(ViewIndex.VIEW_MORE),
																"更多",
																null, true);
											}
										}).create().show();

						// The login view receives the new name and password in the bundle, with
						// type "local".
						Bundle bundle = new Bundle();
						bundle.putString("type", "local");
						bundle.putString("userName", uname);
						bundle.putString("userPwd", password);
						MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_LOGIN),
								getString(R.string.user_login), bundle);
					} else {
						Util.showToast(appContext, R.string.tip_account_invalid);
					}

					break;
				default:
					break;
				}
			}
		};

	}

}
