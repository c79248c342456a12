/*
 * Shows one image, named and located by the intent extras "galleryName" and "imgUrl", in a
 * zoomable PhotoView and holds the screen orientation steady. onCreate sets up the loader with a
 * placeholder, loads SERVICE_URL plus the URL when one is given, and records landscape or portrait
 * from the display size. The load callback shows a wait dialog and, after layout, sets the zoom
 * limits from the bitmap and view sizes. onResume lets the user's orientation apply and records
 * the result again, and onConfigurationChanged re-requests the recorded value.
 */
package com.zalbera.meiyuguan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class CommonDetailImageActivity extends Activity {
	@ViewInject(R.id.back_button)
	private ImageButton backButton;

	@ViewInject(R.id.detail_image_name)
	private TextView imageName;
	
	@ViewInject(R.id.detail_img)
	private PhotoView zoomImg;

	protected Dialog waitDialog;
	private BitmapUtils bitmap;
	public BitmapLoadCallBack<ImageView> bitmapLoadCallBack;
	public static boolean downloaded = false;
	public static boolean downloadStartFlag = false;
	private int downloadCompletFlag = -1;
	
	/**
	 * ActivityInfo orientation constant last recorded from the display size;
	 * onConfigurationChanged requests it.
	 */
	int orientation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		setContentView(R.layout.detail_image_layout_common);
		ViewUtils.inject(this);
		Util.applyFont(this, findViewById(R.id.detail_image_layout));
		if (bitmap == null) {
			bitmap = new BitmapUtils(this.getApplicationContext());
			bitmap.configDiskCacheEnabled(true);
			bitmap.configDefaultLoadingImage(R.drawable.default_detail_img);
			bitmap.configDefaultLoadFailedImage(R.drawable.default_detail_img);
		}
		
		// Shows the wait dialog while the image loads, hides it on success or failure, and on
		// success sets PhotoView's zoom limits.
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
				
				// Runs after a layout pass so the measured view size is known; the posted task
				// then waits 300 ms before reading it.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout(){
						zoomImg.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								int containerHeight=zoomImg.getMeasuredHeight();
								int containerWidth=zoomImg.getMeasuredWidth();
								
								
								
								// e.g. a 1080x1920 view and a 1000x3000 bitmap give scalex 1.08
								// and scaley 0.64, so the fit scale is 0.64 and the fitted image
								// is 640x1920.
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
								// Continuing the example, maxScalex is 1080/640 = 1.6875 and
								// maxScaley is 1, so maxScale is 1.6875.
								float maxScalex=containerWidth/newWidth;
								float maxScaley=containerHeight/newHeight;
								float maxScale=0;
								if(maxScalex>maxScaley){
									maxScale=maxScalex;
								}else{
									maxScale=maxScaley;
								}
								
								// 1.6875 exceeds 1.5, so max becomes 3.375 and mid 1.6875; a
								// bitmap with the view's own shape gives maxScale 1, so max 3 and
								// mid 1.5.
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
		
		String url=getIntent().getStringExtra("imgUrl");
		
		String name=getIntent().getStringExtra("galleryName");
		
		// With no URL nothing is loaded, the name stays unset, and no wait dialog appears.
		if(!TextUtils.isEmpty(url)){
			imageName.setText(name);
			bitmap.display(zoomImg, Constants.SERVICE_URL+url, bitmapLoadCallBack);
		}
		
		//朝向配置
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// A display wider than it is tall is recorded as landscape, otherwise as portrait.
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();	
		if(width>height){
			orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}else{
			orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		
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
		//先按用户设置的朝向，再记录当前朝向
		orientation=ActivityInfo.SCREEN_ORIENTATION_USER;
		// The orientation is first released to the user's setting and only then read back from the
		// display.
		setRequestedOrientation(orientation);
			Display mDisplay = getWindowManager().getDefaultDisplay();
			int width = mDisplay.getWidth();
			int height = mDisplay.getHeight();	
			if(width>height){
				orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				
			}else{
				orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			
		super.onResume();
	}
	
	@OnClick(R.id.back_button)
	public void doBack(View v) {
		try {
			// Sends key code 4, the Android back key, through the shell "input" command; a failure
			// to start it is only logged.
			Runtime.getRuntime().exec("input keyevent 4");
		} catch (IOException e) {
			Log.e("Exception when doBack", e.toString());
		}
	}

	/**
	 * Builds the dialog once and reuses it; repeated calls just show it again.
	 */
	public void showDialog(){
		if (waitDialog == null) {
			waitDialog=new Dialog(this, R.style.waiting_dialog);
			waitDialog.setContentView(R.layout.progress_wait_view);
			waitDialog.getWindow().setBackgroundDrawableResource( R.color.transparent);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
		}
		waitDialog.show();
	}
	
	public void hideDialog(){
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Re-requests the recorded orientation so the screen stays in the landscape or portrait
	  // value last taken from the display.
	  setRequestedOrientation(orientation);
	 }
}
