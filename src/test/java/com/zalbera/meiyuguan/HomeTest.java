/*
 * Robolectric tests of the home page: its artist and hot-work grids, the banner pager that
 * advances by itself, the video and audio series pager, and how the page copes when the test
 * server is stopped. waitForHome() polls until all of these hold data. series() and banner() find
 * views inside pagers by their content rather than their index. twoAudioWorks() trims the server's
 * data before the app starts, so the audio series has fewer works than its grid's three cells and
 * a doubled list would show in the count.
 */
package com.zalbera.meiyuguan;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.fragment.ArtistDetailFragment;
import com.zalbera.meiyuguan.fragment.HomePageFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.StadiumNavigationFragment;
import com.zalbera.meiyuguan.fragment.TinyAudioFragment;
import com.zalbera.meiyuguan.fragment.TinyVideoFragment;
import com.zalbera.meiyuguan.fragment.VRGalleryFragment;
import com.zalbera.meiyuguan.fragment.WebViewFragment;
import com.zalbera.meiyuguan.view.ViewIndex;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

	@Test
	public void browseHomePage() throws Exception {
		twoAudioWorks();
		startMain();
		waitForHome();
		assertEquals(6, count(grid(R.id.home_artist_gridview)));
		assertEquals(9, count(grid(R.id.home_hot_gridview)));

		ViewPager banners = view(R.id.competitive_pager);
		// There are three banners, and every 5000 ms the pager moves on one page, going back from
		// page 2 to page 0.
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(0, banners.getCurrentItem());
		later(5000);
		assertEquals(1, banners.getCurrentItem());
		later(5000);
		assertEquals(2, banners.getCurrentItem());
		later(5000);
		assertEquals(0, banners.getCurrentItem());

		// The item is read before the click, so the detail screen's name can be compared with it.
		AuthorVO artist = (AuthorVO) grid(R.id.home_artist_gridview).getItemAtPosition(1);
		click(grid(R.id.home_artist_gridview), 1);
		assertScreen(ArtistDetailFragment.class, "艺术家");
		assertEquals(artist.getAuthorName(), text(R.id.artist_name_text));
		back();

		ResourceVO work = (ResourceVO) grid(R.id.home_hot_gridview).getItemAtPosition(2);
		click(grid(R.id.home_hot_gridview), 2);
		assertScreen(ImageResourceDetailFragment.class, work.getResourceName());
		back();

		assertEquals(3, count(series("video")));
		// The audio series shows 2 works, the number left by twoAudioWorks().
		assertEquals(2, count(series("audio")));
		ResourceVO video = (ResourceVO) series("video").getItemAtPosition(1);
		click(series("video"), 1);
		assertEquals(video.getResourceId(), started(VideoPlayerActivity.class).getIntExtra("id", -1));
		// classroomBtn switches the series pager to audio. moreTinyVideo opens the topic screen of
		// whichever series was chosen last, so it opens 声画经典 here and 美育讲堂 after videoBtn.
		view(R.id.classroomBtn).performClick();
		ResourceVO audio = (ResourceVO) series("audio").getItemAtPosition(1);
		click(series("audio"), 1);
		assertEquals(audio.getResourceId(), started(AudioPlayerActivity.class).getIntExtra("id", -1));
		view(R.id.moreTinyVideo).performClick();
		assertScreen(TinyAudioFragment.class, "声画经典");
		back();
		view(R.id.videoBtn).performClick();
		view(R.id.moreTinyVideo).performClick();
		assertScreen(TinyVideoFragment.class, "美育讲堂");
	}

	@Test
	public void bannersOpenWorkWebPageAndVr() throws Exception {
		startMain();
		waitForHome();
		banner("千里江山图");
		assertScreen(ImageResourceDetailFragment.class, "千里江山图");
		waitFor(() -> "千里江山图".equals(text(R.id.detail_title)));
		back();
		banner("宋画特展");
		assertScreen(WebViewFragment.class, "宋画特展");
		// The web banner must open a plain web page, not the VR screen.
		assertFalse(current() instanceof VRGalleryFragment);
		assertEquals("http://museum.example/center/promotion.do?id=2", loadedUrl());
		back();
		banner("VR 展厅");
		assertScreen(VRGalleryFragment.class, "VR 展厅");
		assertEquals("http://museum.example/center/vr.do?id=3", loadedUrl());
	}

	@Test
	public void offlineHomeRebuildsFromLastGoodLoad() throws Exception {
		twoAudioWorks();
		startMain();
		waitForHome();
		String artist = ((AuthorVO) grid(R.id.home_artist_gridview).getItemAtPosition(0)).getAuthorName();
		// The activity is torn down, the cached views are cleared and the server is stopped. The
		// reopened activity can then only rebuild the page from what the app kept from the last
		// good load.
		controller.pause().stop().destroy();
		ViewIndex.clearCacheViews();
		server.stop();

		openMain();
		// The failed request shows http_fail, yet the page comes back with the same first artist
		// and the same counts as before.
		waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.http_fail)));
		assertScreen(HomePageFragment.class, "美育馆");
		waitFor(() -> count(grid(R.id.home_artist_gridview)) == 6);
		assertEquals(artist, ((AuthorVO) grid(R.id.home_artist_gridview).getItemAtPosition(0)).getAuthorName());
		assertEquals(9, count(grid(R.id.home_hot_gridview)));
		assertEquals(3, ((ViewPager) view(R.id.competitive_pager)).getAdapter().getCount());
		// every failed request rebuilds the page; the series are not doubled
		waitFor(() -> ShadowToast.shownToastCount() >= 6 && series("audio") != null);
		assertEquals(2, count(series("audio")));
	}

	/** 声画经典 with two works, fewer than its grid's three cells, so a doubled list would show. */
	private void twoAudioWorks() {
		// Only audio entries advance kept, because && stops at a non-audio entry. The first two
		// audio works test 0 and 1 against 2 and stay; the third tests 2 >= 2 and is removed, and
		// so is every later one.
		int kept = 0;
		for (Iterator<Object> it = server.data().getJSONArray("resources").iterator(); it.hasNext();) {
			if ("audio".equals(((JSONObject) it.next()).getString("resourceType")) && kept++ >= 2) {
				it.remove();
			}
		}
	}

	@Test
	public void offlineWithoutCacheSwitchesToVenuesOnce() throws Exception {
		// The server is stopped before the first start, so there is no cached page. The app moves
		// to the venues tab with the http_fail toast.
		server.stop();
		openMain();
		waitFor(() -> current() instanceof StadiumNavigationFragment);
		assertScreen(StadiumNavigationFragment.class, "场馆");
		assertTrue(((RadioButton) view(R.id.tab_stadium)).isChecked());
		assertEquals(activity.getString(R.string.http_fail), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Going back to home only shows the toast again and stays on home; the app does not move
		// to venues a second time.
		view(R.id.tab_home).performClick();
		waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.http_fail)));
		assertScreen(HomePageFragment.class, "美育馆");
	}

	private void waitForHome() throws Exception {
		// The page counts as ready only when both grids have items, the banner adapter is set and
		// both series grids are filled.
		waitFor(() -> count(grid(R.id.home_artist_gridview)) > 0 && count(grid(R.id.home_hot_gridview)) > 0
				&& ((ViewPager) view(R.id.competitive_pager)).getAdapter() != null
				&& series("video") != null && series("audio") != null);
	}

	/** The grid of the 美育讲堂 (video) or 声画经典 (audio) page of the series pager, once filled */
	private AdapterView<?> series(String type) {
		// The pager's children are scanned, and the first grid whose first work has the given type
		// is returned. The result is null while neither grid is filled.
		ViewGroup pager = view(R.id.tiny_video_page);
		for (int i = 0; i < pager.getChildCount(); i++) {
			AdapterView<?> grid = pager.getChildAt(i).findViewById(R.id.home_tinyvideo_gridview);
			if (count(grid) > 0 && type.equals(((ResourceVO) grid.getItemAtPosition(0)).getResourceType())) {
				return grid;
			}
		}
		return null;
	}

	private void banner(String name) {
		ViewPager pager = view(R.id.competitive_pager);
		// Each page is selected in turn, and idle() lets the pager lay out its children. A child
		// whose name text matches is clicked. If no page has that name, the test fails.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View view = pager.getChildAt(i);
				if (name.equals(((TextView) view.findViewById(R.id.name)).getText().toString())) {
					view.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no banner " + name);
	}
}
