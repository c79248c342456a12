/*
 * Runs the app once for a look at its first screen rather than to assert anything. It starts a
 * MuseumServer, points the app at its port, and starts StartActivity. It then builds MainActivity
 * from the intent StartActivity recorded, waits until loading settles, and draws the window into
 * an ARGB bitmap saved as PNG.
 */
package com.zalbera.meiyuguan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.MuseumServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the stand-in server, then StartActivity under Robolectric, followed to
 * MainActivity; the screen is saved to target/screen.png. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MuseumServer server = new MuseumServer();
		server.start();
		// AppTestBase's static setup is reused so the app talks to this server's port.
		AppTestBase.pointAt(server.getPort());
		AppTestBase.host();

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent main = shadowOf(start).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// 首页的请求和缩略图陆续返回：等到服务器日志半秒内不再增加
		int seen;
		// Each round idles the main looper 25 times with 20 ms sleeps. The loop ends once at least
		// one request was logged and a whole round added none.
		do {
			seen = server.log().size();
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} while (seen == 0 || server.log().size() != seen);

		// The decor view must have been laid out: a zero width or height would make createBitmap
		// throw.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + png.getAbsolutePath());
		server.stop();
	}
}
