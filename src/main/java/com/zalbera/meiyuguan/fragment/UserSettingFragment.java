/*
 * Shows the stored user's avatar and nickname and lets them change gender, nickname, password or
 * avatar. The avatar path runs from the picture chooser dialog to a gallery or camera intent.
 * onActivityResult then starts a crop, saves the cropped bitmap to a file, and calls uploadAvator.
 * uploadHandler handles the server reply. doSave and uploadAvator each install their own Handler
 * on the shared JsonParseService singleton just before sending, so a reply goes to whichever
 * handler was set last. The bitmap and tempFile fields carry state between activity results and
 * the upload.
 */
package com.zalbera.meiyuguan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.FileUtils;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.CircleImageView;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserSettingFragment extends BaseFragment implements
		UserHelper.UserActionListener{
	
	/**
	 * Snapshot read from AppConfig in init and used only to fill the avatar and nickname views.
	 */
	UserVO user;
	
	/**
	 * Bound by ViewUtils.inject in onCreateView, so they are null until the view has been created.
	 */
	@ViewInject(R.id.avator_img)CircleImageView avatorImg;
	@ViewInject(R.id.nickname)TextView nicknameTv;
	
	/**
	 * Set to "1" for male or "2" for female by onCheckedChanged and sent as the "sex" query
	 * parameter by doSave; stays null until a radio button is checked.
	 */
	String gender;
	
	private BitmapUtils bitmapUtils;
	/**
	 * Uses the default avatar both while loading and on failure, so the image view never shows an
	 * empty circle.
	 */
	private BitmapDisplayConfig bitmapConfig;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_user, null);
		// Binds the @ViewInject fields and also wires the @OnClick and @OnRadioGroupCheckedChange
		// methods to views in this layout.
		ViewUtils.inject(this, view);
		
		return view;
	}
	
	@Override
	public void init() {
		user = AppConfig.getUser(appContext);
		// Registration here is paired with removeListener in onDestroy.
		UserHelper.getInstance().addOnUserActionListener(this);
		
		bitmapUtils = BitmapHelp.getBitmapUtils(appContext);
		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setLoadFailedDrawable(appContext.getResources().getDrawable(R.drawable.default_avator));
		bitmapConfig.setLoadingDrawable(appContext.getResources().getDrawable(R.drawable.default_avator));
		bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		
		// Phone logins store only a file name, which is appended to the server's upload path, e.g.
		// "a.jpg" becomes SERVICE_URL + "/upload/head/a.jpg"; other login types pass getHeadUrl
		// unchanged to bitmapUtils.
		if (AppConfig.getLoginType().equals("phone")) {
			bitmapUtils.display(avatorImg, Constants.SERVICE_URL+"/upload/head/" + user.getHeadUrl(), bitmapConfig);
		} else {
			bitmapUtils.display(avatorImg, user.getHeadUrl(), bitmapConfig);
		}
		
		nicknameTv.setText(user.getNickName());
	}
	
	@OnClick({R.id.change_name,R.id.change_pwd,R.id.change_avator,
			R.id.submit_modified, R.id.username})
	public void onItemClick(View v) {
		// The avatar row and the username row both open the picture chooser; the nickname and
		// password rows replace the main view through MainActivity.changeView with a title.
		switch(v.getId()) {
		case R.id.change_avator:
		case R.id.username:
			showChoosePicDialog();
			break;
		case R.id.change_name: {
			MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_CHANGE_NICKNAME), "修改昵称", null, true);
		}
			break;
		case R.id.change_pwd:{
			MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESET_PWD), "修改密码", null, true);
		}
			break;
		case R.id.submit_modified:
			doSave();
			break;
		}
	}

	/**
	 * Receives the MODIFY_USER_INFO reply that doSave requests. A non-200 code shows the server
	 * message and stops; on 200 the parsed user is stored and the view returns to VIEW_MORE.
	 */
	Handler changeUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.v(">>>>> " + msg);
			switch (msg.what) {
			case Constants.MODIFY_USER_INFO:
				resultCode = msg.getData().getInt("resultCode");
				resultMsg = msg.getData().getString("resultMsg");
				LogUtils.v(">>>>>>>>>>>> changeuserinfo resultcode : " + resultCode);
				LogUtils.v(">>>>>>>>>>>> changeuserinfo resultMsg : " + resultMsg);
				if (resultCode != 200) {
					Util.showToast(appContext, resultMsg);
					progressDialog.dismiss();
					return;
				}
				progressDialog.dismiss();
				UserVO user = (UserVO) msg.obj;
				LogUtils.v(">>>>>>>>>>>> request user : " + user.toString());
				// Success is only acted on when the returned user's toString is non-empty.
				if (!user.toString().isEmpty()) {
					Util.showToast(appContext, "修改成功");
					// The login cookie is set from Constants.COOKIE before the user is persisted.
					user.setLoginCookie(Constants.COOKIE);
					AppConfig.setUser(appContext, user);
					MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_MORE), "更多", null, true);
				}
				break;
			}
		}
	};
	/**
	 * Shared by both handlers; resultCode starts at -1 until the first reply arrives.
	 */
	int resultCode = -1, uploadResultCode;
	String resultMsg = "", uploadResultMsg = "", key, value;
	
	private void doSave() {
		// Must be set before the request is sent so that the reply is routed to
		// changeUserInfoHandler rather than to uploadHandler.
		JsonParseService.getInstance().setHandler(changeUserInfoHandler);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sex", gender);
		// The current millisecond time makes each request's query string different.
		params.addQueryStringParameter("time", "" + String.valueOf(System.currentTimeMillis()));
		JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_MODIFY_USER_INFO, Constants.MODIFY_USER_INFO);
		progressDialog.setMessage(getString(R.string.tip_loading));
		progressDialog.show();
	}
	
	@OnRadioGroupCheckedChange(R.id.genderRadioGroup)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
		case R.id.radioMale:
			gender = "1";
			break;
		case R.id.radioFemale:
			gender = "2";
			break;
		}
	}
	
	protected void showChoosePicDialog() {
		String[] items = {getString(R.string.pick_img_from_album), getString(R.string.take_photo)};
		// Item 0 is the album and item 1 the camera, with item 0 preselected; any tap dismisses
		// the dialog and passes the index on.
		AlertDialog chooseDialog = new AlertDialog.Builder(appContext)
		.setTitle(R.string.title_choose_pic)
		.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSelectChooseMode(which);
			}
		}).create();
		chooseDialog.show();
	}
	
	protected void doSelectChooseMode(int which) {
		// Any index other than 0 falls to the camera.
		if (which == 0) {
			pickFromGallery();
		}else{ 
			pickFromCamera();
		}
	}
	
	private void pickFromGallery() {
		Intent	choicePictureIntent = new Intent(Intent.ACTION_PICK);
		choicePictureIntent.setType("image/*");
		startActivityForResult(choicePictureIntent, Constants.REQUEST_CODE_GALLERY);
	}
	
	/**
	 * The camera writes its full image to temp.jpg in the image directory via EXTRA_OUTPUT.
	 * tempFile keeps that path for the capture result. Without an SD card, a toast is shown and
	 * nothing is launched.
	 */
	private void pickFromCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (AppConfig.isSDCardEnabled()) {
			tempFile = new File(AppConfig.getDir(Constants.imageDir), "temp.jpg");
			Uri tempUri = Uri.fromFile(tempFile);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			startActivityForResult(takePictureIntent, Constants.REQUEST_CODE_CAPTURE);
		}else {
			Util.showToast(appContext, R.string.tip_sdcard_error);
		}
	}
	
	@Override
	public void onDestroy() {
		UserHelper.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	/**
	 * The latest cropped bitmap and the file it was saved to; uploadAvator encodes the bitmap but
	 * requires the file to exist.
	 */
	Bitmap bitmap;
	File tempFile;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery result is cropped whenever data is present. A camera result is cropped only on
		// RESULT_OK, using tempFile.
		if (requestCode == Constants.REQUEST_CODE_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		}else if (requestCode == Constants.REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
			if (AppConfig.isSDCardEnabled()) {
				crop(Uri.fromFile(tempFile));
				
			}else {
				Util.showToast(appContext, R.string.tip_sdcard_error);
			}
		}else if(requestCode == Constants.REQUEST_CODE_CROP) {
			if (data != null) {
				// The crop request sets return-data, so the bitmap arrives in the "data" extra. It
				// is shown at once and saved as temp.png; the callback then points tempFile at the
				// saved file and starts the upload.
				bitmap = (Bitmap) data.getParcelableExtra("data");
				avatorImg.setImageBitmap(bitmap);
				FileUtils.saveImageFile(bitmap, AppConfig.getDir(Constants.imageDir),
						"temp.png", new FileUtils.FileCallback(){
					@Override
					public void onFileCallback(File f) {
						tempFile = f;
						uploadAvator();
					}
				});
			}
		}		
	}
	
	private void crop(Uri uri) {
		// Requests a square crop (aspect 1:1) scaled to 144 by 144 pixels and returned inline
		// rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 144);
		intent.putExtra("outputY", 144);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.REQUEST_CODE_CROP);
	}
	
	/**
	 * Handles UPLOAD_HEAD and HTTP_FAILURE replies. A code of 0 on UPLOAD_HEAD falls through with
	 * no toast and no dismissal.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.v(">>>>> " + msg);
			switch (msg.what) {
			case Constants.UPLOAD_HEAD:
				uploadResultCode = msg.getData().getInt("resultCode");
				uploadResultMsg = msg.getData().getString("resultMsg");
				LogUtils.v(">>>>>>>>>>>> upload head request resultcode2 : "
						+ uploadResultCode);
				LogUtils.v(">>>>>>>>>>>> upload head request resultMsg2 : "
						+ uploadResultMsg);

				if (uploadResultCode == 200) {
					progressDialog.dismiss();
					UserVO user = (UserVO) msg.obj;
					// On success, the temp file is deleted and listeners are told the icon
					// changed. The user is then saved with the cookie, and the settings view is
					// reloaded so init redraws the avatar.
					if (!user.toString().isEmpty()) {
						// 删除临时文件
						FileUtils.deleteFile(tempFile);
						LogUtils.v(">>>>>>>>>>>> uploadhead request user : "
								+ user.toString());
						UserHelper.getInstance().notityUserIconOrNicknameChanged();
						user.setLoginCookie(Constants.COOKIE);
						AppConfig.setUser(appContext, user);
						MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_USER_SETTING), "我的账号", null, true);
					}
				} else if(uploadResultCode != 0){
					Util.showToast(appContext, uploadResultMsg);
					progressDialog.dismiss();
					// The button labelled ok is set as the negative button and retries
					// uploadAvator with the same bitmap and tempFile; the cancel-labelled button
					// only closes the dialog.
					new AlertDialog.Builder(appContext)
							.setTitle(R.string.title_dialog_upload_failed)
							.setMessage(R.string.msg_dialog_upload_failed)
							.setPositiveButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											uploadAvator();
										}
									}).create().show();
				}
				break;
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
		}
	};

	private void uploadAvator() {
		// Nothing is sent if tempFile is missing. The payload comes from the in-memory bitmap, not
		// the file, compressed as JPEG at quality 60.
		if (tempFile != null && tempFile.exists()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] bitmapData = baos.toByteArray();

			// Base64.DEFAULT wraps lines every 76 characters, so the encoded string contains
			// newlines.
			String headDataBase64 = new String(
					Base64.encodeToString(bitmapData, Base64.DEFAULT));
			LogUtils.v(">>>>>>>>>>>>> headDataBase64 : data:image/jpg;base64,"+ headDataBase64);
			
			JsonParseService.getInstance().setHandler(uploadHandler);

			RequestParams params = new RequestParams();
			String base64ImgPreix = "data:image/jpeg;base64,";
			// Sent as a body parameter in data-URI form, so the image travels in the POST body,
			// not the URL.
			params.addBodyParameter("headData", base64ImgPreix
					+ headDataBase64);
			
			params.addQueryStringParameter("time", "" + String.valueOf(System.currentTimeMillis()));
			JsonRequestService.uploadHead(appContext,
					Constants.INTERFACE_UPLOAD_HEAD, params,
					Constants.UPLOAD_HEAD);
			progressDialog.setMessage(getString(R.string.tip_uploading_user_icon));
			progressDialog.show();
		}
	}
	
	/**
	 * A background variant of uploadAvator. It encodes PNG, where the quality argument has no
	 * effect. It URL-encodes the Base64 text into the query string and returns true only when a
	 * request was issued.
	 */
	class UploadUserIconTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.tip_uploading_user_icon));
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (tempFile != null && tempFile.exists()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
				byte[] bitmapData = baos.toByteArray();

				String headDataBase64 = new String(
						Base64.encodeToString(bitmapData, Base64.DEFAULT));
				
				JsonParseService.getInstance().setHandler(uploadHandler);

				RequestParams requestParam = new RequestParams();
				try {
					// URL-encoding is needed because Base64 output contains "+", "/", "=" and
					// newlines, which would otherwise alter the query string.
					requestParam.addQueryStringParameter("headData", URLEncoder.encode(headDataBase64,"utf-8"));
					requestParam.addQueryStringParameter("time", "" + String.valueOf(System.currentTimeMillis()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JsonRequestService.uploadHead(appContext, Constants.INTERFACE_UPLOAD_HEAD,
						requestParam, Constants.UPLOAD_HEAD);
				progressDialog.setMessage(getString(R.string.tip_uploading_user_icon));
				progressDialog.show();
				return true;
			}
			return false;
		}
	}
	
	/**
	 * 用户登录后回调
	 */
	@Override
	public void onLogin(final UserVO user) {
	}

	/**
	 * 用户退出后回调
	 */
	@Override
	public void onLogout() {
	}

	/**
	 * 用户头像或昵称更改后回调
	 */
	@Override
	public void onUserIconNicknameChanged() {

	}

	/**
	 * 第三方登录回调
	 */
	@Override
	public void onSSOLoginCallback(final UserVO user) {
	}
}
