/*
 * Robolectric tests of the "more" tab, each starting from the main screen or from StartActivity
 * and driving the real views by clicks, then checking toasts, dialogs, started services and
 * activities, broadcasts and notifications. Robolectric only records a startService or
 * startActivity, so the update test picks up the recorded DownloadService intent and runs the
 * service itself. The same applies to SelfStartService. Between steps the tests change the test
 * server's data, or stop and restart the server, to steer an update check to "current", "offline"
 * or "failing".
 */
package com.zalbera.meiyuguan;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.utils.DownloadService;
import com.obretec.utils.entity.DownloadTask;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.StartActivity;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.fragment.AboutFragment;
import com.zalbera.meiyuguan.fragment.SettingsFragment;
import com.zalbera.meiyuguan.service.SelfStartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more" tab: settings, about, the update check and its download, and the self-start service (issue 13). */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingsClearCacheAndSearchHistory() throws Exception {
		startMain();
		// Checked after clearing: File.list() gives null when the folder is missing, so the length
		// check needs the folder to still exist, only empty.
		final File cache = new File(Constants.CACHE_PATH);
		// a search leaves its key in the history
		search("山");
		// One search is expected to give exactly one history entry. The results page is still
		// open, so history() finds its grid.
		assertEquals(1, history().getCount());

		view(R.id.tab_more).performClick();
		view(R.id.settings).performClick();
		assertScreen(SettingsFragment.class, "设置");
		view(R.id.clearCache).performClick();
		assertEquals("清空缓存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);
		view(R.id.clearSearchHistory).performClick();
		assertEquals("清空搜索历史记录成功", ShadowToast.getTextOfLatestToast());

		// An empty key only reopens the search page, so the history grid is in view again and can
		// be checked for zero entries.
		search("");
		assertEquals(0, history().getCount());
		// the pictures of the home page are fetched again: none is left in the image cache
		final int before = requests("_mobile_thumb.jpg");
		view(R.id.tab_home).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests("_mobile_thumb.jpg") > before;
			}
		});
	}

	@Test
	public void aboutShowsWhatTheAppIs() throws Exception {
		startMain();
		view(R.id.tab_more).performClick();
		view(R.id.about).performClick();
		assertScreen(AboutFragment.class, "关于我们");
		assertEquals(activity.getString(R.string.about), text(R.id.desc));
	}

	@Test
	public void updateDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		startMain();
		view(R.id.tab_more).performClick();
		view(R.id.update).performClick();
		// dialog() waits for the update dialog because it appears only after the version check
		// answers.
		final Dialog dialog = dialog();
		assertEquals("更新提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("修复若干问题，优化作品浏览。\r\n是否现在更新？",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Confirming starts the download. The toast is expected straight after the click.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("正在后台下载...", ShadowToast.getTextOfLatestToast());

		// the host runs the service the app started: it downloads the APK and opens the installer
		final Application app = RuntimeEnvironment.getApplication();
		// The service start is only recorded and may come after the click returns, so it is polled
		// for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// Runs the recorded intent in a real service instance, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download is expected under external storage at Download/meiyuguan_android.apk, and
		// the installer is opened on that file.
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/meiyuguan_android.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(logged("GET /download/meiyuguan_android_2.apk -> 200"));
		// An APK is a zip file. Its first entry and a versionCode of 2 show that the file written
		// is the version-2 download, not an older one.
		ZipInputStream zip = new ZipInputStream(new FileInputStream(apk));
		assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
		assertTrue(new Scanner(zip, "UTF-8").nextLine().contains("android:versionCode=\"2\""));
		zip.close();

		// the service broadcast its progress: this small APK came in one piece, at 100 %
		Intent done = null;
		// Keeps the last broadcast with the service's action, which is the final progress report.
		// If there is none, done stays null and the next line throws.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (DownloadService.BROADCAST.equals(sent.getAction())) {
				done = sent;
			}
		}
		assertEquals(100, done.getIntExtra(DownloadService.PERCENT, 0));
		assertEquals(apk.length(), done.getLongExtra(DownloadService.DOWNLOAD_SIZE, 0));
		// DownloadReceiver shows progress on the way as a notification and takes it away at 100 %
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 40 % is 400 of 1000 bytes (see progress()). idle() runs the main looper so the receiver
		// handles the broadcast before the notification is read.
		app.sendOrderedBroadcast(progress(app, 40), null);
		idle();
		// Integer.MAX_VALUE is the DOWNLOAD_ID that progress() sends, and it serves as the
		// notification id.
		Notification n = shadowOf(nm).getNotification(Integer.MAX_VALUE);
		// Inflates the notification's RemoteViews so the shown text can be read.
		View shown = n.contentView.apply(app, null);
		assertEquals("40%", ((TextView) shown.findViewById(R.id.text)).getText().toString());
		app.sendOrderedBroadcast(progress(app, 100), null);
		idle();
		assertNull(shadowOf(nm).getNotification(Integer.MAX_VALUE));

		// a download the server refuses is dropped and the service stops; one that cannot be written (its folder
		// is a file) is dropped too, and the download queued behind it runs
		DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
		// A null folder is passed. The server has no none.apk, and exactly one request for it is
		// expected before the service stops itself.
		downloads.onStartCommand(download("download/none.apk", null), 0, 2);
		waitFor(() -> shadowOf(downloads).isStoppedBySelf());
		assertEquals(1, requests("none.apk"));
		// The folder given is the APK file written above, so it cannot be used as a folder. The
		// server is still asked, and that makes the second request for that path.
		downloads.onStartCommand(download("download/meiyuguan_android_2.apk", "Download/meiyuguan_android.apk"), 0, 3);
		waitFor(() -> requests("meiyuguan_android_2.apk") == 2);
		// The expected path shows that the file name already used in Download makes this download
		// save as meiyuguan_android_1.apk.
		downloads.onStartCommand(download("download/meiyuguan_android_2.apk", null), 0, 4);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("Download/meiyuguan_android_1.apk"));
	}

	/**
	 * Builds the intent whose "download" extra carries the DownloadTask. The id Integer.MAX_VALUE
	 * matches the one progress() sends.
	 */
	private static Intent download(String path, String folder) {
		return new Intent().putExtra("download", new DownloadTask(Integer.MAX_VALUE, "meiyuguan_android.apk",
				Constants.SERVICE_URL + path, folder, "", 2, 1000));
	}

	@Test
	public void updateCheckWhenCurrentOrOffline() throws Exception {
		// With the server reporting version number 1, the check is expected to say the app is
		// current.
		server.data().getJSONObject("version").put("num", 1);
		startMain();
		view(R.id.tab_more).performClick();
		view(R.id.update).performClick();
		toast("已经是最新版本");
		// while a check runs, a second tap only asks to wait
		server.stop();
		view(R.id.update).performClick();
		view(R.id.update).performClick();
		assertEquals("请稍后", ShadowToast.getTextOfLatestToast());
		toast("联网失败");
		// a check the server fails says so, and the next one runs
		restartServer();
		// A string where the version object was makes the server answer 500, which the log
		// assertion below checks.
		server.data().put("version", "broken");
		// Clears the earlier "联网失败" toast so that only the new check can satisfy the next wait.
		ShadowToast.reset();
		view(R.id.update).performClick();
		toast("联网失败");
		assertTrue(logged("latestVersion.do") && logged(" -> 500"));
	}

	@Test
	public void selfStartServiceReopensStartWhenItIsNotAtTheBottom() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The SelfStartService start that StartActivity recorded is reused below to run the
		// service twice.
		Intent service = shadowOf(start).getNextStartedService();
		// MainActivity is built from the intent StartActivity recorded, and kept in the base
		// class's controller field.
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

		// StartActivity at the bottom of the task: nothing to do
		shadowOf(am).setTasks(Arrays.asList(task(StartActivity.class)));
		Robolectric.buildService(SelfStartService.class, service).create().startCommand(0, 1);
		assertNull(shadowOf(app).getNextStartedActivity());

		// the task now starts at MainActivity: StartActivity is opened again, in a new task
		shadowOf(am).setTasks(Arrays.asList(task(MainActivity.class)));
		// Each run uses a fresh service instance, here with start id 2.
		Robolectric.buildService(SelfStartService.class, service).create().startCommand(0, 2);
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Only the base activity varies. The top is always MainActivity, so the service's choice can
	 * only follow the base.
	 */
	private static ActivityManager.RunningTaskInfo task(Class<?> base) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.baseActivity = new ComponentName("com.zalbera.meiyuguan", base.getName());
		info.topActivity = new ComponentName("com.zalbera.meiyuguan", MainActivity.class.getName());
		return info;
	}

	/** The broadcast DownloadService sends at that percent of the APK. */
	private static Intent progress(Context app, int percent) {
		// FILE_SIZE is fixed at 1000 and DOWNLOAD_SIZE is 10 × percent, so the sizes agree with
		// the percent: 40 gives 400 of 1000.
		return new Intent(DownloadService.BROADCAST).putExtra(DownloadService.PACKAGE_NAME, app.getPackageName())
				.putExtra(DownloadService.DOWNLOAD_ID, Integer.MAX_VALUE).putExtra(DownloadService.FILE_SIZE, 1000L)
				.putExtra(DownloadService.DOWNLOAD_SIZE, 10L * percent).putExtra(DownloadService.PERCENT, percent);
	}

	/** Opens the search page and searches for key (an empty key only opens it), then empties the box. */
	private void search(String key) throws Exception {
		view(R.id.main_search).performClick();
		EditText box = view(R.id.search_etv);
		// An empty key skips the search, so the page only opens.
		if (!key.isEmpty()) {
			box.setText(key);
			// Acts as the keyboard's search key.
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			final ListView results = ((PullToRefreshListView) view(R.id.search_result_lv)).getRefreshableView();
			// The results load from the server in the background, so the test waits for at least
			// one row.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return count(results) > 0;
				}
			});
			box.setText("");
		}
	}

	/**
	 * The grid is found only while the search page is open.
	 */
	private GridView history() {
		return view(R.id.historyGridView);
	}

	private Dialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The isShowing check keeps an earlier, dismissed dialog from ending the wait.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
