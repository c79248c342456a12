/*
 * Plays one video resource in a landscape activity, with two popup control bars laid over the
 * video view. onCreate reads the "id" extra, builds the views and gesture handling, then init
 * sends a resource-detail request on a background thread. The `handler` field is registered with
 * JsonParseService, and its PARSE_RESOURCE message carries a ResourceVO into loadResource, which
 * picks a URI for the VideoView. Once the player is prepared, onPrepared sizes the seek bar to the
 * duration, starts playback, begins myHandler's progress loop and schedules an auto-hide.
 * Gestures, the play/pause button and lifecycle callbacks all read and flip the shared isPaused,
 * isFullScreen and isControllerShow flags.
 */
package com.zalbera.meiyuguan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.view.VideoView;
import com.umeng.analytics.MobclickAgent;


public class VideoPlayerActivity extends Activity {

    private static final String TAG = "VideoPlayerActivity";

    private VideoView vv = null;

    /**
     * Set in loadResource from Constants.SERVICE_URL plus the first file's URL; if it stays empty
     * and the intent has no data URI, the activity finishes.
     */
    private String mPath;
    private String resourceName;

    /** 手势检测 */
    private GestureDetector mGestureDetector = null;

    /** 控制条 */
    private AudioManager mAudioManager = null;
    private View controlView = null;

    private ImageView btnPlayPause;
    private ImageView btnBack;
    private TextView mName;
    private TextView mCurTimeText;
    private TextView mDuration;
    private SeekBar mSeekProgress;
    private SeekBar mSeekVolunme;

    /** 控制条显示时间 */
    private static final int TIME = 6868;
    private View controlViewTop = null;
    private PopupWindow controler = null;
    private PopupWindow controlerTop = null;

    /**
     * Starts true, so the first onPrepared shows the bars; only showController and hideController
     * change it.
     */
    private boolean isControllerShow = true;
    /**
     * Flipped by the long press and the play/pause button; onResume reads it so a user pause
     * survives going to the background.
     */
    private boolean isPaused = false;
    private boolean isFullScreen = false;

    ProgressDialog pd;

    /**
     * Modes understood by setVideoScale; any other value leaves the view unchanged.
     */
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;

    /**
     * Static, refreshed by getScreenSize in initViews and onConfigurationChanged; controlHeight is
     * one eighth of the screen height.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int controlHeight = 0;

    /**
     * Position in milliseconds saved by onPause and restored by seekTo in onResume; 0 before the
     * first pause.
     */
    private int playedTime;

    /**
     * Message codes for myHandler only; `handler` switches on Constants codes instead.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;
    
    private ResourceVO resource;
    private int resourceId;
    /**
     * Id of the last request sent; init reuses a cached resource only when it is non-null and this
     * equals resourceId.
     */
    int tempId;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, normally the main thread, where loadResource can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.PARSE_RESOURCE:
                    // msg.obj must be a ResourceVO or this cast throws.
                    ResourceVO resourceDetail = (ResourceVO) msg.obj;
                    loadResource(resourceDetail);
                    break;

                case Constants.HTTP_FAILURE:
                    Toast.makeText(getApplicationContext(), R.string.http_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }

        };
    };

    /**
     * 播放进度
     */
    SeekBar.OnSeekBarChangeListener mPlayProgressChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Restarts the hide countdown when the drag ends; onStartTrackingTouch cancels it, so
            // the bars cannot vanish mid-drag.
            myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            myHandler.removeMessages(HIDE_CONTROLER);
        }

        @Override
        public void onProgressChanged(
                SeekBar seekBar, int progress, boolean fromUser) {
            // Without this guard, the progress loop's own setProgress call would seek the video to
            // its current position every 100 ms.
            if (fromUser) {
                // Progress is in milliseconds because onPrepared sets the bar's max to the
                // duration.
                vv.seekTo(progress);
            }
        }
    };

    /**
     * 音量
     */
    SeekBar.OnSeekBarChangeListener mVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Volume is applied only when the thumb is released, using a range of 0 to the stream
            // maximum set in initViews.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    public class MovieInfo {
        String path;
        String displayName;
    }

    /** 刷新进度条 */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    // Example: 3725500 ms becomes i = 3725 s, minute 62, hour 1, second 5, then
                    // minute 2, shown as "01:02:05".
                    int i = vv.getCurrentPosition();
                    mSeekProgress.setProgress(i);
                    int j = vv.getBufferPercentage(); // 缓冲值
                    // Scales the buffer percentage onto the bar's range; with max 200000 and 50%
                    // buffered, the secondary progress is 100000.
                    mSeekProgress.setSecondaryProgress(mSeekProgress.getMax() * j / 100);// 设置缓冲值
                    i = i / 1000;
                    int minute = i / 60;
                    int hour = minute / 60;
                    int second = i % 60;
                    minute %= 60;
                    mCurTimeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));

                    // This reschedules itself every 100 ms. The
                    // loop stops only when onDestroy removes the pending messages.
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                    break;

                case HIDE_CONTROLER:
                    hideController();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // -------------------- 初始化 -------------------- //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        Log.d("OnCreate", getIntent().toString());
        // Defaults to 0 when the extra is absent, and that value is still sent as the resourceId
        // query parameter.
        resourceId = getIntent().getIntExtra("id", 0);
        findViews();
        initViews();

        // Receives events only through onTouchEvent below, which feeds it every touch on the
        // activity.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps do nothing while paused.
                if (!isPaused) {
                    if (isFullScreen) {
                        setVideoScale(SCREEN_DEFAULT);
                    } else {
                        setVideoScale(SCREEN_FULL);
                    }
                    isFullScreen = !isFullScreen;

                    Log.d(TAG, "onDoubleTap");
                    // Re-applies the full width and height to the bars after rescaling, but only
                    // if they were already visible.
                    if (isControllerShow) {
                        showController();
                    }
                }
                return true;
            }

            // Toggles the bars; showing them also schedules the auto-hide, and hiding them first
            // cancels any pending hide.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!isControllerShow) {
                    showController();
                    hideControllerDelay();
                } else {
                    cancelDelayHide();
                    hideController();
                }
                return true;
            }

            // Toggles playback like the play/pause button, but a pause here also forces the bars
            // to show.
            public void onLongPress(MotionEvent e) {
                if (isPaused) {
                    vv.start();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(
                            R.drawable.movie_ctrlbar_btn_pause_selector));
                    cancelDelayHide();
                    hideControllerDelay();
                } else {
                    vv.pause();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(
                            R.drawable.movie_ctrlbar_btn_play_selector));
                    cancelDelayHide();
                    showController();
                }
                isPaused = !isPaused;
            }
        });
        
        init();
    }
    
    private void init(){
        JsonParseService.getInstance().setHandler(handler);
        // On a fresh activity resource is null, so the request branch runs.
        if (resource!=null&&tempId==resourceId) {
            loadResource(resource);
        } else {
            resource = new ResourceVO();
            // The cancelable dialog stays up until onPrepared or onError calls hideProgressDialog.
            showProgressDialog("精彩马上呈现...");
            // Runs the request off the UI thread; results are handled in `handler` as
            // PARSE_RESOURCE or HTTP_FAILURE messages.
            new Thread() {
                public void run() {
                    try {
                        // 将获取资源的请求发送到服务端
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("resourceId", resourceId+"");
                        JsonRequestService.getResourceDetail(getApplicationContext(), params);
                        // Recorded only if getResourceDetail returns without throwing.
                        tempId = resourceId;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }
    
    /**
     * 设置 资源信息
     * 
     * @param resource
     */
    private void loadResource(ResourceVO resource){
        // Only the first file in the list is used; an empty or null list leaves mPath and the
        // title as they were.
        if (resource.getResourceFileList() != null && resource.getResourceFileList().size() > 0) {
            mPath = Constants.SERVICE_URL + resource.getResourceFileList().get(0).getFileUrl();

            resourceName = resource.getResourceName().trim();
            mName.setText(resourceName);
        }

        // A data URI in the launching intent takes priority over the server path.
        Uri uri = getIntent().getData();
        if (uri != null) {
            vv.stopPlayback();
            vv.setVideoURI(uri);
            btnPlayPause.setImageDrawable(getResources().getDrawable(
                    R.drawable.movie_ctrlbar_btn_pause_selector));
        } else {
            if (TextUtils.isEmpty(mPath)) {
                finish();
            } else {
                if (mPath.contains("http://")) {//网络路径
                    vv.stopPlayback();
                    vv.setVideoURI(Uri.parse(mPath));
                } else {//本地路径
                    Log.d(TAG, "Local play!");
                    vv.setVideoPath(mPath);
                }
                btnPlayPause.setImageDrawable(getResources().getDrawable(
                        R.drawable.movie_ctrlbar_btn_pause_selector));
            }

        }
    }
    
    private void showProgressDialog(String msg){
        // Prevents stacking a second dialog while one is already on screen.
        if(pd==null || !pd.isShowing() ){
            pd = ProgressDialog.show(VideoPlayerActivity.this, "", msg, true, true);
        }
    }
    
    private void hideProgressDialog(){
        if(pd!=null && pd.isShowing() ){
            pd.dismiss();
            // Cleared so the next showProgressDialog creates a fresh dialog.
            pd = null;
        }
    }

    private void findViews() {
        vv = (VideoView) findViewById(R.id.vv);
        // Inflated without a parent because they are hosted in PopupWindows instead of the
        // activity layout.
        controlView = getLayoutInflater().inflate(R.layout.videoplayer_contorller_bar_bottom, null);
        controlViewTop = getLayoutInflater().inflate(R.layout.videoplayer_contorller_bar_top, null);
        btnBack = (ImageView) controlViewTop.findViewById(R.id.videoPlayer_ctrlbar_btn_back);
        mName = (TextView) controlViewTop.findViewById(R.id.videoPlayer_ctlbar_text_name);

        mCurTimeText = (TextView) controlView.findViewById(R.id.videoPlayer_ctlbar_text_curtime);
        mDuration = (TextView) controlView.findViewById(R.id.videoPlayer_ctrlbar_text_duration);
        btnPlayPause = (ImageView) controlView
                .findViewById(R.id.videoPlayer_ctrlbar_btn_playpause);
        mSeekProgress = (SeekBar) controlView.findViewById(R.id.videoPlayer_ctrlbar_seekbar);
        mSeekVolunme = (SeekBar) controlView.findViewById(R.id.widget_volume_adjust);
    }

    private void initViews() {
        getScreenSize();

        // 设置音量
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSeekVolunme.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSeekVolunme.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mSeekVolunme.setOnSeekBarChangeListener(mVolumeChangeListener);

        // Created without a size; the idle handler below shows the popup and sizes it.
        controler = new PopupWindow(controlView);

        controlViewTop.setVisibility(View.VISIBLE);

        controlerTop = new PopupWindow(controlViewTop);

        // Popups need vv to be attached to a window, so showing waits for the first idle moment;
        // returning false removes the handler, so it runs once and does not retry if vv is not
        // shown yet.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                if ((controler != null) && vv.isShown() && controlerTop != null) {
                    controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
                    controlerTop.showAtLocation(vv, Gravity.TOP, 0, 0);

                    // Both bars span the full screen width and are one eighth of the screen height
                    // tall.
                    controler.update(0, 0, screenWidth, controlHeight);
                    controlerTop.update(0, 0, screenWidth, controlHeight);

                }

                return false;
            }
        });

        mSeekProgress.setOnSeekBarChangeListener(mPlayProgressChangeListener);

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels first so that resuming starts a fresh countdown, while pausing leaves
                // the bars up with no pending hide.
                cancelDelayHide();
                if (isPaused) {
                    vv.start();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(
                            R.drawable.movie_ctrlbar_btn_pause_selector));
                    hideControllerDelay();
                } else {
                    vv.pause();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(
                            R.drawable.movie_ctrlbar_btn_play_selector));
                }
                isPaused = !isPaused;
            }
        });

        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Every prepare resets to the fitted default scale and clears the full-screen
                // flag.
                setVideoScale(SCREEN_DEFAULT);
                isFullScreen = false;

                if (isControllerShow) {
                    showController();
                }

                // 获取视频总长
                int duration = vv.getDuration();
                Log.d("onCompletion", duration + "");
                mSeekProgress.setMax(duration);
                // Example: 5400000 ms becomes 5400 s, minute 90, hour 1, second 0, then minute 30,
                // shown as "01:30:00".
                duration /= 1000;
                int minute = duration / 60;
                int hour = minute / 60;
                int second = duration % 60;
                minute %= 60;
                mDuration.setText(String.format("%02d:%02d:%02d", hour, minute, second));

                hideProgressDialog();
                vv.start();
                btnPlayPause.setImageDrawable(getResources().getDrawable(
                        R.drawable.movie_ctrlbar_btn_pause_selector));
                hideControllerDelay();

                // Starts the self-rescheduling progress loop in myHandler.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        vv.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

            @Override
            public void doMyThings() {
                // Refits the video whenever the view reports a size change.
                setVideoScale(SCREEN_DEFAULT);
            }
        });

        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                vv.stopPlayback();
                hideProgressDialog();
                new AlertDialog.Builder(VideoPlayerActivity.this).setTitle("温馨提示")
                        .setMessage("播放视频发生错误!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                vv.stopPlayback();
                            }
                        }).setCancelable(false)
                        .show();
                // Returning false makes MediaPlayer call the OnCompletionListener as well; that
                // listener here does nothing.
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets the event first; only unconsumed events fall through to the
        // default handling.
        boolean result = mGestureDetector.onTouchEvent(event);

        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the sizes, then hides and re-shows visible bars so they take the new width,
        // and restarts their countdown.
        getScreenSize();
        if (isControllerShow) {
            cancelDelayHide();
            hideController();
            showController();
            hideControllerDelay();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Saves the position before pausing so onResume can seek back to it.
        playedTime = vv.getCurrentPosition();
        vv.pause();
        btnPlayPause.setImageDrawable(getResources().getDrawable(
                R.drawable.movie_ctrlbar_btn_play_selector));
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        vv.seekTo(playedTime);
        // a video the user paused stays paused
        if (!isPaused) vv.start();
        // The pause icon and auto-hide are set only if playback actually started.
        if (vv.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(
                    R.drawable.movie_ctrlbar_btn_pause_selector));
            hideControllerDelay();
        }
        // Forces landscape on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popups before the activity window goes away.
        if (controler.isShowing()) {
            controler.dismiss();
        }
        if (controlerTop.isShowing()) {
            controlerTop.dismiss();
        }
        pd = null;
        // Stops the progress loop and any pending hide, so myHandler no longer touches vv or the
        // bars after destroy.
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);
        if (vv.isPlaying()) {
            vv.stopPlayback();
        }
        super.onDestroy();
    }

    private void getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        controlHeight = screenHeight / 8;
    }

    /**
     * Hides by shrinking the popups to zero size rather than dismissing them, so showController
     * can restore them with update alone; it does nothing if neither popup is showing.
     */
    private void hideController() {
        if (controler.isShowing() || controlerTop.isShowing()) {
            controler.update(0, 0, 0, 0);

            controlViewTop.setVisibility(View.GONE);
            controlerTop.update(0, 0, 0, 0);

            isControllerShow = false;
        }
    }

    private void hideControllerDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    private void showController() {
        controler.update(0, 0, screenWidth, controlHeight);

        controlViewTop.setVisibility(View.VISIBLE);
        controlerTop.update(0, 0, screenWidth, controlHeight);

        isControllerShow = true;
    }

    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * SCREEN_FULL stretches the video to the whole screen; SCREEN_DEFAULT fits it inside the
     * screen while keeping its aspect ratio.
     */
    private void setVideoScale(int flag) {

        switch (flag) {
            case SCREEN_FULL:
                vv.setVideoScale(screenWidth, screenHeight);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏

                break;
            case SCREEN_DEFAULT:
                int videoWidth = vv.getVideoWidth();
                int videoHeight = vv.getVideoHeight();
                int mWidth = screenWidth;
                int mHeight = screenHeight - 25;// 减25隐藏状态栏

                // An unknown video size of 0 keeps the whole area unchanged.
                if (videoWidth > 0 && videoHeight > 0) {
                    // Compares aspect ratios by cross-multiplying. On a 1920x1080 screen mHeight
                    // is 1055; for a 1280x720 video, 1280*1055 = 1350400 is less than 1920*720 =
                    // 1382400, so mWidth becomes 1055*1280/720 = 1875. Equal ratios leave both
                    // values untouched.
                    if (videoWidth * mHeight > mWidth * videoHeight) {
                        mHeight = mWidth * videoHeight / videoWidth;
                    } else if (videoWidth * mHeight < mWidth * videoHeight) {

                        mWidth = mHeight * videoWidth / videoHeight;
                    }
                }

                vv.setVideoScale(mWidth, mHeight);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }
}
