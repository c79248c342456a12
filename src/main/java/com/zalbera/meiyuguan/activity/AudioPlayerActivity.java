/*
 * Shows one resource's image in a zoomable PhotoView and plays its audio through the shared
 * PlayService singleton. onCreate hands the handler to JsonParseService and starts a background
 * thread that asks JsonRequestService for the resource detail. The handler reacts to HTTP_FAILURE
 * and PARSE_RESOURCE messages, and PARSE_RESOURCE calls loadResource to show the first file's
 * image and start its audio. Progress callbacks from the play service post REFRESH_SEEKBAR, and
 * the handler maps the position onto the seek bar; dragging the bar maps the other way. audioFlage
 * drives the play/pause icon, onStop stops playback, and onDestroy releases the player and clears
 * mPlayService.
 */
package com.zalbera.meiyuguan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ResourceFileVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.service.OnPlayResourceChange;
import com.zalbera.meiyuguan.service.OnPlayStateChange;
import com.zalbera.meiyuguan.service.PlayService;
import com.zalbera.meiyuguan.utiles.Util;
import com.umeng.analytics.MobclickAgent;


import uk.co.senab.photoview.PhotoView;

public class AudioPlayerActivity extends Activity implements
		OnPlayStateChange, OnPlayResourceChange {
	/**
	 * 1 while this screen has started or resumed audio, 0 after a pause or onStop; playAudio
	 * chooses pause or play from it, and loadResource sets it to 1.
	 */
	int audioFlage=0;
	@ViewInject(R.id.back_button)
	private ImageButton backButton;

	@ViewInject(R.id.detail_image_name)
	private TextView imageName;
	
	@ViewInject(R.id.detail_img)
	private PhotoView zoomImg;

	private int resourceId;
	@ViewInject(R.id.pop_audio_bt)
	ImageButton audioButton;
	
	ResourceVO mResource;
	ResourceFileVO mResourceFile;

	@ViewInject(R.id.playSeekBar)
	SeekBar seekBar;

	String audioUrl;
	private BitmapUtils bitmap;
	/**
	 * Local message code, handled in the same switch as the Constants codes, so it must not equal
	 * any of them.
	 */
	public static final int REFRESH_SEEKBAR = 100000;
	protected Dialog waitDialog;

	/**
	 * Shared by every display call: it shows the wait dialog while the image loads and, once the
	 * image arrives, sets PhotoView's zoom limits from the bitmap and view sizes.
	 */
	public BitmapLoadCallBack<ImageView> bitmapLoadCallBack;

	/**
	 * Created during construction on the main thread, so its messages run there, and views can be
	 * touched in them.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				hideDialog();
				Toast.makeText(getApplicationContext(), R.string.http_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.PARSE_RESOURCE:
				hideDialog();
				ResourceVO resourceDetail = (ResourceVO) msg.obj;
				loadResource(resourceDetail);
				
				break;

			case REFRESH_SEEKBAR:
				long current = mPlayService.getCurrentPosition();
				long max = mPlayService.getDuration();
				int seekMax = seekBar.getMax();
				// Skips the update when either maximum is zero, which would divide by zero, and
				// before playback has moved past position 0.
				if (max != 0 && seekMax != 0 && current > 0) {
					// current is a long, so the product does not overflow int; e.g. seekMax 100,
					// current 30000, max 120000 gives 100*30000/120000 = 25.
					int seekCurrent = (int) (seekMax * current / max);
					seekBar.setProgress(seekCurrent);
				}
				break;

			default:
				break;
			}
		};
	};
	private PlayService mPlayService;
	private int playIndex;
	private String resourceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate but before setContentView, so the inflated layout picks up
		// the transparent theme.
		setTheme(R.style.Transparent);
		setContentView(R.layout.detail_audio_layout);
		// Fills the @ViewInject fields and binds the @OnClick methods; it must run after
		// setContentView and before seekBar or imageName is used.
		ViewUtils.inject(this);
		Util.applyFont(this, findViewById(R.id.detail_audio_layout));
		mPlayService = PlayService.getInstance();
		mPlayService.setStateListener(this);
		mPlayService.setContext(this);
		mPlayService.setResourceChangeListener(this);
		if (bitmap == null) {
			bitmap = new BitmapUtils(this.getApplicationContext());
			bitmap.configDiskCacheEnabled(true);
			bitmap.configDefaultLoadingImage(R.drawable.default_detail_img);
			bitmap.configDefaultLoadFailedImage(R.drawable.default_detail_img);
		}
		
		bitmapLoadCallBack=new DefaultBitmapLoadCallBack<ImageView>(){
			@SuppressLint("ShowToast")
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
				showDialog();
			}
			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				super.onLoadFailed(container, uri, drawable);
				hideDialog();
			}
			@SuppressLint("ShowToast")
			@Override
			public void onLoadCompleted(final ImageView container, String uri,
					final Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
				hideDialog();
				final int bitmapHeight = bitmap.getHeight();
				final int bitmapWidth = bitmap.getWidth();
				
				ViewTreeObserver vto=zoomImg.getViewTreeObserver();
				
				// Runs after a layout pass so getMeasuredWidth/Height return the view's real size;
				// the posted task then waits a further 300 ms before reading them.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout(){
						zoomImg.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								int containerHeight=zoomImg.getMeasuredHeight();
								int containerWidth=zoomImg.getMeasuredWidth();
								
								
								
								// Fit scale is the smaller of the two ratios; e.g. a 1080x1920
								// view and a 2000x1000 bitmap give scalex 0.54 and scaley 1.92, so
								// scale is 0.54.
								float scalex=(float)containerWidth/bitmapWidth;
								float scaley=(float)containerHeight/bitmapHeight;
								//scale是图片自适应ImageView的缩放系数	
								float scale=0;
								if(scalex<scaley){
									scale=scalex;
								}else{
									scale=scaley;
								}
								
								float newHeight=bitmapHeight*scale;
								float newWidth=bitmapWidth*scale;
								// Zoom that fills the other side once fitted: in the example the
								// fitted image is 1080x540, so maxScalex is 1 and maxScaley about
								// 3.56, and maxScale takes the larger, 3.56.
								float maxScalex=containerWidth/newWidth;
								float maxScaley=containerHeight/newHeight;
								float maxScale=0;
								if(maxScalex>maxScaley){
									maxScale=maxScalex;
								}else{
									maxScale=maxScaley;
								}
								
								// Above 1.5 the mid zoom fills the view (3.56, max 7.11);
								// otherwise the mid zoom is 1.5 times that value and the max 3
								// times.
								if(maxScale>1.5){
									zoomImg.setMaxScale(maxScale*2);
									zoomImg.setMidScale(maxScale);
								}else{
									zoomImg.setMaxScale(maxScale*3);
									zoomImg.setMidScale(maxScale*1.5f);
								}
								
								
							}
						}, 300);
				    }  
						} );  
			}
			
		};
		
		// Falls back to 0 when the intent carries no "id".
		resourceId = getIntent().getIntExtra("id", 0);
		
		// Registered before the request thread starts so the parsed reply is delivered to this
		// screen's handler.
		JsonParseService.getInstance().setHandler(handler); 

		showDialog();
		// The network request runs off the main thread; any exception is only printed.
		new Thread() {
			public void run() {
				try {
					
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("resourceId", resourceId + "");
					JsonRequestService.getResourceDetail(getApplicationContext(),
							params);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps progress back to a position: dest 25, max 100 and duration 120000 give
				// 25*120000/100 = 30000; the long duration keeps the product from overflowing.
				int dest = seekBar.getProgress();
				long duration = mPlayService.getDuration();
				int max = seekBar.getMax();
				if (max != 0) {
					mPlayService.seekToProgress((int) (dest * duration / max));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	private void loadResource(ResourceVO resource) {
		mResource = resource;
		
		// a reply that comes after onDestroy finds no play service and is dropped
		if (mResource != null && mPlayService != null) {
			imageName.setText(mResource.getResourceName());
			// Only the first file of the list is shown and played.
			if(mResource.getResourceFileList()!=null&&mResource.getResourceFileList().size()!=0){
				mResourceFile=mResource.getResourceFileList().get(0);
				audioUrl= mResourceFile.getAudioUrl();
				if(audioUrl==null){
					audioButton.setVisibility(View.GONE);
				}else{
					audioButton.setVisibility(View.VISIBLE);
				}
				// The file URL is relative and is joined onto SERVICE_URL.
				bitmap.display(zoomImg, Constants.SERVICE_URL+mResourceFile.getFileUrl(), bitmapLoadCallBack);
				// The play service gets the source, index 0 and the audio URL in that order before
				// play is called.
				mPlayService.setPlaySource(mResource);
				playIndex = 0;
				mPlayService.setPlayIndex(playIndex);
				mPlayService.prepare(audioUrl);
				mPlayService.play();
				audioButton.setBackgroundResource(R.drawable.audio_pause_icon);
				audioFlage=1;
			}
		}

	}
	

	@OnClick(R.id.pop_audio_bt)
	public void playAudio(View v) {
		// Same conditions loadResource checks; when any fails there is nothing to toggle, so a
		// toast is shown instead.
		if (mResource == null || mResource.getResourceFileList() == null
				|| mResource.getResourceFileList().size() == 0
				|| mResource.getResourceFileList().get(0).getAudioUrl()==null) {
			audioButton.setBackgroundResource(R.drawable.audio_pause_icon);
			Toast.makeText(this, "没有可播放的音频", Toast.LENGTH_SHORT).show();
			
		}else{
			// Toggles on audioFlage rather than asking the service, so the icon and the flag must
			// stay in step.
			if(audioFlage==1){
				audioButton.setBackgroundResource(R.drawable.audio_play_icon);
				mPlayService.pause();
				audioFlage=0;
			}else{
				mPlayService.play();
				audioButton.setBackgroundResource(R.drawable.audio_pause_icon);
				audioFlage=1;
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback stops whenever this screen leaves view; the button offers to play again.
		mPlayService.stop();
		audioButton.setBackgroundResource(R.drawable.audio_play_icon);
		audioFlage=0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@OnClick(R.id.back_button)
	public void doBack(View v) {
		onBackPressed();
	}

	@Override
	public void onChange(ResourceVO resource) {
		
	}

	@Override
	public void onStart(int duration) {
		
	}

	@Override
	public void onStateChange(int state) {
		
	}

	/**
	 * Posts to the handler instead of touching the seek bar here, so the update runs on the
	 * handler's main thread.
	 */
	@Override
	public void onChange(int current) {
		handler.sendEmptyMessage(REFRESH_SEEKBAR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, mPlayService is null, which is what loadResource checks.
		mPlayService.destroyPlayer();
		mPlayService=null;
	}
	


	/**
	 * Builds the dialog once and reuses it; repeated calls just show it again.
	 */
	public void showDialog() {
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
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}
}
