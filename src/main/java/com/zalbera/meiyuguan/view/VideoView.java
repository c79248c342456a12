/*
 * Plays a URI on a SurfaceView with one MediaPlayer, which is replaced each time a video is set.
 * Two fields drive playback: mCurrentState follows the player through its callbacks, and
 * mTargetState records what the caller asked for. start, pause and seekTo called before
 * preparation are therefore carried out in onPrepared. The surface callback attaches the display
 * whenever the surface exists, so a video may be set before or after the surface is created. The
 * size callback updates the surface buffer and notifies MySizeChangeLinstener, and setVideoScale
 * resizes the view itself.
 */
package com.zalbera.meiyuguan.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Video surface on SurfaceView + MediaPlayer, with the size controls the player screen needs:
 * setVideoScale resizes the view, and MySizeChangeLinstener is told when the video size becomes
 * known. The player is opened and prepared as soon as a video is set; the display is attached
 * whenever the surface exists.
 */
public class VideoView extends SurfaceView {

	private static final String TAG = "VideoView";

	// 播放器状态
	private static final int STATE_ERROR = -1;
	/**
	 * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED allow calls on the player, as
	 * isInPlaybackState checks.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	private Uri mUri;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;

	/** mCurrentState is the player's state; mTargetState is what start/pause asked for */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/** seekTo before the player is prepared is remembered and done once prepared */
	private int mSeekWhenPrepared;

	private int mVideoWidth;
	private int mVideoHeight;
	private int mCurrentBufferPercentage;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MySizeChangeLinstener mMySizeChangeLinstener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(mSHCallback);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Releases any current player, then opens the new one and prepares it asynchronously.
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A seek remembered for the previous video is dropped, so it never applies to the new one.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		// The old player is reset and released first, so only one MediaPlayer exists at a time.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			// Buffering starts again from 0 for each new player.
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setDataSource(getContext(), mUri);
			// With no surface yet, the display is attached later in surfaceCreated.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
			// The state is set after prepareAsync returns. onPrepared arrives later through the
			// player's callback and moves it to PREPARED.
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException | IllegalStateException ex) {
			Log.w(TAG, "Unable to open content: " + mUri, ex);
			// Failures are routed through the same error handler the player uses, which sets
			// STATE_ERROR and informs the caller's listener.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** 释放播放器 */
	private void release() {
		if (mMediaPlayer != null) {
			// The player is reset before release. The state returns to IDLE, but mTargetState is
			// kept, so a pending start still applies to the next player.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			if (isInPlaybackState()) {
				// stop is called only when the player is prepared or further along. stopPlayback
				// then releases the player.
				mMediaPlayer.stop();
			}
			release();
		}
		mTargetState = STATE_IDLE;
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The request is recorded even when the player is not ready. onPrepared then starts
		// playback if mTargetState is still PLAYING.
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// The recorded pause overrides an earlier start, so a pause before preparation keeps
		// onPrepared from starting playback.
		mTargetState = STATE_PAUSED;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// Only the latest seek is kept. A value of 0 means "nothing pending", so seekTo(0)
			// before preparation is effectively a no-op.
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** 总时长(毫秒)，未准备好时为 -1 */
	public int getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		// -1 tells callers such as a progress bar that the length is not known yet.
		return -1;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/** 缓冲百分比 0-100 */
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			// The value is the last percent reported to the buffering listener. It stays 0 after a
			// new video is set until the first update arrives.
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	/** 视频宽度(像素)，未知时为 0 */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * Resizes this view to width x height px through its LayoutParams.
	 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			// A view not yet attached to a parent gets plain LayoutParams. Otherwise the existing
			// params are changed in place to keep their subclass and margins.
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		setLayoutParams(lp);
		requestLayout();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMySizeChangeLinstener = l;
	}

	/**
	 * Takes the size from the player; when it is known and differs from the last one, the surface
	 * buffer follows it and the size listener is called.
	 */
	private void updateVideoSize(MediaPlayer mp) {
		int width = mp.getVideoWidth();
		int height = mp.getVideoHeight();
		// A 0 width or height means the size is not known yet. An unchanged size returns early so
		// the listener fires only once per real change.
		if (width == 0 || height == 0 || (width == mVideoWidth && height == mVideoHeight)) {
			return;
		}
		mVideoWidth = width;
		mVideoHeight = height;
		// The surface buffer follows the video's pixel size, and the view's own layout size is
		// left to setVideoScale.
		getHolder().setFixedSize(mVideoWidth, mVideoHeight);
		if (mMySizeChangeLinstener != null) {
			mMySizeChangeLinstener.doMyThings();
		}
	}

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			updateVideoSize(mp);
		}
	};

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// STATE_PREPARED must be set before anything else here, so the seekTo and start calls
			// below see isInPlaybackState as true.
			mCurrentState = STATE_PREPARED;
			updateVideoSize(mp);
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			// 监听器里可能已停止播放
			if (mMediaPlayer != mp) {
				// The caller's listener may call stopPlayback or set another video. In that case
				// mp is no longer this view's player and must not be seeked or started.
				return;
			}
			if (mSeekWhenPrepared != 0) {
				// The player is now prepared, so this seek runs at once and clears
				// mSeekWhenPrepared.
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			// The target also becomes COMPLETED, so a later onPrepared does not restart playback.
			// COMPLETED still counts as a playback state, so start() plays again.
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * Forwards the error; its return value goes back to the player (false lets the player also call
	 * the completion listener).
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			// With no caller listener, the error counts as handled.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	/**
	 * The display is attached when the surface exists and detached when it goes away; the player
	 * itself keeps running (the activity pauses and resumes it).
	 */
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only the display is detached. The player, its state and its position are kept, so
			// the next surfaceCreated reattaches the same video.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
