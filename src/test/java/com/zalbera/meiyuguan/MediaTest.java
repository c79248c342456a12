/*
 * Robolectric tests of the video and audio series screens, their topic lists with paging, the two
 * player activities, and the commentary player on a work's image screen. topic() takes a test from
 * a series page to a topic list and returns the intent that list started. The test then builds the
 * player activity itself from that intent. Playback follows the virtual clock, which later() moves
 * on; moves() and count() move it in 20 ms steps while polling, so the players, seek bars and pull
 * animations make progress. To reach the error paths, the server is stopped or its data changed
 * partway through.
 */
package com.zalbera.meiyuguan;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.fragment.StadiumAudioResourceListFragment;
import com.zalbera.meiyuguan.fragment.StadiumVideoResourceListFragment;
import com.zalbera.meiyuguan.fragment.TinyAudioFragment;
import com.zalbera.meiyuguan.fragment.TinyVideoFragment;
import com.zalbera.meiyuguan.service.PlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 美育讲堂 and 声画经典: topics, their lists, and the two players (issue 10). */
public class MediaTest extends AppTestBase {

	@Test
	public void videoTopicToPlayer() throws Exception {
		startMain();
		view(R.id.moreTinyVideo).performClick();
		assertScreen(TinyVideoFragment.class, "美育讲堂");
		// 油画棒 (67) and 少儿 (66): two videos each
		topic(R.id.more2_btn, StadiumVideoResourceListFragment.class, "油画棒", VideoPlayerActivity.class);
		activity.onBackPressed();
		Intent intent = topic(R.id.more12_btn, StadiumVideoResourceListFragment.class, "少儿", VideoPlayerActivity.class);

		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
		final VideoPlayerActivity p = player.setup().get();
		View bottom = bar(p, R.id.videoPlayer_ctrlbar_btn_playpause);
		final TextView name = bar(p, R.id.videoPlayer_ctlbar_text_name).findViewById(R.id.videoPlayer_ctlbar_text_name);
		TextView time = bottom.findViewById(R.id.videoPlayer_ctlbar_text_curtime);
		// Playback is ready once the name text is filled in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		assertEquals("少儿美术：快乐的节日", name.getText().toString());
		// The work is 60 s long, so the duration reads 00:01:00 and the seek bar's maximum is
		// 60000 ms.
		assertEquals("00:01:00", ((TextView) bottom.findViewById(R.id.videoPlayer_ctrlbar_text_duration)).getText().toString());

		// 播放: the time runs; pause: it stands; seek to 30 s and play on
		later(5500);
		// 5500 ms of play shows 00:00:05. The play/pause button then pauses, and 5000 ms later the
		// time has not moved.
		assertEquals("00:00:05", time.getText().toString());
		bottom.findViewById(R.id.videoPlayer_ctrlbar_btn_playpause).performClick();
		later(5000);
		assertEquals("00:00:05", time.getText().toString());
		// left and come back while paused: it stays paused
		player.pause().resume();
		later(3000);
		assertEquals("00:00:05", time.getText().toString());
		SeekBar seek = bottom.findViewById(R.id.videoPlayer_ctrlbar_seekbar);
		assertEquals(60000, seek.getMax());
		// The seek is sent through the listener with fromUser true to 30000 ms. After play and
		// 2500 ms, the time reads 00:00:32 and the bar is at 32000 or more.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		bottom.findViewById(R.id.videoPlayer_ctrlbar_btn_playpause).performClick();
		later(2500);
		assertEquals("00:00:32", time.getText().toString());
		assertTrue(seek.getProgress() >= 32000);

		// the bars hide by themselves and come back on a tap
		later(7000);
		assertTrue(!name.isShown());
		tap(p, 0);
		later(1000);
		assertTrue(name.isShown());

		// double tap: full screen, again: fitted below the status bar
		View vv = p.findViewById(R.id.vv);
		int w = p.getResources().getDisplayMetrics().widthPixels;
		int h = p.getResources().getDisplayMetrics().heightPixels;
		// Two taps 100 ms apart make a double tap, which sets the video's height to the full
		// display height.
		tap(p, 0);
		tap(p, 100);
		assertEquals(h, vv.getLayoutParams().height);
		// The 1000 ms gap keeps the next pair from pairing with the previous tap. The second
		// double tap restores the full width and a height 25 pixels less than the display.
		later(1000);
		tap(p, 0);
		tap(p, 100);
		assertEquals(w, vv.getLayoutParams().width);
		assertEquals(h - 25, vv.getLayoutParams().height);
		// 返回 in the top bar closes the player
		bar(p, R.id.videoPlayer_ctrlbar_btn_back).findViewById(R.id.videoPlayer_ctrlbar_btn_back).performClick();
		assertTrue(p.isFinishing());
		player.pause().stop().destroy();
	}

	@Test
	public void audioTopicToPlayer() throws Exception {
		startMain();
		view(R.id.classroomBtn).performClick();
		view(R.id.moreTinyVideo).performClick();
		assertScreen(TinyAudioFragment.class, "声画经典");
		// 水粉水彩 (80) and 雕塑 (81): two works each
		topic(R.id.more2_btn, StadiumAudioResourceListFragment.class, "水粉水彩", AudioPlayerActivity.class);
		activity.onBackPressed();
		Intent intent = topic(R.id.more3_btn, StadiumAudioResourceListFragment.class, "雕塑", AudioPlayerActivity.class);

		ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, intent);
		AudioPlayerActivity p = player.setup().get();
		final TextView name = find(p, R.id.detail_image_name);
		// The picture counts as loaded once its view is 160 wide; its file 7813.jpg must have been
		// requested.
		waitFor(() -> width(find(p, R.id.detail_img)) == 160);
		assertEquals("雕塑：思想者的故事", name.getText().toString());
		assertTrue(logged("resource/file/7813.jpg"));

		// 播放 (60 s): the bar leaves 0, and 30 s later it is past the middle
		final SeekBar seek = find(p, R.id.playSeekBar);
		// Here the bar counts in percent, so 30 s of a 60 s work is 50. Requiring 51 also covers
		// the time played before the 30 s.
		moves(seek, 0);
		later(30000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return seek.getProgress() >= 51;
			}
		});
		// 暂停 for 20 s, then play on: the bar goes on from where it stood
		find(p, R.id.pop_audio_bt).performClick();
		// After 20 s of pause, play resumes from the stored value and may move at most 3 past it.
		int paused = seek.getProgress();
		later(20000);
		find(p, R.id.pop_audio_bt).performClick();
		moves(seek, paused);
		assertTrue(seek.getProgress() <= paused + 3);
		// dragged to 75 %: playback goes on from there
		seek.setProgress(75);
		// The drag is completed through onStopTrackingTouch, which seeks. The bar must move beyond
		// 75 but not past 78.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		moves(seek, 75);
		assertTrue(seek.getProgress() > 75 && seek.getProgress() <= 78);
		// played to the end: the next part (7813_2) plays, the bar from the beginning
		later(16000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(20);
				return seek.getProgress() > 0 && seek.getProgress() < 10;
			}
		});
		// left and come back: one tap plays the work again; 返回 closes the player
		player.pause().stop().restart().resume();
		find(p, R.id.pop_audio_bt).performClick();
		moves(seek, seek.getProgress());
		find(p, R.id.back_button).performClick();
		assertTrue(p.isFinishing());
		player.pause().stop().destroy();
	}

	@Test
	public void audioPlayerClosedBeforeItsReplyOrWithoutItsPicture() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("id", 7813);
		// closed before the work's reply comes: the late reply is dropped
		Robolectric.buildActivity(AudioPlayerActivity.class, intent).create().destroy();
		waitFor(() -> replies(101) > 0);
		idle();
		// a picture the server does not have: the wait dialog closes all the same
		for (Object r : server.data().getJSONArray("resources")) {
			if (((JSONObject) r).getIntValue("resourceId") == 7813) {
				((JSONObject) r).getJSONArray("resourceFileList").getJSONObject(0).put("fileUrl", "resource/file/none");
			}
		}
		ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
		waitFor(() -> logged("/resource/file/none -> 404"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		player.pause().stop().destroy();
	}

	@Test
	public void commentaryPlaysAgainWhenTheWorkIsReopened() throws Exception {
		startMain();
		// The first home work is 清明上河图, and tapping its cover starts DetailImageActivity.
		open(0);
		assertEquals("清明上河图", text(R.id.detail_title));
		view(R.id.detail_cover).performClick();
		Intent intent = started(DetailImageActivity.class);
		// 解说 plays, the screen is left (the player is released), the work opened again: it plays again
		for (int i = 0; i < 2; i++) {
			ActivityController<DetailImageActivity> image = Robolectric.buildActivity(DetailImageActivity.class, intent);
			find(image.setup().get(), R.id.pop_audio_bt).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					later(100);
					return PlayService.getInstance().getCurrentPosition() > 0;
				}
			});
			image.pause().stop().destroy();
		}
	}

	@Test
	public void topicPagingAndPlaybackErrors() throws Exception {
		startMain();
		view(R.id.moreTinyVideo).performClick();
		// 彩笔画 (65): nine videos, eight a page; a pull up brings the ninth, the next one nothing
		final ViewGroup page = (ViewGroup) current().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return filled(page) && ((GridView) page.findViewById(R.id.time1_gridview)).getCount() == 3;
			}
		});
		page.findViewById(R.id.more1_btn).performClick();
		final PullToRefreshGridView list = current().getView().findViewById(R.id.video_gridview);
		// Eight works fill the first page. One pull adds the ninth, and a second pull adds nothing
		// and shows 没有相关作品.
		count(list, 8);
		pullUp(list);
		count(list, 9);
		pullUp(list);
		count(list, 9);
		assertEquals("没有相关作品", ShadowToast.getTextOfLatestToast());

		// a video the player cannot open: it says so
		GridView grid = list.getRefreshableView();
		// The media player is made to throw an IOException for the ninth work's video file, and
		// index 8 is that work.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://app.example/resource/video/6509.mp4"),
				new IOException("broken"));
		click(grid, 8);
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(activity).getNextStartedActivity());
		player.setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("播放视频发生错误!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		player.pause().stop().destroy();

		// offline: the player tells so
		server.stop();
		click(grid, 0);
		player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity());
		toast(player.setup().get().getString(R.string.http_fail));
		player.pause().stop().destroy();
	}

	/** Lets the player's clock run on in small steps until the seek bar leaves from. */
	private static void moves(final SeekBar seek, final int from) throws Exception {
		// Each poll moves the clock 20 ms, until the progress differs from the starting value.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(20);
				return seek.getProgress() != from;
			}
		});
	}

	private static void count(final PullToRefreshGridView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(20); // the pull's scroll runs on frames
				return list.getRefreshableView().getCount() == n && !list.isRefreshing();
			}
		});
	}

	/**
	 * Opens a topic through its "more" button from the series page once every preview has come (a late reply
	 * would reach the topic's handler); its list shows two items; taps the second.
	 */
	private Intent topic(int more, Class<?> screen, String name, Class<? extends Activity> player) throws Exception {
		// The series page is waited on until every preview grid is filled, so no late reply
		// reaches the topic's handler.
		final ViewGroup page = (ViewGroup) current().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return filled(page);
			}
		});
		page.findViewById(more).performClick();
		assertTrue(screen.isInstance(current()));
		assertEquals(name, ((TextView) current().getView().findViewById(R.id.title)).getText().toString());
		final GridView grid = ((PullToRefreshGridView) current().getView().findViewById(R.id.video_gridview))
				.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the laid-out children must be 2, so that clicking
				// index 1 hits a real row.
				return grid.getCount() == 2 && grid.getChildCount() == 2;
			}
		});
		// a pull past the last page ends
		PullToRefreshGridView pull = current().getView().findViewById(R.id.video_gridview);
		// Each topic has a single page, so the pull must end with 没有相关作品 and stop refreshing.
		pullUp(pull);
		toast("没有相关作品");
		assertTrue(!pull.isRefreshing());
		click(grid, 1);
		return started(player);
	}

	/** Whether every grid under the view holds items. */
	private static boolean filled(ViewGroup v) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			// An empty GridView fails the check. Other view groups are checked recursively, and
			// plain views are ignored, so a page with no grids counts as filled.
			if (c instanceof GridView ? ((GridView) c).getCount() == 0 : c instanceof ViewGroup && !filled((ViewGroup) c)) {
				return false;
			}
		}
		return true;
	}

	/** A tap (down and up) in the middle of the screen, at + ms from now. */
	private static void tap(Activity a, long at) {
		// The tap is at the centre of the display.
		float x = a.getResources().getDisplayMetrics().widthPixels / 2f;
		float y = a.getResources().getDisplayMetrics().heightPixels / 2f;
		if (at > 0) {
			later(at);
		}
		// Down and up share the down time t. The clock moves 50 ms between them, which matches the
		// up event's time of t + 50.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		later(50);
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
