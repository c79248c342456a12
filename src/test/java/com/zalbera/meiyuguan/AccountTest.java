/*
 * Robolectric tests of the account features, driven through the More tab against the server the
 * base class provides. more() starts the main activity and opens More; register and login return
 * there, and assertLoggedIn checks its logged-in layout. SMS codes are read back with
 * server.lastSms, and requests reaching the server are checked with logged(...). Each test begins
 * from a fresh start, and all but the third-party ones register user A first. Changing data or
 * screens mid-test relies on waitFor, because the app's network replies arrive asynchronously.
 */
package com.zalbera.meiyuguan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.fragment.FindPasswordFragment;
import com.zalbera.meiyuguan.fragment.LoginFragment;
import com.zalbera.meiyuguan.fragment.ModifyNicknameFragment;
import com.zalbera.meiyuguan.fragment.MoreFragment;
import com.zalbera.meiyuguan.fragment.MyMarkFragment;
import com.zalbera.meiyuguan.fragment.RegistFragment;
import com.zalbera.meiyuguan.fragment.ResetPasswordFragment;
import com.zalbera.meiyuguan.fragment.UserSettingFragment;
import com.zalbera.meiyuguan.fragment.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: log in, register, recover and change a password, the account page, log out. */
public class AccountTest extends AppTestBase {

	/**
	 * A registers first and B second in these tests, and the default nicknames asserted for them
	 * are 用户0001 and 用户0002.
	 */
	private static final String A = "13800000001", B = "13900000002";

	@Test
	public void registerChecksPhoneSendsCodeShowsAgreementAndLogsIn() throws Exception {
		more();
		click(R.id.regist);
		click(R.id.regist_agreement);
		assertScreen(WebViewFragment.class, "用户协议");
		// The agreement page loads from the app's assets, not the server.
		assertEquals("file:///android_asset/agreement.htm", loadedUrl());
		// Back returns to the registration form. register then sees a RegistFragment and does not
		// click R.id.regist again.
		activity.onBackPressed();
		register(A, "secret1");
		assertLoggedIn("用户0001");
	}

	@Test
	public void registrationRefusesUsedPhoneAndWrongCode() throws Exception {
		registeredA();
		click(R.id.logout_bt);
		click(R.id.regist);
		fill(A, "secret1");
		// A used number is refused when the code is requested. The button stays enabled, so no
		// countdown started.
		clickForToast(R.id.get_checkcode, "该手机号已注册");
		assertTrue(view(R.id.get_checkcode).isEnabled());
		fill(B, "secret2");
		clickForToast(R.id.get_checkcode, "验证码已发送至您的手机");
		// This picks whichever of two codes differs from the real one, so the typed code is wrong
		// whatever the server sent.
		type(R.id.input_checkcode, server.lastSms(B).equals("123456") ? "654321" : "123456");
		clickForToast(R.id.submit_regist, "验证码错误");
		// B's code with A typed in its place: the server refuses A; a new code for B is still sent
		type(R.id.input_checkcode, server.lastSms(B));
		type(R.id.phone_number, A);
		clickForToast(R.id.submit_regist, "该手机号已注册");
		fill(B, "secret2");
		// A second code request for B starts a new 120-second countdown.
		clickForToast(R.id.get_checkcode, "验证码已发送至您的手机");
		// left while the countdown runs
		back();
		later(3000);
		// Three seconds of countdown after leaving the form must neither fail nor log anyone in.
		assertNull(AppConfig.getUser(activity));
	}

	@Test
	public void phoneLoginAsEachUserIsKeptAcrossRestart() throws Exception {
		registeredA();
		click(R.id.logout_bt);
		register(B, "secret2");
		click(R.id.logout_bt);
		login(A, "secret1");
		assertLoggedIn("用户0001");
		// A full activity teardown and fresh start must keep the session.
		restart();
		assertLoggedIn("用户0001");
		click(R.id.logout_bt);
		login(B, "secret2");
		assertLoggedIn("用户0002");
	}

	@Test
	public void phoneLoginRefusesEmptyFieldsBadNumberAndWrongPassword() throws Exception {
		registeredA();
		click(R.id.logout_bt);
		click(R.id.login);
		clickForToast(R.id.login_btn, "账号或密码不能为空");
		// Pending work is run first, so any extra toast from the click would be counted.
		idle();
		// only the refusal: no third-party sign-in is started by the phone-login button
		assertEquals(1, ShadowToast.shownToastCount());
		// A five-digit user name fails the number check before the password is considered.
		type(R.id.user_name, "12345");
		type(R.id.pwd, "secret1");
		clickForToast(R.id.login_btn, "请输入正确的手机号");
		type(R.id.user_name, A);
		type(R.id.pwd, "wrong11");
		clickForToast(R.id.login_btn, "用户名或密码错误");
		// All three refusals leave the login screen open and no user stored.
		assertTrue(current() instanceof LoginFragment);
		assertNull(AppConfig.getUser(activity));
	}

	@Test
	public void thirdPartyLoginCancelledThenSignedInAndOut() throws Exception {
		more();
		click(R.id.login);
		// No profile is set yet, so QQ authorization ends in a cancel and the login screen stays.
		clickForToast(R.id.login_qq, "授权取消");
		assertTrue(current() instanceof LoginFragment);
		// Each row holds the SHARE_MEDIA name, the profile key for the user id, the profile key
		// for gender, and the type value expected in login.do.
		String[][] platforms = {{"QQ", "openid", "sex", "qq"}, {"WEIXIN", "unionid", "gender", "wx"},
				{"SINA", "uid", "sex", "weibo"}};
		int[] buttons = {R.id.login_qq, R.id.login_weixin, R.id.login_weibo};
		for (int i = 0; i < 3; i++) {
			String[] p = platforms[i];
			UMShareAPI.setProfile(SHARE_MEDIA.valueOf(p[0]), profile(p[1], "id-" + p[0], "screen_name", p[0] + "用户",
					"profile_image_url", "http://app.example/upload/head/default.jpg", p[2], "1"));
			// The first pass is already on the login screen. Later passes start from More after
			// logging out.
			if (i > 0) {
				click(R.id.login);
			}
			click(buttons[i]);
			waitFor(() -> current() instanceof MoreFragment);
			assertLoggedIn(p[0] + "用户");
			// The server must receive the platform's type and the id from the profile as uid.
			assertTrue(logged("login.do?type=" + p[3] + "&uid=id-" + p[0] + "&"));
			// Logging out of a third-party account also removes the platform authorization, which
			// is shown as the toast.
			clickForToast(R.id.logout_bt, "delete Authorize succeed");
			assertEquals(View.VISIBLE, view(R.id.avator_logout_layout).getVisibility());
			// The logged-out More page hides the account-only rows and the logout button.
			for (int row : new int[] {R.id.my_mark, R.id.viewMyGallery, R.id.viewVRVirtualGallery, R.id.logout_bt}) {
				assertEquals(View.GONE, view(row).getVisibility());
			}
		}
	}

	@Test
	public void registeringAfterQQLoginOpensThePhoneAccountPage() throws Exception {
		UMShareAPI.setProfile(SHARE_MEDIA.QQ, profile("openid", "id-QQ"));
		more();
		click(R.id.login);
		click(R.id.login_qq);
		waitFor(() -> current() instanceof MoreFragment);
		activity.onBackPressed();
		// Registering by phone while the QQ session is open replaces it, so the account row leads
		// to the phone account page.
		click(R.id.regist_btn);
		register(A, "secret1");
		click(R.id.avator_logined_layout);
		assertTrue(current() instanceof UserSettingFragment);
	}

	@Test
	public void passwordRecoveredBySms() throws Exception {
		registeredA();
		click(R.id.logout_bt);
		click(R.id.login);
		click(R.id.forget_pwd);
		assertTrue(current() instanceof FindPasswordFragment);
		type(R.id.phone_number, A);
		clickForToast(R.id.get_checkcode, "验证码已发送至您的手机");
		// Next is enabled as soon as a code has been sent.
		assertTrue(view(R.id.next_step).isEnabled());
		type(R.id.input_checkcode, server.lastSms(A));
		click(R.id.next_step);
		assertEquals(View.VISIBLE, view(R.id.find_pwd_page2).getVisibility());
		type(R.id.new_pwd, "secret9");
		type(R.id.confirm_pwd, "secret9");
		clickForToast(R.id.finds_pwd_finish, "密码修改成功");
		// A successful reset returns to the login screen, whose title is 登陆, and the new password
		// then works.
		assertScreen(LoginFragment.class, "登陆");
		type(R.id.user_name, A);
		type(R.id.pwd, "secret9");
		click(R.id.login_btn);
		waitFor(() -> current() instanceof MoreFragment);
		assertLoggedIn("用户0001");
	}

	@Test
	public void accountPageChangesGenderNicknameAndPassword() throws Exception {
		registeredA();
		click(R.id.avator_logined_layout);
		assertEquals("我的账号", title());
		click(R.id.radioFemale);
		clickForToast(R.id.submit_modified, "修改成功");
		assertTrue(current() instanceof MoreFragment);
		// Choosing female sends sex=2.
		assertTrue(logged("modifyUserInfo.do?sex=2&"));
		click(R.id.avator_logined_layout);
		click(R.id.change_name);
		assertTrue(current() instanceof ModifyNicknameFragment);
		type(R.id.new_name, "小明");
		click(R.id.ok);
		// Confirming the nickname returns to the account page once the server replies.
		waitFor(() -> current() instanceof UserSettingFragment);
		assertEquals("小明", text(R.id.nickname));
		click(R.id.change_pwd);
		assertTrue(current() instanceof ResetPasswordFragment);
		type(R.id.original_pwd, "secret1");
		type(R.id.new_pwd, "secret2");
		type(R.id.confirm_pwd, "secret2");
		clickForToast(R.id.submit_apply, "密码修改成功");
		assertTrue(current() instanceof UserSettingFragment);
		restart();
		// A restart and a login with the changed password both show the new nickname, so it was
		// saved on the server, not just on screen.
		assertLoggedIn("小明");
		click(R.id.logout_bt);
		login(A, "secret2");
		assertLoggedIn("小明");
	}

	@Test
	public void avatarPickedOrShotIsCroppedAndUploaded() throws Exception {
		more();
		// The media authority is answered by MediaStoreStandIn, which the camera branch queries
		// when converting its file to a content URI.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		register(A, "secret1");
		click(R.id.avator_logined_layout);
		// Choice 0 is the gallery pick and choice 1 the camera shot. Both go through the crop step
		// and upload.
		for (int choice = 0; choice < 2; choice++) {
			String old = AppConfig.getUser(activity).getHeadUrl();
			click(R.id.change_avator);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			Intent source = shadowOf(activity).getNextStartedActivity();
			assertEquals(choice == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
			shadowOf(activity).receiveResult(source, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			Intent crop = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));
			// The upload is complete when the user's head URL changes and the server has served
			// that image.
			waitFor(() -> !old.equals(AppConfig.getUser(activity).getHeadUrl()));
			waitFor(() -> logged("GET /upload/head/" + AppConfig.getUser(activity).getHeadUrl() + " -> 200"));
			assertScreen(UserSettingFragment.class, "我的账号");
		}
		// the avatar is decoded in colour, not as an alpha mask
		waitFor(() -> width(view(R.id.avator_img)) == 144);
		assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) ((ImageView) view(R.id.avator_img)).getDrawable()).getBitmap().getConfig());
		// a shot cancelled in the camera is not cropped
		click(R.id.change_avator);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The camera is cancelled by returning RESULT_CANCELED with no data.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// an upload that cannot reach the server closes its dialog
		server.stop();
		click(R.id.change_avator);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));
		// The failed upload shows the network toast, and its progress dialog must be closed, not
		// left showing.
		toast("网络连接失败，请检查网络");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void expiredSessionLogsOut() throws Exception {
		registeredA();
		// After the restart, the login stored in the app no longer works.
		restartServer();
		clickForToast(R.id.my_mark, "您的登录已经过期，请重新登录");
		// The marks screen still opens, shows the expiry toast, and the stored user is cleared.
		assertTrue(current() instanceof MyMarkFragment);
		assertNull(AppConfig.getUser(activity));
		activity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.avator_logout_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.my_mark).getVisibility());
	}

	/** The device's media store, which answers the file-to-content conversion of a camera intent. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call method gets the same answer: a content URI under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		// nothing else is asked of it
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** User A registered (and so logged in) on a fresh start; ends on "more". */
	private void registeredA() throws Exception {
		more();
		register(A, "secret1");
	}

	private void register(String phone, String pwd) throws Exception {
		// Skips opening the form when a test has already reached it, for example from the
		// agreement page or regist_btn.
		if (!(current() instanceof RegistFragment)) {
			click(R.id.regist);
		}
		fill(phone, pwd);
		clickForToast(R.id.get_checkcode, "验证码已发送至您的手机");
		assertFalse(view(R.id.get_checkcode).isEnabled());
		// Sending a code disables the button and starts the countdown at 120 seconds.
		assertEquals("120秒后重新获取", text(R.id.get_checkcode));
		type(R.id.input_checkcode, server.lastSms(phone));
		click(R.id.submit_regist);
		// Success shows a reminder dialog. Confirming it returns to More with the user logged in.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("请牢记您的账号密码");
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> current() instanceof MoreFragment);
	}

	private static Map<String, String> profile(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are read as key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private void fill(String phone, String pwd) {
		type(R.id.phone_number, phone);
		type(R.id.input_pwd, pwd);
		// The confirmation always matches, so only the phone number and code decide the outcome.
		type(R.id.confirm_pwd, pwd);
	}

	private void login(String phone, String pwd) throws Exception {
		// This must start from the logged-out More page, where R.id.login is shown.
		click(R.id.login);
		type(R.id.user_name, phone);
		type(R.id.pwd, pwd);
		click(R.id.login_btn);
		waitFor(() -> current() instanceof MoreFragment);
	}

	private void assertLoggedIn(String nickName) {
		assertTrue(current() instanceof MoreFragment);
		// Besides the nickname, the logged-in layout must show logout and hide the logged-out
		// header.
		assertEquals(nickName, text(R.id.username));
		assertEquals(View.VISIBLE, view(R.id.logout_bt).getVisibility());
		assertEquals(View.GONE, view(R.id.avator_logout_layout).getVisibility());
	}

	private void restart() throws Exception {
		// The current activity is destroyed through its lifecycle before more() starts a new one,
		// so only persisted state survives.
		controller.pause().stop().destroy();
		more();
	}

	private void more() throws Exception {
		startMain();
		// The More tab is opened directly with performClick.
		view(R.id.tab_more).performClick();
	}
}
