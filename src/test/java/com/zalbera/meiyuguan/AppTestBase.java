package com.zalbera.meiyuguan;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.view.ViewIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import server.MuseumServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would: the stand-in server on a free loopback port, the JVM proxy setting pointed at it,
 * MainActivity started, and the main looper idled until replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MuseumServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new MuseumServer();
		server.start();
		pointAt(server.getPort());
		host();
	}

	/** What a device gives the app: mounted storage and media the player can open. */
	public static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	public static void pointAt(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopAll() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		AppConfig.removeUser(RuntimeEnvironment.getApplication());
		ViewIndex.clearCacheViews();
		server.stop();
	}

	protected MainActivity startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Idles the main looper until the condition holds, for up to 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}

	protected static <T extends View> T find(Activity a, int id) {
		return a.findViewById(id);
	}
}
