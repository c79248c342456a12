/*
 * Logs a user in either with a phone number and password or through QQ, Sina Weibo or WeChat
 * authorization, and both paths end at the same login request. The button path goes doLogin,
 * ValidCheckTask, login. The social path goes onItemClick, doOauthVerify, getUserInfo, which
 * builds a signed request from the platform profile. init points JsonParseService at loginHandler,
 * so the reply arrives there as a LOGIN message. On code 200 the user is saved, announced to
 * UserHelper and the view switches to the More page, with loginType, the profile fields and the
 * password Editable shared between the request side and the handler.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.zalbera.meiyuguan.bean.QQInfo;
import com.zalbera.meiyuguan.bean.SinaInfo;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.bean.WeixinInfo;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.MD5;
import com.zalbera.meiyuguan.utiles.TextHandler;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends BaseFragment implements
		UserHelper.UserActionListener {

	private static final String TAG = LoginFragment.class.getSimpleName();
	@ViewInject(R.id.login_btn)
	private Button loginBtn;
	@ViewInject(R.id.regist_btn)
	private Button registBtn;
	@ViewInject(R.id.forget_pwd)
	private TextView forgetPwd;
	@ViewInject(R.id.user_name)
	private EditText userName;
	@ViewInject(R.id.pwd)
	private EditText passWord;

	/**
	 * Chosen by the social buttons and kept between clicks.
	 */
	private SHARE_MEDIA platform = null;

	public static final String TYPE_QQ = "QQ";
	public static final String TYPE_SINA_WEIBO = "SinaWeibo";
	public static final String TYPE_WECHAT = "Wechat";

	/**
	 * Set just before each request and read again by loginHandler to decide whether to store the
	 * typed password.
	 */
	String loginType;
	String uid;

	/**
	 * Editables read from the input fields in doLogin; loginHandler later stores the password's
	 * text for phone logins.
	 */
	Editable account;
	Editable password;

	/**
	 * True while a ValidCheckTask runs, so doLogin will not start a second one.
	 */
	boolean isChecking = false;

	/**
	 * Last server result, taken from the LOGIN message's data bundle; 200 means success.
	 */
	int resultCode = -1;
	String resultMsg = "";

	public static final String TYPE_EMAIL = "email";
	public static final String TYPE_PHONE = "phone";

	String nickName;
	String sex;
	String headUrl;
	String sign;

	/**
	 * Returns null when both uid and nickName are empty. Otherwise it MD5-hashes a fixed prefix
	 * followed by the uid, headURL and sex values in sorted key order (headURL, sex, uid), with
	 * null or empty values adding nothing; e.g. headURL null, sex "1" and uid "42" hash the prefix
	 * plus "142".
	 */
	public static String generateSign(String uid, String nickName,
			String headURL, String sex) {
		String md5Str = null;
		if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(nickName)) {
			return md5Str;
		}

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("uid", uid);
		paramMap.put("headURL", headURL);
		paramMap.put("sex", sex);

		Collection<String> keyset = paramMap.keySet();
		List<String> list = new ArrayList<String>(keyset);
		// 根据key值重新排序
		Collections.sort(list);
		String paramsStr = "YOUR_SIGN_SALT";

		for (int i = 0; i < list.size(); i++) {
			paramsStr += convertNulltoEmpty(paramMap.get(list.get(i)));
		}
		md5Str = new MD5().getMD5(paramsStr);
		return md5Str;

	}

	/**
	 * Maps null and empty alike to an empty string, so missing profile fields drop out of the
	 * signed string.
	 */
	private static String convertNulltoEmpty(String str) {
		String resultStr = "";
		if (!TextUtils.isEmpty(str)) {
			resultStr = str;
		}
		return resultStr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_user_login, null);
		ViewUtils.inject(this, view);
		// Registers for user events; the listener callbacks below are empty.
		UserHelper.getInstance().addOnUserActionListener(this);
		return view;
	}

	@Override
	public void init() {
		// Must run before any login request so the LOGIN reply reaches loginHandler.
		JsonParseService.getInstance().setHandler(loginHandler);
	}

	@OnClick({ R.id.login_weixin, R.id.login_weibo, R.id.login_qq,
			R.id.login_btn, R.id.regist_btn, R.id.forget_pwd })
	public void onItemClick(View v) {

		// The account, register and forgot-password buttons return early; only the three social
		// buttons fall through to authorization with the platform they set.
		switch (v.getId()) {

		case R.id.login_btn:
			doLogin();
			return;

		case R.id.regist_btn:
			((MainActivity) appContext).changeView(
					ViewIndex.getView(ViewIndex.VIEW_REGIST), "注册", null,
					true);
			return;
		case R.id.forget_pwd:
			((MainActivity) appContext)
					.changeView(ViewIndex
							.getView(ViewIndex.VIEW_FIND_PWD),
							"找回密码", null, true);
			return;

		case R.id.login_weixin:
			platform = SHARE_MEDIA.WEIXIN;
			break;

		case R.id.login_qq:
			platform = SHARE_MEDIA.QQ;
			break;

		case R.id.login_weibo:
			platform = SHARE_MEDIA.SINA;
			break;

		default:
			break;
		}

		// The platform is stored in AppConfig before authorization starts.
		AppConfig.setPlatform(platform);
		AppConfig.getmShareAPI().doOauthVerify(getActivity(), platform,
				new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int i,
							Map<String, String> stringStringMap) {
						Toast.makeText(appContext, "授权成功", Toast.LENGTH_SHORT)
								.show();
						Log.v(">>>>>>>>>>>>>>", "doOauthVerify:"
								+ stringStringMap.toString());
						// A non-empty authorization map is the only signal used to go on and fetch
						// the profile.
						if (!stringStringMap.isEmpty()) {
							Log.e(TAG, "成功,开始获取信息");
							getUserInfo(platform);
						} else {
							Toast.makeText(getActivity(), "获取失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(SHARE_MEDIA platform, int i,
							Throwable throwable) {
						Toast.makeText(appContext, "授权失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int i) {
						Toast.makeText(appContext, "授权取消", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	// 登录
	
		Handler loginHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.LOGIN: {
					
					// The result code and message come from the message's data bundle, while obj
					// carries the parsed UserVO.
					resultCode = msg.getData().getInt("resultCode");
					resultMsg = msg.getData().getString("resultMsg");
					LogUtils.v(">>>>>>>>>>>> login request resultcode : "
							+ resultCode);
					LogUtils.v(">>>>>>>>>>>> login request resultMsg : "
							+ resultMsg);
					// Any code other than 200 re-enables the button, shows the server's message
					// and closes the dialog without touching the stored user.
					if (resultCode != 200) {
						loginBtn.setEnabled(true);
						Util.showToast(appContext, resultMsg);
						progressDialog.dismiss();
						return;
					}
					loginBtn.setEnabled(true);
					progressDialog.dismiss();
					UserVO user = (UserVO) msg.obj;
					LogUtils.v(">>>>>>>>>>>> login request user : "
							+ user.toString());
					// The user is only saved when its toString is non-empty.
					if (!user.toString().isEmpty()) {
						// Phone logins keep the typed password on the user; social logins have no
						// password to keep.
						if (loginType.equals(TYPE_PHONE))
							user.setUserPassword(password.toString());
						// The cookie from Constants is attached before saving; then AppConfig, the
						// UserHelper listeners and the view learn of the login in that order.
						user.setLoginCookie(Constants.COOKIE);
						AppConfig.setUser(appContext, user);
						AppConfig.setLoginType(loginType);
						UserHelper.getInstance().onLogin(user);

						((MainActivity) appContext).changeView(
								ViewIndex.getView(ViewIndex.VIEW_MORE), "更多",
								null, true);
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		};

	/**
	 * UserHelper listener callbacks; this fragment ignores them.
	 */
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.v(">>>>>>>>> login fragment onActivityResult ");
	}

	/**
	 * Fetches the profile of the platform just authorized and turns it into a signed login
	 * request.
	 */
	private void getUserInfo(SHARE_MEDIA platform) {
		AppConfig
				.getmShareAPI()
				.getPlatformInfo(getActivity(), platform,
						new UMAuthListener() {
							private Gson gson;

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int action, Map<String, String> data) {
								RequestParams params = new RequestParams();
								LogUtils.v(">>>>>>>>>>>getUserInfo onComplete() data :"
										+ data);
								LogUtils.v(">>>>>>>>>>>getUserInfo onComplete() action :"
										+ action);
								if (data != null) {
									gson = new Gson();
									// The profile map is turned into JSON and back so Gson can
									// bind its keys onto the platform's bean fields.
									String json = gson.toJson(data);
									if (platform == SHARE_MEDIA.WEIXIN) {
										WeixinInfo weixinInfo = gson.fromJson(
												json, WeixinInfo.class);
										LogUtils.e("解析信息"
												+ weixinInfo.toString());
										loginType = TYPE_WECHAT;
										// Each platform supplies its own id: WeChat's unionid,
										// Weibo's uid and QQ's openid.
										uid = weixinInfo.getUnionid();
										nickName = weixinInfo.getScreen_name();
										headUrl = weixinInfo
												.getProfile_image_url();
										sex = weixinInfo.getGender();
									} else if (platform == SHARE_MEDIA.SINA) {
										SinaInfo sinaInfo = gson.fromJson(json,
												SinaInfo.class);

										loginType = TYPE_SINA_WEIBO;
										uid = sinaInfo.getUid();
										nickName = sinaInfo.getScreen_name();
										headUrl = sinaInfo
												.getProfile_image_url();
										sex = sinaInfo.getSex();
									} else if (platform == SHARE_MEDIA.QQ) {
										QQInfo qqInfo = gson.fromJson(json,
												QQInfo.class);

										loginType = TYPE_QQ;
										uid = qqInfo.getOpenid();
										nickName = qqInfo.getScreen_name();
										headUrl = qqInfo
												.getProfile_image_url();
										sex = qqInfo.getSex();
									}
									Log.e(TAG, data.toString());
									// The server's type code is qq, wx or weibo depending on which
									// platform filled the fields above.
									if (loginType.equals(TYPE_QQ)) {
										params.addQueryStringParameter(
												"type",
												"qq");
									} else if (loginType.equals(TYPE_WECHAT)) {
										params.addQueryStringParameter(
												"type",
												"wx");
									} else if (loginType
											.equals(TYPE_SINA_WEIBO)) {
										params.addQueryStringParameter(
												"type",
												"weibo");
									}
									params.addQueryStringParameter("uid",
											uid);
									params.addQueryStringParameter(
											"nickName", nickName);
									params.addQueryStringParameter(
											"headURL", headUrl);
									params.addQueryStringParameter("sex",
											sex);
									// The millisecond timestamp goes in the query but not into the
									// signature, which generateSign builds only from uid, headURL
									// and sex.
									params.addQueryStringParameter("time", ""
											+ String.valueOf(System
													.currentTimeMillis()));
									// 根据相应的参数生成相应的签名
									sign = generateSign(uid, nickName,
											headUrl, sex);
									LogUtils.v(">>>>>>>>>>>>uid :" + uid);
									LogUtils.v(">>>>>>>>>>>>nickName :"
											+ nickName);
									LogUtils.v(">>>>>>>>>>>>sex :" + sex);
									LogUtils.v(">>>>>>>>>>>>headUrl :"
											+ headUrl);
									LogUtils.v(">>>>>>>>>>>>sign :" + sign);

									params.addQueryStringParameter("sign", sign);
									// This call uses the commonHttpRequest overload without an
									// HTTP method, unlike the POST used for phone login.
									JsonRequestService.commonHttpRequest(
											appContext, params,
											Constants.INTERFACE_LOGIN,
											Constants.LOGIN);
									// The button stays disabled and the dialog shown until
									// loginHandler gets the LOGIN reply.
									loginBtn.setEnabled(false);
									progressDialog
											.setMessage(getString(R.string.tip_loading_login));
									progressDialog.show();
								} else {
									LogUtils.e(">>>>>>>>>>>> getuserinfo error action : "
											+ action);
								}
							}

							@Override
							public void onError(SHARE_MEDIA platform,
									int action, Throwable t) {
								Toast.makeText(appContext, "get fail",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCancel(SHARE_MEDIA platform,
									int action) {
								Toast.makeText(appContext, "get cancel",
										Toast.LENGTH_SHORT).show();
							}
						});

	}

	// 登陆
	protected void doLogin() {

			// Both fields must be non-empty before the account is checked.
			account = userName.getEditableText();
			password = passWord.getEditableText();
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Util.showToast(appContext,
						R.string.tip_account_password_empty);
				return;
			}

			// Clicks are ignored while a check is already running.
			if (!isChecking) {
				new ValidCheckTask(account.toString(), password.toString())
						.execute();
			}

	}

	// 用户验证
	class ValidCheckTask extends AsyncTask<Void, Void, Boolean> {
		String uname;
		String password;

		public ValidCheckTask(String uname, String password) {
			super();
			this.uname = uname;
			this.password = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only a mobile-number format passes; anything else leads to the invalid-account toast
			// in login.
			isChecking = true;
			if (TextHandler.isMobileNum(uname)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			LogUtils.d(TAG + "uname valid:" + result.booleanValue());
			// Cleared on the main thread before login, so another click can start a new check.
			isChecking = false;
			login(result);
		}

		void login(Boolean result) {

				// Phone is the only login type set here, so the phone branch below always adds its
				// parameters.
				loginType = TYPE_PHONE;
			if (result) {
				RequestParams params = new RequestParams();
				// 手机登录
				if (loginType.equals(TYPE_PHONE)) {
					// The type, user name and time go in the query string while the password goes
					// in the POST body.
					params.addQueryStringParameter("type",
							"local");
					params.addQueryStringParameter("userName", uname);
					params.addBodyParameter("userPwd", password);
					params.addQueryStringParameter("time", ""
							+ String.valueOf(System.currentTimeMillis()));
				}
				JsonRequestService.commonHttpRequest(appContext, HttpRequest.HttpMethod.POST, params,
						Constants.INTERFACE_LOGIN,
						Constants.LOGIN);
				loginBtn.setEnabled(false);
				progressDialog.setMessage(getString(R.string.tip_loading_login));
				progressDialog.show();
			} else {
				Util.showToast(appContext, R.string.tip_account_invalid);
			}
		}
	}

}
