/*
 * Robolectric tests of the venue tab. Each test opens a venue from the grid of eight, then a
 * catalog, a feed from the venue's popup menu, the timeline or the knowledge library. Each checks
 * the number of works the test server returns, paging by pull-up, and the screen a tapped work
 * opens. Grids fill from the server in the background, so each count is awaited with waitFor
 * rather than read once. The helpers at the end find a venue, catalog or menu item by its shown
 * text and click it.
 */
package com.zalbera.meiyuguan;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.ResourceBrowseFragment;
import com.zalbera.meiyuguan.fragment.StadiumCatalogFragment;
import com.zalbera.meiyuguan.fragment.StadiumImageResourceListFragment;
import com.zalbera.meiyuguan.fragment.StadiumLibraryFragment;
import com.zalbera.meiyuguan.fragment.StadiumNavigationFragment;
import com.zalbera.meiyuguan.fragment.StadiumVideoResourceListFragment;
import com.zalbera.meiyuguan.fragment.TimelineFragment;
import com.zalbera.meiyuguan.fragment.TimelineSubFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StadiumTest extends AppTestBase {

	@Test
	public void browseVenuesAndCatalogs() throws Exception {
		openVenue("绘画馆");
		// The painting venue is expected to list four catalogs.
		assertEquals(4, count(grid(R.id.gridview)));
		openCatalog("花鸟画", StadiumImageResourceListFragment.class);
		assertEquals("花鸟画", text(R.id.timeline_title));
		// The first page holds 9 works. One pull-up brings 12, and a second pull finds nothing
		// more: a toast, still 12, and the refresh indicator stopped.
		PullToRefreshGridView works = works(R.id.refreshGridview, 9);
		pullUp(works);
		waitFor(() -> count(works) == 12);
		pullUp(works);
		waitFor(() -> ShadowToast.showedToast("没有相关作品"));
		assertEquals(12, count(works));
		assertFalse(works.isRefreshing());
		// Read before the click so the detail screen's title can be compared with it.
		ResourceVO work = (ResourceVO) works.getRefreshableView().getItemAtPosition(10);
		click(works.getRefreshableView(), 10);
		assertScreen(ImageResourceDetailFragment.class, work.getResourceName());

		// each page has its replies before it is left: a late one would reach the next page's handler
		PullToRefreshGridView related = view(R.id.related_topic_gridview);
		waitFor(() -> work.getResourceName().equals(text(R.id.detail_title)) && count(related) > 0);
		// After going back, the catalog list shows only its first page of 9 again, not the 12
		// loaded before.
		back();
		works(R.id.refreshGridview, 9);
		back();
		waitFor(() -> count(grid(R.id.gridview)) == 4);
		back();
		assertScreen(StadiumNavigationFragment.class, "场馆");
		openVenue("少儿美术馆");
		assertEquals(3, count(grid(R.id.gridview)));
		openCatalog("儿童画", StadiumVideoResourceListFragment.class);
		assertEquals("儿童画", text(R.id.title));
		PullToRefreshGridView videos = works(R.id.video_gridview, 3);
		ResourceVO video = (ResourceVO) videos.getRefreshableView().getItemAtPosition(1);
		click(videos.getRefreshableView(), 1);
		assertEquals(video.getResourceId(), started(VideoPlayerActivity.class).getIntExtra("id", -1));
		// The query text tells the helper which request of the video grid's second page to look
		// for.
		failedPullIsAskedAgain(videos, "cpage=2&pageSize=8");
	}

	@Test
	public void browseVenueByFeed() throws Exception {
		openVenue("绘画馆");
		String[] feeds = { "随机浏览", "最新资源", "热门资源" };
		String[] paths = { "getRandomResourceList", "getNewestResourceList", "getHotResourceList" };
		for (int i = 0; i < feeds.length; i++) {
			// Every pass after the first goes back to the venue screen, where the popup menu is.
			if (i > 0) {
				back();
			}
			menu(feeds[i]);
			assertScreen(ResourceBrowseFragment.class, feeds[i]);
			assertEquals(feeds[i], text(R.id.title));
			PullToRefreshGridView grid = works(R.id.refreshGridview, 9);
			// each feed starts at its first page, also after the one before was changed
			assertTrue(logged(paths[i] + ".do?cpage=1&pageSize=9&catalogId=1 "));
			Set<Integer> batch = ids(grid.getRefreshableView());
			// Exchanging must bring 9 works none of which were in the batch before: the
			// intersection left by retainAll has to be empty.
			view(R.id.exchangeBtn).performClick();
			waitFor(() -> count(grid) == 9);
			Set<Integer> next = ids(grid.getRefreshableView());
			next.retainAll(batch);
			assertTrue(next.isEmpty());
		}
		// After the loop this is the last feed's grid, the hot resources.
		AdapterView<?> works = ((PullToRefreshGridView) view(R.id.refreshGridview)).getRefreshableView();
		ResourceVO work = (ResourceVO) works.getItemAtPosition(4);
		click(works, 4);
		assertScreen(ImageResourceDetailFragment.class, work.getResourceName());
	}

	@Test
	public void browseVenueByPeriod() throws Exception {
		openVenue("绘画馆");
		menu("时间轴");
		assertScreen(TimelineFragment.class, "时间轴");
		ViewPager pager = view(R.id.timeline_pager);
		// The inland page has six period grids holding 1, 2, 3, 3, 3 and 3 works.
		waitFor(() -> periods(pager, false).equals("1,2,3,3,3,3"));
		// The foreign button switches the pager to its second page, whose three grids hold 1, 2
		// and 3 works.
		view(R.id.foreignBtn).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> periods(pager, true).equals("1,2,3"));

		// The third foreign period opens a list titled "近现代" with 5 works.
		view(R.id.more3_foreign_btn).performClick();
		assertScreen(TimelineSubFragment.class, "近现代");
		assertEquals("近现代", text(R.id.timeline_title));
		works(R.id.refreshGridview, 5);

		back();
		// Going back recreates the timeline, so the pager is looked up again. It is expected to
		// still show the foreign page.
		ViewPager again = view(R.id.timeline_pager);
		waitFor(() -> periods(again, true).equals("1,2,3"));
		view(R.id.inlandBtn).performClick();
		waitFor(() -> periods(again, false).equals("1,2,3,3,3,3"));
		// The sixth inland period shares the title "近现代" but gives 9 works, then 16 after one
		// pull-up. The next page is cpage=3.
		view(R.id.more6_btn).performClick();
		assertScreen(TimelineSubFragment.class, "近现代");
		PullToRefreshGridView inland = works(R.id.refreshGridview, 9);
		pullUp(inland);
		waitFor(() -> count(inland) == 16);
		failedPullIsAskedAgain(inland, "cpage=3&");
	}

	@Test
	public void readArtKnowledgeLibrary() throws Exception {
		openVenue("美术知识馆");
		// This venue hides the bar that opens the feed menu.
		assertEquals(View.GONE, view(R.id.pop_bar).getVisibility());
		assertEquals(4, count(grid(R.id.gridview)));
		openCatalog("美术知识库", StadiumLibraryFragment.class);
		// The indicator's first child holds one view per tab, so four children means four tabs.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.pageindicator)).getChildAt(0);
		waitFor(() -> tabs.getChildCount() == 4);
		assertEquals("书法", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = view(R.id.list_pager);
		// The first library page. Its description changes when another tag is tapped.
		View page = pager.getChildAt(0);
		AdapterView<?> tags = page.findViewById(R.id.lib_tags);
		assertEquals(4, count(tags));
		assertTrue(((TextView) page.findViewById(R.id.desc)).getText().toString().contains("中国画是用毛笔"));
		click(tags, 1);
		assertTrue(((TextView) page.findViewById(R.id.desc)).getText().toString().contains("写意画用笔简练"));
		// Tapping the second tab moves the pager to it. That page holds 5 tags.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(5, count((AdapterView<?>) pager.getChildAt(1).findViewById(R.id.lib_tags)));
	}

	private void openVenue(String name) throws Exception {
		// Starts the main screen only once, so a second call in the same test reuses it through
		// the tab.
		if (activity == null) {
			startMain();
		}
		view(R.id.tab_stadium).performClick();
		AdapterView<?> venues = grid(R.id.gridview);
		assertEquals(8, count(venues));
		// The venue items are compared as strings. If no name matches, nothing is clicked and the
		// assertScreen below fails.
		for (int i = 0; i < venues.getCount(); i++) {
			if (name.equals(venues.getItemAtPosition(i))) {
				click(venues, i);
			}
		}
		assertScreen(StadiumCatalogFragment.class, name);
		// The catalogs load in the background. The screen is ready when the grid has any.
		waitFor(() -> count(grid(R.id.gridview)) > 0);
	}

	/** Taps the venue's catalog of that name, which opens the screen titled with it */
	private void openCatalog(String name, Class<?> screen) {
		// The catalog items are CatalogVO and are matched by catalog name. If none matches, the
		// assertScreen fails.
		AdapterView<?> catalogs = grid(R.id.gridview);
		for (int i = 0; i < catalogs.getCount(); i++) {
			if (name.equals(((CatalogVO) catalogs.getItemAtPosition(i)).getCatalogName())) {
				click(catalogs, i);
			}
		}
		assertScreen(screen, name);
	}

	private void menu(String item) {
		view(R.id.pop_bar).performClick();
		// The menu is the latest popup window. Each of its children is a TextView holding one
		// item.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		// Reached only when no item carries that text.
		throw new AssertionError("no menu item " + item);
	}

	/** Counts of the period grids of the inland or foreign timeline page, e.g. "1,2,3" */
	private String periods(ViewPager pager, boolean foreign) {
		int[] ids = { R.id.time1_gridview, R.id.time2_gridview, R.id.time3_gridview, R.id.time4_gridview,
				R.id.time5_gridview, R.id.time6_gridview };
		for (int p = 0; p < pager.getChildCount(); p++) {
			View page = pager.getChildAt(p);
			// The inland and foreign pages are told apart by which "more" button they contain.
			if (page.findViewById(foreign ? R.id.more1_foreign_btn : R.id.more1_btn) != null) {
				// A foreign page has three period grids and an inland page six.
				int[] counts = new int[foreign ? 3 : 6];
				for (int i = 0; i < counts.length; i++) {
					counts[i] = count((AdapterView<?>) page.findViewById(ids[i]));
				}
				return join(counts);
			}
		}
		// Until the pager has created that page, an empty result keeps waitFor polling.
		return "";
	}

	private static String join(int[] values) {
		StringBuilder s = new StringBuilder();
		for (int v : values) {
			// A comma goes only between values, so {1, 2, 3} gives "1,2,3".
			s.append(s.length() > 0 ? "," : "").append(v);
		}
		return s.toString();
	}

	/** The pull-to-refresh grid of works once it shows n of them */
	private PullToRefreshGridView works(int id, int n) throws Exception {
		PullToRefreshGridView works = view(id);
		waitFor(() -> count(works) == n);
		return works;
	}

	/**
	 * Resource ids of the shown works. A set makes the overlap check a plain retainAll.
	 */
	private Set<Integer> ids(AdapterView<?> grid) {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < grid.getCount(); i++) {
			ids.add(((ResourceVO) grid.getItemAtPosition(i)).getResourceId());
		}
		return ids;
	}
}
