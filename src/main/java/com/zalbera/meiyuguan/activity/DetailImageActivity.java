/*
 * Shows one image full screen, taken either from a plain path in the "imgpath" extra or from the
 * first file of a ResourceVO passed as "serializeArg". Images load through xUtils BitmapUtils,
 * whose callback shows a wait dialog and, once the bitmap arrives, sets PhotoView's zoom steps
 * from how the bitmap fits the view. The resource path also hands the resource to the PlayService
 * instance for audio, allows a description panel to be toggled and lets the user download the
 * image and its thumbnail. A broadcast receiver marks the download done, and orientation is
 * sampled on create and resume and reapplied on configuration change.
 */
package com.zalbera.meiyuguan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ResourceFileVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.OnPlayResourceChange;
import com.zalbera.meiyuguan.service.OnPlayStateChange;
import com.zalbera.meiyuguan.service.PlayService;
import com.zalbera.meiyuguan.utiles.NetUtil;
import com.zalbera.meiyuguan.utiles.Util;
import com.umeng.analytics.MobclickAgent;


import uk.co.senab.photoview.PhotoView;

public class DetailImageActivity extends Activity implements
		OnPlayStateChange, OnPlayResourceChange {

	@ViewInject(R.id.detail_img)
	private PhotoView zoomImg;

	/**
	 * Only ever set to 0 here, so the service always plays from the first file, the same one whose
	 * image is shown.
	 */
	private int playIndex;

	@ViewInject(R.id.detail_desc)
	private TextView desc;

	@ViewInject(R.id.detail_image_name)
	private TextView imageName;

	@ViewInject(R.id.resource_detail_ll)
	private LinearLayout detailIntro;

	@ViewInject(R.id.resource_detail_tv)
	private TextView resourceIntroTv;

	@ViewInject(R.id.pop_audio_bt)
	LinearLayout audioButton;// 声音按钮


	@ViewInject(R.id.trumpet_btn)
	private ImageView trumpetButton;// 声音按钮

	@ViewInject(R.id.pop_arrow_icon)
	private ImageView arrowIcon;// 作品详情下拉按钮

	@ViewInject(R.id.back_button)
	private ImageButton backButton;
	
	@ViewInject(R.id.dealview)
	View dealview;

	/**
	 * Holds LANDSCAPE or PORTRAIT from the last display-size check; onConfigurationChanged
	 * requests it again.
	 */
	int orientation;

	/**
	 * 1 means the intro panel is hidden and the next click opens it; 0 means it is open.
	 */
	int introFlage = 1;
	/**
	 * Starts at 0; playAudio sets 1 after play() and back to 0 after pause(), so each click
	 * alternates.
	 */
	int audioFlage;

	// BitmapLoadCallBack是 BitmapLoad回调接口，用于接收图片加载进度，状态等信息。回调发生在
	// UI线程，用于更改界面显示。
	public BitmapLoadCallBack<ImageView> bitmapLoadCallBack;

	protected Dialog waitDialog;

	/**
	 * Static, so the value is shared by every instance of this activity; it is set when a download
	 * starts.
	 */
	public static boolean downloadStartFlag = false;

	private CompleteReceiver completeReceiver;
	/**
	 * -1 means no download this session, 0 means one is running, 1 means the receiver saw it
	 * finish; 0 blocks a second download click.
	 */
	private int downloadCompletFlag = -1;

	private BitmapUtils bitmap;

	ResourceVO mResource;
	ResourceFileVO mResourceFile;
	private PlayService mPlayService;
	String audioUrl;
	/**
	 * Static and cleared on every onResume before downloadImg checks it.
	 */
	public static boolean downloaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		setContentView(R.layout.detail_image_layout);
		ViewUtils.inject(this);
		Util.applyFont(this,
				findViewById(R.id.detail_image_layout));
		desc.setTypeface(Constants.TF_SIMHEI);
		// The activity registers as state listener, resource listener and context on the service;
		// those listener methods have empty bodies below.
		mPlayService = PlayService.getInstance();
		mPlayService.setStateListener(this);
		mPlayService.setContext(this);
		mPlayService.setResourceChangeListener(this);

		// Loading and failure both show the same default drawable, so a failed load looks like a
		// pending one apart from the dialog.
		if (bitmap == null) {
			bitmap = new BitmapUtils(getApplicationContext());
			bitmap.configDiskCacheEnabled(true);
			bitmap.configDefaultLoadingImage(R.drawable.default_detail_img);
			bitmap.configDefaultLoadFailedImage(R.drawable.default_detail_img);
		}

		bitmapLoadCallBack = new DefaultBitmapLoadCallBack<ImageView>() {
			@SuppressLint("ShowToast")
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
				// The wait dialog is shown when a load starts and hidden when it completes or fails.
				showDialog();
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				super.onLoadFailed(container, uri, drawable);
				hideDialog();
			}

			@SuppressLint("ShowToast")
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
				hideDialog();
				// Copied into finals because the layout runnable reads them after this callback
				// returns.
				final int bitmapHeight = bitmap.getHeight();
				final int bitmapWidth = bitmap.getWidth();
				// The listener is not removed, so each layout pass schedules the scale calculation
				// again.
				zoomImg.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// The 300 ms delay gives the view time to be measured before its
								// sizes are read.
								zoomImg.postDelayed(new Runnable() {
									@Override
									public void run() {
										int layoutHeight = zoomImg.getMeasuredHeight();
										int layoutWidth = zoomImg.getMeasuredWidth();
										float xEScale = ((float) layoutWidth)
												/ bitmapWidth;
										float yEScale = ((float) layoutHeight)
												/ bitmapHeight;
										float endScale;
										// The smaller ratio fits the whole bitmap inside the view.
										// With a 1080x1920 view and a 2000x1000 bitmap: x ratio
										// 0.54, y ratio 1.92, so the fit scale is 0.54 and the
										// fitted image is 1080x540.
										if (xEScale < yEScale) {
											endScale = xEScale;
										} else {
											endScale = yEScale;
										}
										float endY = bitmapHeight * endScale;
										float endX = bitmapWidth * endScale;
										float xMaxScale = layoutWidth / endX;
										float yMaxScale = layoutHeight / endY;
										float endMaxScale;
										// The larger ratio is the zoom at which the fitted image
										// fills the view in its shorter dimension: 1080/1080 = 1
										// and 1920/540 ≈ 3.56, so endMaxScale ≈ 3.56.
										if (xMaxScale > yMaxScale) {
											endMaxScale = xMaxScale;
										} else {
											endMaxScale = yMaxScale;
										}
										// Above 1.5 (≈ 3.56 in the example) the mid step is the
										// fill zoom and the max is twice it, ≈ 7.11; smaller
										// values get 1.5x and 3x instead, giving more room to
										// zoom.
										if (endMaxScale > 1.5) {
											zoomImg.setMaxScale(endMaxScale * 2);
											zoomImg.setMidScale(endMaxScale);
										} else {
											zoomImg.setMaxScale(endMaxScale * 3);
											zoomImg.setMidScale(endMaxScale * 1.5f);
										}
									}
								}, 300);
							}
						});
			}
		};

		String imgpath = getIntent().getStringExtra("imgpath");
		if (!TextUtils.isEmpty(imgpath)) {
			// The name is the text after the last '/', or the whole path when there is none,
			// because lastIndexOf returns -1.
			imageName.setText(imgpath.substring(imgpath.lastIndexOf("/") + 1));
			dealview.setVisibility(View.GONE);
			bitmap.display(zoomImg, imgpath, bitmapLoadCallBack);
		} else {
			// When this extra is also missing, no image is loaded and only the receiver and
			// orientation setup below run.
			mResource = (ResourceVO) getIntent().getSerializableExtra(
					"serializeArg");
			if (mResource != null) {
				dealview.setVisibility(View.VISIBLE);
				imageName.setText(mResource.getResourceName());
				if (!TextUtils.isEmpty(mResource.getResourceDesc())) {
					// The entity prefix indents the first line of the description by four
					// non-breaking spaces.
					resourceIntroTv.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"
							+ mResource.getResourceDesc()));
				}
				if (mResource.getResourceFileList() != null
						&& mResource.getResourceFileList().size() != 0) {
					mResourceFile = mResource.getResourceFileList().get(0);
					audioUrl = mResourceFile.getAudioUrl();
					// The audio button shows only when the first file has an audio URL.
					if (audioUrl == null) {
						audioButton.setVisibility(View.GONE);
					} else {
						audioButton.setVisibility(View.VISIBLE);
					}
					// File URLs are relative and prefixed with SERVICE_URL.
					bitmap.display(zoomImg,
							Constants.SERVICE_URL + mResourceFile.getFileUrl(),
							bitmapLoadCallBack);
					mPlayService.setPlaySource(mResource);
					playIndex = 0;
					mPlayService.setPlayIndex(playIndex);
				}
			}
		}

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		completeReceiver = new CompleteReceiver();
		registerReceiver(completeReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// A square display counts as portrait, because only width strictly greater than height
		// selects landscape.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

	}

	@OnClick(R.id.detail_desc)
	public void showDetailIntro(View v) {
		// && binds tighter than ||, so this needs a resource plus either a non-empty description
		// or an audio URL on its first file.
		if (mResource!=null&&(!TextUtils.isEmpty(mResource.getResourceDesc())||mResource.getResourceFileList()!=null&&!mResource.getResourceFileList().isEmpty()&&mResource.getResourceFileList().get(0).getAudioUrl()!=null)) {
			if (introFlage == 1) {
				detailIntro.setVisibility(View.VISIBLE);
				arrowIcon.setImageResource(R.drawable.pop_arrow_up_icon);
				resourceIntroTv
						.setMovementMethod(ScrollingMovementMethod
								.getInstance());
				introFlage = 0;
			} else {
				detailIntro.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.pop_arrow_down_icon);
				introFlage = 1;
			}
		}else {
			Toast.makeText(getApplicationContext(), "抱歉！该资源没有作品详情。", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.pop_audio_bt)
	public void playAudio(View v) {
		// Reads the first file directly, so it relies on mResource and its file list being
		// present, as in the resource path of onCreate.
		if (mResource.getResourceFileList().get(0).getAudioUrl() == null) {
			trumpetButton
					.setImageResource(R.drawable.trumpet_icon_null);
			Toast.makeText(this, "没有可播放的音频", Toast.LENGTH_SHORT).show();
		} else if (audioFlage == 1) {
			trumpetButton
					.setImageResource(R.drawable.trumpet_icon_null);
			mPlayService.pause();
			audioFlage = 0;
		} else {
			mPlayService.play();
			trumpetButton
					.setImageResource(R.drawable.trumpet_icon);
			audioFlage = 1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player is stopped and destroyed whenever the activity leaves the screen; audioFlage
		// is not reset.
		mPlayService.stop();
		mPlayService.destroyPlayer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		downloaded = false;
		MobclickAgent.onResume(this);
		// USER is requested first so the system may rotate, then the display is measured to record
		// the orientation now in use.
		orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		setRequestedOrientation(orientation);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		super.onResume();
	}

	@OnClick(R.id.back_button)
	public void doBack(View view) {
		onBackPressed();
	}

	@OnClick(R.id.download_view)
	public void downloadImg(View v) {

		// Both guards return early with a toast, before the resource or storage is checked.
		if (downloaded) {
			Util.showToast(getApplicationContext(), "该资源已经下载，请在 \"更多->本地下载\" 中查看。");
			return;
		}
		if (downloadCompletFlag == 0) {
			Util.showToast(getApplicationContext(), "该资源正在下载，稍后请在 \"更多->本地下载\" 中查看。");
			return;
		}
		if (mResource != null && mResource.getResourceFileList() != null
				&& mResource.getResourceFileList().size() > 0) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// Flags are set before the requests so a second click meanwhile hits the
				// "downloading" guard.
				downloadStartFlag = true;
				downloadCompletFlag = 0;
				// The thumbnail URL swaps ".jpg" for "_mobile_thumb.jpg" (e.g. "x/a.jpg" to
				// "x/a_mobile_thumb.jpg"), replacing every occurrence, and is saved under
				// "/.thumbnails/" with the resource name.
				NetUtil.downloadHelper(
						this,
						Constants.SERVICE_URL
								+ mResource.getResourceImgUrl().replace(".jpg",
										"_mobile_thumb.jpg"),
						"/.thumbnails/", mResource.getResourceName(), false);
				// Second request downloads the full first file; only the last flag argument
				// differs from the thumbnail call.
				NetUtil.downloadHelper(this, Constants.SERVICE_URL
						+ mResource.getResourceFileList().get(0).getFileUrl(),
						"", mResource.getResourceName(), true);
			} else {
				Toast.makeText(getApplicationContext(), "没有检测到SD卡",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "资源不可下载",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Player callbacks are ignored; audio UI state follows only playAudio clicks.
	 */
	@Override
	public void onStateChange(int state) {

	}

	@Override
	public void onStart(int duration) {

	}

	@Override
	public void onChange(int current) {

	}

	@Override
	public void onChange(ResourceVO resource) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销下载完成广播
		unregisterReceiver(completeReceiver);
	}

	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Only a broadcast whose id equals NetUtil.downloadId marks completion; other
			// downloads' broadcasts are ignored.
			if (completeDownloadId == NetUtil.downloadId) {
				downloadCompletFlag = 1;
				Toast.makeText(getApplicationContext(),
						"下载完成，请在 \"更多->本地下载\" 中查看。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showDialog() {
		// The dialog is built once and reused by every later load; its cancel listener does
		// nothing.
		if (waitDialog == null) {
			waitDialog = new Dialog(this, R.style.waiting_dialog);
			waitDialog.setContentView(R.layout.progress_wait_view);
			waitDialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}
		waitDialog.show();
	}

	public void hideDialog() {
		// The null check covers a hide call before any show has built the dialog.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requests the orientation recorded at the last create or resume again, holding the screen
		// in that orientation after a configuration change.
		setRequestedOrientation(orientation);
	}
}
