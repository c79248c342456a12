/*
 * Base for Robolectric tests that run MainActivity against a local MuseumServer. Before each test
 * a fresh server starts, the JVM proxy properties are aimed at its port so the app's HTTP requests
 * reach it, and host() prepares the shadow device. After each test, stopAll() closes the activity
 * and clears the static state that would otherwise leak into the next test. Subclasses build the
 * activity with startMain() or openMain(), then drive it with the tap, text and pull helpers.
 * waitFor() repeatedly idles the main looper, checks a condition and sleeps, and fails after 10 s
 * of wall-clock time.
 */
package com.zalbera.meiyuguan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.view.ViewIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.MuseumServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would: the stand-in server on a free loopback port, the JVM proxy setting pointed at it,
 * MainActivity started, and the main looper idled until replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Replaced by restartServer(), so helpers read this field each time rather than keeping the
	 * old instance.
	 */
	protected MuseumServer server;
	/**
	 * Null until startMain() or openMain() runs; stopAll() closes the activity only when it is
	 * set.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/**
	 * The order matters: the port is known only after start(), and pointAt() needs it.
	 */
	@Before
	public void startServer() throws Exception {
		server = new MuseumServer();
		server.start();
		pointAt(server.getPort());
		host();
	}

	/** Every source a media player of the app was given since host(), in order. */
	protected static final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());

	/** What a device gives the app: mounted storage and media the player can open (60 s each). */
	public static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The list is static, so without this clear it would keep sources from an earlier test.
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Records every source the app hands to a player, so tests can wait until a given
				// media URL was opened.
				played.add(dataSource);
				// Every source reports a 60000 ms duration with a preparation delay of 0, so
				// playback can run for seconds of looper time without reaching its end.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	/**
	 * Uses the standard java.net proxy properties, so requests for any host name are sent to the
	 * test server on localhost.
	 */
	public static void pointAt(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * The app's static state, the U-Share profiles and the app's folder on external storage (whose static path
	 * outlives a test) are cleared, so that no test sees what another left, even when closing the activity fails.
	 */
	@After
	public void stopAll() {
		// The finally block runs the cleanup even when pause, stop or destroy throws.
		try {
			if (controller != null) {
				controller.pause().stop().destroy();
			}
		} finally {
			AppConfig.removeUser(RuntimeEnvironment.getApplication());
			ViewIndex.clearCacheViews();
			for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
				UMShareAPI.setProfile(platform, null);
			}
			server.stop();
			// The folder is removed only after the server has stopped, so no reply is still
			// writing into it.
			delete(new File(Constants.SDCARD_PATH, Constants.baseDir));
		}
	}

	/**
	 * Works depth-first because File.delete removes only empty folders. listFiles returns null for
	 * a plain file or a missing path, which ends the recursion there. Failed deletes are ignored.
	 */
	protected static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** A new server in place of the running one, as after a restart of the real one: the sessions it kept are gone. */
	protected void restartServer() throws Exception {
		// The new server may get a different port, so the proxy properties are set again
		// afterwards.
		server.stop();
		server = new MuseumServer();
		server.start();
		pointAt(server.getPort());
	}

	/**
	 * MainActivity on its home page, once the page's six replies have come (each writes its cache file), so that
	 * none comes late to the shared handler of the next screen.
	 */
	protected MainActivity startMain() throws Exception {
		openMain();
		// These are the cache files the home page writes, one per reply. The screen counts as
		// loaded only when all six exist.
		final String[] parts = { "bannerLists", "homeArtistLists", "hotResourceLists", "competitiveLists",
				"tinyVideoResourceLists", "tinyClassroomResourceLists" };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String part : parts) {
					if (!new File(Constants.CACHE_PATH, part).exists()) {
						return false;
					}
				}
				return true;
			}
		});
		return activity;
	}

	/** MainActivity, without waiting for what its home page asks. */
	protected MainActivity openMain() {
		// setup() runs create, start, postCreate, resume and visible, so the home page's requests
		// are already sent when this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Idles the main looper until the condition holds, for up to 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time because idle() never moves the looper clock, while
		// replies arrive in real time from the server.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check lets any result posted to the main looper be handled first.
			// The condition is checked once more after the deadline passes, and only then does the
			// test fail.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			// The pause gives the server and the app's background work time to progress between
			// idles.
			Thread.sleep(20);
		}
	}

	/** Waits until the latest toast says text. */
	protected static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Runs what is due on the main looper, without moving its clock. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on by ms. */
	protected static void later(long ms) {
		// Runs the tasks that fall due within ms, whereas idle() runs only those already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets the screen draw a frame, so that lists and pagers lay out what they were given. */
	protected static void frame() {
		later(50);
	}

	protected static <T extends View> T find(Activity a, int id) {
		return a.findViewById(id);
	}

	/** The width of the bitmap an ImageView shows, or 0 */
	protected static int width(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// A null drawable or one that is not a bitmap gives 0. Tests wait for a specific width to
		// tell a served picture from the placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** How many replies with this code the app has taken (it logs each one it takes as "what success"). */
	protected static long replies(int what) {
		// Counts every matching log line of the test so far. For example, what = 45 counts lines
		// starting with "45 success" but not lines starting with "4 success".
		return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(what + " success")).count();
	}

	/** The popup bar of the player that holds the view id. */
	protected static View bar(Activity a, int id) {
		// Popups the activity adds through its window manager are listed by the shadow. The first
		// popup whose tree contains id is returned; if none does, the test fails.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			if (v.findViewById(id) != null) {
				return v;
			}
		}
		throw new AssertionError("no bar");
	}

	/** A view of MainActivity: its bar, its tabs or the screen it shows. */
	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected AdapterView<?> grid(int id) {
		return view(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The screen MainActivity shows. */
	protected Fragment current() {
		// R.id.main_content is the container that holds the screen being shown.
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	protected String title() {
		return text(R.id.main_title);
	}

	protected void assertScreen(Class<?> screen, String title) {
		// The message names the actual fragment class when the check fails.
		assertTrue(current().getClass().getName(), screen.isInstance(current()));
		assertEquals(title, title());
	}

	/** A tap on a view of MainActivity, then a frame. */
	protected void click(int id) {
		view(id).performClick();
		frame();
	}

	/** A tap on the item at position (its row, where it is laid out). */
	protected static void click(AdapterView<?> list, int position) {
		// getChildAt takes an index among the rows that are laid out, so position is shifted by
		// the first visible position. For a ListView, positions include header rows.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** The activity the app started last, which must be of that class. */
	protected Intent started(Class<? extends Activity> kind) {
		// getNextStartedActivity takes the intent off the queue, so successive calls see
		// successive starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(kind.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void back() {
		activity.onBackPressed();
		idle();
	}

	/** Taps the view, then waits for the toast it gives. */
	protected static void clickForToast(View v, String text) throws Exception {
		// The reset stops a toast left over from an earlier step from satisfying the wait.
		ShadowToast.reset();
		v.performClick();
		frame();
		toast(text);
	}

	protected void clickForToast(int id, String text) throws Exception {
		clickForToast(view(id), text);
	}

	/** The items a list or grid shows, without a list's header and footer rows; 0 while it has none. */
	protected static int count(AdapterView<?> list) {
		// A null adapter means the view has not received data yet.
		if (list == null || list.getAdapter() == null) {
			return 0;
		}
		int n = list.getAdapter().getCount();
		if (list instanceof ListView) {
			// A ListView with headers or footers reports them in its adapter's count. For example,
			// 9 items with one header and one footer report 11, and 11 − 2 gives 9.
			n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
		}
		return n;
	}

	protected static int count(PullToRefreshAdapterViewBase<?> view) {
		return count(view.getRefreshableView());
	}

	/** A user's pull-up at the end of a list or scroll view: a drag upwards past its end, then release. */
	protected static void pullUp(PullToRefreshBase<?> view) {
		View inner = view.getRefreshableView();
		frame();
		if (inner instanceof AbsListView) {
			AbsListView list = (AbsListView) inner;
			// Selecting the last item row, before any footer, scrolls the list to its end, which
			// is where a pull-up starts.
			list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
		} else {
			inner.scrollTo(0, Integer.MAX_VALUE); // a ScrollView stops at the end of its content
		}
		frame();
		// The touch starts 5 px above the bottom edge, and y decreases as dy grows, so the finger
		// moves up.
		float x = view.getWidth() / 2f, y = view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		// This sends 62 events sharing down time t: DOWN at dy 0, MOVE for 10 to 600, and UP at
		// 610, a drag of 610 px in all.
		for (int dy = 0; dy <= 610; dy += 10) {
			int action = dy == 0 ? MotionEvent.ACTION_DOWN : dy > 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y - dy, 0));
		}
	}

	/** Opens the i-th hot work of the home page. */
	protected void open(int i) throws Exception {
		final GridView hot = view(R.id.home_hot_gridview);
		// The hot grid holds 9 works once loaded. The work's name is read before the tap so the
		// wait can match the detail title.
		waitFor(() -> count(hot) == 9);
		final String name = ((ResourceVO) hot.getAdapter().getItem(i)).getResourceName();
		click(hot, i);
		waitFor(() -> name.equals(text(R.id.detail_title)));
	}

	/** The URL the screen's web view loaded last. */
	protected String loadedUrl() {
		return shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
	}

	/** How many lines of the server's log hold part. */
	protected int requests(String part) {
		int n = 0;
		// Each server log line is counted once, however often part occurs in it.
		for (String line : server.log()) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	/** A pull that cannot reach the server ends its spinner, and the next pull asks for the same page. */
	protected void failedPullIsAskedAgain(PullToRefreshBase<?> pull, String next) throws Exception {
		// With the server stopped, the pull's request fails and the app shows its
		// connection-failure toast.
		server.stop();
		ShadowToast.reset();
		pullUp(pull);
		toast("网络连接失败，请检查网络");
		assertFalse(pull.isRefreshing());
		restartServer();
		pullUp(pull);
		// next is a fragment of the request that the repeated pull must make, such as a cpage
		// value.
		waitFor(() -> logged(next));
	}

	protected boolean logged(String part) {
		return requests(part) > 0;
	}
}
