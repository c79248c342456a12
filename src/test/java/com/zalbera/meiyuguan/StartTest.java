/*
 * Checks the launch path and the bottom tabs. StartActivity records a start of SelfStartService
 * and of MainActivity. Robolectric performs neither, so the test builds MainActivity from that
 * intent itself. Each bottom tab is then expected to show its fragment and title.
 */
package com.zalbera.meiyuguan;

import android.content.Intent;

import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.StartActivity;
import com.zalbera.meiyuguan.fragment.ArtistFragment;
import com.zalbera.meiyuguan.fragment.HomePageFragment;
import com.zalbera.meiyuguan.fragment.MoreFragment;
import com.zalbera.meiyuguan.fragment.PromotionFragmentV2;
import com.zalbera.meiyuguan.fragment.StadiumNavigationFragment;
import com.zalbera.meiyuguan.service.SelfStartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void startActivityOpensMainWithHomeTab() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		// The service start is read first, then the activity start, each taken from the activity's
		// record of started intents.
		Intent service = shadow.getNextStartedService();
		assertEquals(SelfStartService.class.getName(), service.getComponent().getClassName());
		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// Set by hand into the base class fields, so that the helpers such as assertScreen work on
		// this activity.
		controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		activity = controller.get();
		assertScreen(HomePageFragment.class, "美育馆");
	}

	@Test
	public void eachTabOpensItsScreen() throws Exception {
		startMain();
		tab(R.id.tab_stadium, StadiumNavigationFragment.class, "场馆");
		tab(R.id.tab_artist, ArtistFragment.class, "艺术家");
		tab(R.id.tab_promotion, PromotionFragmentV2.class, "展览");
		tab(R.id.tab_more, MoreFragment.class, "更多");
		// Ending on the home tab checks that the first screen comes back after the others were
		// shown.
		tab(R.id.tab_home, HomePageFragment.class, "美育馆");
	}

	/**
	 * Clicks one tab and checks the fragment shown and the title.
	 */
	private void tab(int id, Class<?> screen, String title) {
		view(id).performClick();
		assertScreen(screen, title);
	}
}
