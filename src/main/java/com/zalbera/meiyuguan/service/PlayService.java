/*
 * Plays the audio files of one ResourceVO in order through a single shared MediaPlayer, building
 * each URL from Constants.SERVICE_URL plus the file's audio path. The first play() posts
 * MSG_INIT_DECODER. A background thread then builds the player and posts MSG_INIT_PLAY, and play()
 * runs again, going through playIndex and playUrl to MSG_START_PLAY. startPlay then resets the
 * player, sets the source and prepares it asynchronously. When a file completes, the next index
 * plays, wrapping to the first. A one-second timer reports the position to the state listener.
 * setContext must supply an Activity before the player is first built, because initPlayer uses it.
 */
package com.zalbera.meiyuguan.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayService  {
    private final String TAG = getClass().getSimpleName();
    public static int PLAY_STATE_PLAYING = 0;
    public static int PLAY_STATE_PAUSED = 1;
    public static int PLAY_STATE_STOPPED = 2;

    /**
     * Last URL handed to the player. playUrl compares against it to choose resume over reload,
     * MSG_START_PLAY and MSG_PREPARE_PLAY read it, and stop and destroyPlayer null it to force a
     * reload.
     */
    private String mCurPlayUrl = null;

    /**
     * Index into mPlaySource's file list. setPlayIndex rejects negatives, and play checks the
     * upper bound.
     */
    private int curPlayIndex;
    ResourceVO mPlaySource;
    private MediaPlayer mRealPlayer;
    private OnPlayStateChange mListener;
    private OnPlayCompleteListener mPlayCompleteListener;
    private OnPlayResourceChange mResourceChangeListener;
    private Timer mTimer = new Timer();
    private boolean isLocal = false;
	private Activity mActivity;
	private MyTimerTask mTimerTask;
	/**
	 * Guards the schedule call, since a TimerTask that is already scheduled cannot be scheduled
	 * again and Timer throws if it is.
	 */
	private boolean isTimerScheduled = false;
	protected Dialog waitDialog;

    public int getCurPlayIndex() {
        return curPlayIndex;
    }

    public void setLocalPlay(boolean flag){
    	isLocal = flag;
    }
    
    public void setContext(Activity activity) {
		mActivity = activity;
	}
    
    /**
     * The holder class is initialised on the first call, so the instance and its Handler are
     * created then, on the calling thread.
     */
    public static final PlayService getInstance() {
        return PlayerServiceHolder.mInstance;
    }

    public void setStateListener(OnPlayStateChange listener) {
        // A null listener is ignored so the current one is kept, while the other setters accept
        // null to clear.
        if(listener != null) {
            this.mListener = listener;
        }
    }

    public void setPlayCompleteListener(OnPlayCompleteListener listener) {
        this.mPlayCompleteListener = listener;
    }

    public void setResourceChangeListener(OnPlayResourceChange listener) {
        this.mResourceChangeListener = listener;
    }

    public void setPlaySource(ResourceVO src) {
        if (src != null) {
            // onChange fires only when no source is set yet or the resource id differs. A source
            // with the same id replaces the old one silently.
            if (mPlaySource == null || src.getResourceId() != mPlaySource.getResourceId()) {
                if(mResourceChangeListener != null) {
                    mResourceChangeListener.onChange(src);
                }
            }
            mPlaySource = src;
        }
    }

    public ResourceVO getPlayResource() {
        return mPlaySource;
    }

    public void setPlayIndex(int index) {
        if(index >= 0) {
            curPlayIndex = index;
        }
    }
   
    /**
     * Synchronized with destroyPlayer and the timer task, so creation never interleaves with
     * release or a position read. A player is built only when none exists. If construction or
     * listener setup throws, the method returns before the timer is scheduled.
     */
    private synchronized void initPlayer() {
        if (mRealPlayer == null) {
        	try{
	            mRealPlayer = new MediaPlayer();
	            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);// 指定playmusic时它改变的是媒体音量
	            mRealPlayer.setOnBufferingUpdateListener(onBufferUpdate);
	            mRealPlayer.setOnErrorListener(onPlayError);
	            mRealPlayer.setOnCompletionListener(onPlayComplete);
        	}catch(Exception e){
        		Log.e("PlayService", "Exception "+ e.getMessage());
        		return;
        	}
            if(isTimerScheduled==false){
                if(mTimer == null) {
                	mTimer = new Timer();
                }
	            if(mTimerTask==null){
	            	mTimerTask = new MyTimerTask();
	            } 
		        // Starts immediately, then repeats every 1000 ms.
		        mTimer.schedule(mTimerTask, 0, 1000);
		        // Only reached while false, so this sets it to true.
		        isTimerScheduled =! isTimerScheduled;
            }
         }
    }

    public long getCurrentPosition() {
        // Milliseconds as MediaPlayer reports them, or 0 when no player exists.
        return mRealPlayer != null ? mRealPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mRealPlayer != null ? mRealPlayer.getDuration() : 0;
    }

    public void seekToProgress(int progress) {
        // A progress of 0 or less is ignored, so seeking back to the very start does nothing here.
        if(mRealPlayer != null && progress > 0) {
            mRealPlayer.seekTo(progress);
        }
    }

    private static class PlayerServiceHolder {
        private static PlayService mInstance = new PlayService();
    }

    MediaPlayer.OnBufferingUpdateListener onBufferUpdate = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    /**
     * Logs the time since mStartTime, starts playback and reports PLAYING along with the duration
     * in milliseconds.
     */
    MediaPlayer.OnPreparedListener onPlayerPrepare = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
        	long duration = System.currentTimeMillis() - mStartTime;
        	Log.i(TAG, "On Preare called, escaped time="+ duration+"="+Util.getTimestrFromMilliseconds((int) duration));
            mp.start();
             if(mListener != null) {
                mListener.onStateChange(PLAY_STATE_PLAYING);
                mListener.onStart(mp.getDuration());
            }
        }
    };

    MediaPlayer.OnCompletionListener onPlayComplete = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "Play complete, play next episode!");
            // playNext advances curPlayIndex first, so the listener below receives the new index.
            // Example: with 3 files, finishing index 2 moves to 0 and reports 0.
            playNext();
            if(mPlayCompleteListener != null) {
                mPlayCompleteListener.onPlayComplete(mPlaySource, curPlayIndex);
            }
        }
    };

    MediaPlayer.OnErrorListener onPlayError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG,"OnError what="+what+", extra="+extra);
            // Returning false makes MediaPlayer call the completion listener, so an error also
            // moves on to the next file.
            return false;
        }
    };

    public void showDialog(Context context) {
    	// Built once against the first context passed. Later calls reuse it whatever context they
    	// pass.
    	if (waitDialog == null) {
			waitDialog = new Dialog(context, R.style.waiting_dialog);
			waitDialog.setContentView(R.layout.progress_wait_view);
			waitDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			waitDialog.setCanceledOnTouchOutside(false);
		}
		if(waitDialog!=null){
			waitDialog.show();
		}
    }
    public void hideDialog() {
		if(waitDialog != null){
			waitDialog.dismiss();
		}
	}

    private final int MSG_SHOW_PROGRESS = 0;
	private final int MSG_HIDE_PROGRESS = 1;
	private final int MSG_START_PLAY = 2;
	private final int MSG_INIT_DECODER = 3;
	private final int MSG_INIT_PLAY = 4;
	private final int MSG_PREPARE_PLAY = 5;
	
	/**
	 * Built without a Looper, so it binds to the looper of the thread that first called
	 * getInstance. Dialog work and play() run there, while player setup runs on new threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				if (mActivity!=null && !mActivity.isFinishing()) {
					showDialog(mActivity);
				}
				break;
			case MSG_HIDE_PROGRESS:
				hideDialog();
				break;
			case MSG_START_PLAY:
				 // Runs startPlay off the handler thread so reset, setDataSource and prepareAsync
				 // do not block it.
				 new Thread() {
					public void run() {
						startPlay(mCurPlayUrl);
					}
				}.start();
				break;
			case MSG_INIT_DECODER:
				// play() and prepare() both send this on first use. Either way it ends by posting
				// MSG_INIT_PLAY, which calls play(), so a second one still queued is dropped.
				removeMessages(MSG_INIT_DECODER);
				new Thread() {
                    public void run() {
                    	 initPlayer();
                        // Set after the attempt, so later play() and prepare() calls skip this
                        // init step and go straight to loading.
                        isInitDecoder = true;
                        mHandler.sendEmptyMessage(MSG_INIT_PLAY);
                     }
				    }.start();		
					break;
			case MSG_INIT_PLAY:
				play();
				break;
			case MSG_PREPARE_PLAY:
				preparePlay(mCurPlayUrl);
				break;
			default:
				break;
			}
		}
	};
	
    /**
     * Keeps whatever OnPreparedListener is already registered. On any failure it drops the player
     * and builds a fresh one; mRealPlayer is nulled first because initPlayer only builds when it
     * is null.
     */
    private void preparePlay(String videoUrl) {
		try {
			mStartTime = System.currentTimeMillis() ;
			mRealPlayer.reset();
			mRealPlayer.setDataSource(videoUrl);
			mRealPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			mRealPlayer = null;
			e.printStackTrace(); 
			initPlayer();
			mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} catch (IOException e) {
			mRealPlayer = null;
			e.printStackTrace();
			initPlayer();
			mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} catch (Exception e) {
			mRealPlayer = null;
			e.printStackTrace();
			initPlayer();
			mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
    
    /**
     * Timestamp of the latest prepare start, read by onPlayerPrepare for its elapsed-time log.
     */
    long mStartTime = 0;
	private void startPlay(String videoUrl) {
		// Starts playback and hides the wait dialog. Unlike onPlayerPrepare, it sends no state
		// change to mListener.
		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mRealPlayer.start();
				mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		};

		try {
			mStartTime = System.currentTimeMillis() ;
			// reset returns the player to the idle state, the only state in which setDataSource is
			// allowed.
			mRealPlayer.reset();
			mRealPlayer.setDataSource(videoUrl);
			mRealPlayer.setOnPreparedListener(preparedListener);
			mRealPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			// Nulled first so that initPlayer builds a new player instead of keeping the failed
			// one.
			mRealPlayer = null;
			e.printStackTrace(); 
			initPlayer();
			mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} catch (Exception e) {
			mRealPlayer = null;
			e.printStackTrace();
			initPlayer();
			mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
	

    /**
     * Empty URLs are ignored. For the same URL, a paused player resumes instead of reloading. A
     * new URL is stored before posting because MSG_START_PLAY reads mCurPlayUrl.
     */
    private void playUrl(String videoUrl) {
        if(!TextUtils.isEmpty(videoUrl)) {
            if (TextUtils.equals(mCurPlayUrl, videoUrl)) {
                if(mRealPlayer != null && !mRealPlayer.isPlaying()) {
                    switchPlayState();
                }
            } else {
            	mCurPlayUrl = videoUrl;
            	mHandler.sendEmptyMessage(MSG_START_PLAY);
            }
        }
    }

    public void stop() {
        if(mRealPlayer != null) {
            mRealPlayer.stop();
            // a stopped player must be prepared again, so the same URL is loaded anew
            mCurPlayUrl = null;
        }
    }

    /**
     * Also drops the timer and task so initPlayer schedules fresh ones, and the URL, so the next
     * play loads it again into the new player. isInitDecoder stays true.
     */
    public synchronized void destroyPlayer(){
    	Log.e(TAG,"Call destroyPlayer");
    	if (mRealPlayer != null) {
    		mRealPlayer.stop();
    		// release frees the native player, so nulling it is needed for initPlayer to build a
    		// new one.
    		mRealPlayer.release();
			mRealPlayer = null;
			mCurPlayUrl = null;
		}
    	if (mTimer != null) {
    		// A cancelled Timer cannot schedule again, so it is nulled and initPlayer creates
    		// another.
    		mTimer.cancel();
    		mTimer.purge();
			mTimer = null;
		}
    	if (mTimerTask != null) {
    		mTimerTask.cancel();
			mTimerTask = null;
		}
    	isTimerScheduled = false;
    }
    
    /**
     * Gates the one-off background init. It is false until the MSG_INIT_DECODER thread has run.
     */
    private boolean isInitDecoder = false;
    public void prepare(String audioUrl) {
        // Does nothing without a play source. On the first call only the init is posted, and
        // audioUrl is not stored. Later calls store the URL unconditionally and prepare it on the
        // handler thread.
        if (mPlaySource != null) {
            if (isInitDecoder==false) {
            	mHandler.sendEmptyMessage(MSG_INIT_DECODER);
            }else{
              if (mRealPlayer == null) {
	        	   initPlayer();
	           }
              mCurPlayUrl = audioUrl;
              mHandler.sendEmptyMessage(MSG_PREPARE_PLAY);
            }
        }
	}
    
    public void play() {
        if (mPlaySource != null) {
           if (isInitDecoder==false) {
        	   mHandler.sendEmptyMessage(MSG_INIT_DECODER);
           }else{
              if (mRealPlayer == null) {
	        	   initPlayer();
	           }
	           // An out-of-range index does nothing. Example: with 2 files, index 2 is skipped.
	           if (curPlayIndex >= 0 && curPlayIndex < mPlaySource.getResourceFileList().size()){
	                playIndex(curPlayIndex);
	           }
          }
     }
   }
    
    public void pause() {
        // Both pause and resume act only on a real transition, so the listener never hears a
        // repeated state.
        if(mRealPlayer != null && mRealPlayer.isPlaying()) {
            mRealPlayer.pause();
            if(mListener != null) {
                mListener.onStateChange(PLAY_STATE_PAUSED);
            }
        }
    }

    public void resume() {
        if(mRealPlayer != null && !mRealPlayer.isPlaying()) {
            mRealPlayer.start();
            if(mListener != null) {
                mListener.onStateChange(PLAY_STATE_PLAYING);
            }
        }
    }

    public void switchPlayState() {
        // With no player this falls back to play(), which loads the current index.
        if(mRealPlayer == null) {
            play();
        } else {
          if(mRealPlayer.isPlaying()) {
            mRealPlayer.pause();
            if(mListener != null) {
                mListener.onStateChange(PLAY_STATE_PAUSED);
            }
          } else {
            mRealPlayer.start();
            if(mListener != null) {
                mListener.onStateChange(PLAY_STATE_PLAYING);
            }
          }
        }
    }

    public void playPrevious() {
        if(mPlaySource.getResourceFileList() != null && mPlaySource.getResourceFileList().size() > 0) {
            // Stops at the first file without wrapping. Example: index 0 stays 0 and nothing new
            // plays.
            if(curPlayIndex > 0) {
                --curPlayIndex;
                playIndex(curPlayIndex);
            }
        }
    }

    public void playNext() {
        if(mPlaySource.getResourceFileList() != null && mPlaySource.getResourceFileList().size() > 0) {
            if(curPlayIndex < mPlaySource.getResourceFileList().size() - 1) {
                ++curPlayIndex;
                playIndex(curPlayIndex);
            }else{
            	curPlayIndex=0;
            	 playIndex(curPlayIndex);
            }
        }
    }

    private void playIndex(int index) { 
    	Log.d(TAG,"Play Index="+index);
    	// No bounds check here, because callers keep the index within the list.
    	String playUrl = Constants.SERVICE_URL
    			+ mPlaySource.getResourceFileList().get(index).getAudioUrl();
        playUrl(playUrl);
    }

	/**
	 * Runs on the Timer thread once a second. It locks the service so that mRealPlayer cannot be
	 * released or replaced mid-read, and it reports the position in milliseconds only while the
	 * player is playing.
	 */
	class MyTimerTask extends TimerTask
	{

	    @Override
	    public void run()
	    {
	    	 synchronized (PlayService.this) {
	    	 if(mRealPlayer != null && mRealPlayer.isPlaying() && mListener != null) {
	            mListener.onChange(mRealPlayer.getCurrentPosition());
	         }
	    	 }
	    }

	}

}
