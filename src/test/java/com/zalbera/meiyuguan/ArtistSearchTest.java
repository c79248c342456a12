package com.zalbera.meiyuguan;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.bean.PromotionVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.bean.SearchKey;
import com.zalbera.meiyuguan.fragment.ArtistDetailFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.PromotionDetailListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the artist directory and an artist, the exhibitions, and search. On a phone's screen. */
@Config(qualifiers = "w360dp-h740dp")
public class ArtistSearchTest extends AppTestBase {

	private static final String ARTISTS = "齐白石花鸟画展";
	private static final String PEOPLE = "城市光影摄影展";

	@Test
	public void artistDirectoryPagesAndFilters() throws Exception {
		final PullToRefreshGridView grid = twoPagesOfArtists();

		// OK without touching a filter shows every artist again from page 1
		filter(R.id.ok_btn);
		waitFor(() -> items(grid) == 9 && "王希孟".equals(author(grid, 0)));

		filter(R.id.inland_cb, R.id.epoch_jinxiandai0_cb, R.id.ok_btn);
		waitFor(() -> items(grid) == 6 && "齐白石".equals(author(grid, 0)));

		filter(R.id.foreign_cb, R.id.lmn_cb, R.id.ok_btn);
		waitFor(() -> items(grid) == 5 && "米开朗基罗".equals(author(grid, 0)));
		assertTrue(server.log().contains("GET /clientservice/getAuthorList.do?cpage=1&pageSize=9&isAbroad=1&inital=LN -> 200"));
	}

	@Test
	public void artistProfileShowsWorksPagedAndOpensOne() throws Exception {
		twoPagesOfArtists().getRefreshableView().performItemClick(null, 13, 13);

		assertTrue(current() instanceof ArtistDetailFragment);
		assertEquals("齐白石", text(R.id.artist_name_text));
		assertEquals("国籍: 中国", text(R.id.artist_country_text));
		final PullToRefreshGridView works = find(activity, R.id.related_topic_gridview);
		waitFor(() -> items(works) == 6);
		pullUp(works);
		waitFor(() -> items(works) == 10);

		works.getRefreshableView().performItemClick(null, 1, 1);
		assertTrue(current() instanceof ImageResourceDetailFragment);
		assertEquals("蛙声十里出山泉", text(R.id.main_title));
		waitFor(() -> "作者: 齐白石".equals(text(R.id.detail_artist_text)) && "蛙声十里出山泉".equals(text(R.id.detail_title)));
	}

	@Test
	public void exhibitionsListBothKindsAndOpenTheirWorks() throws Exception {
		startMain();
		click(R.id.tab_promotion);
		waitFor(() -> items(exhibitions(ARTISTS)) == 3);
		click(R.id.peopleBtn);
		assertEquals(1, ((ViewPager) find(activity, R.id.list_pager)).getCurrentItem());
		waitFor(() -> items(exhibitions(PEOPLE)) == 2);

		click(R.id.artistBtn);
		exhibitions(ARTISTS).performItemClick(null, 1, 0);
		assertTrue(current() instanceof PromotionDetailListFragment);
		assertEquals("齐白石花鸟画展", text(R.id.detail_title));
		final PullToRefreshGridView works = find(activity, R.id.promotion_gridview);
		waitFor(() -> items(works) == 6);

		works.getRefreshableView().performItemClick(null, 1, 1);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailImageActivity.class.getName(), shown.getComponent().getClassName());
		ResourceVO work = (ResourceVO) works.getRefreshableView().getAdapter().getItem(1);
		assertEquals(work.getResourceName(), ((ResourceVO) shown.getSerializableExtra("serializeArg")).getResourceName());

		// all six are shown: pulling up adds none, and the next exhibition starts from its first work
		pullUp(works);
		assertEquals(6, items(works));
		activity.onBackPressed();
		waitFor(() -> items(exhibitions(ARTISTS)) == 3);
		exhibitions(ARTISTS).performItemClick(null, 2, 1);
		assertEquals("宋画特展", text(R.id.detail_title));
		final PullToRefreshGridView second = find(activity, R.id.promotion_gridview);
		waitFor(() -> items(second) == 5);
	}

	@Test
	public void offlineArtistsAndExhibitionsComeFromTheCache() throws Exception {
		startHome();
		click(R.id.tab_artist);
		final PullToRefreshGridView grid = find(activity, R.id.refreshGridview);
		waitFor(() -> items(grid) == 9);
		click(R.id.tab_promotion);
		waitFor(() -> items(exhibitions(ARTISTS)) == 3);
		click(R.id.peopleBtn);
		waitFor(() -> items(exhibitions(PEOPLE)) == 2);

		server.stop();
		click(R.id.tab_more);
		click(R.id.tab_artist);
		final PullToRefreshGridView cached = find(activity, R.id.refreshGridview);
		waitFor(() -> items(cached) == 9);
		assertEquals(activity.getString(R.string.http_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("王希孟", author(cached, 0));

		click(R.id.tab_promotion);
		waitFor(() -> items(exhibitions(ARTISTS)) == 3 && items(exhibitions(PEOPLE)) == 2);
	}

	@Test
	public void searchShowsHotWordsPagesResultsAndOpensThem() throws Exception {
		startMain();
		click(R.id.main_search);
		final GridView hot = find(activity, R.id.hotGridView);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 6);

		final PullToRefreshListView results = find(activity, R.id.search_result_lv);
		search("千里江山图");
		waitFor(() -> items(results.getRefreshableView()) == 2);
		results.getRefreshableView().performItemClick(null, 2, 1);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(11011, player.getIntExtra("id", 0));
		controller.pause().stop();
		ActivityController<VideoPlayerActivity> video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
		waitFor(() -> server.log().contains("GET /clientservice/getResource.do?resourceId=11011 -> 200"));
		video.pause().stop().destroy();
		controller.restart().resume();

		search("齐白石");
		waitFor(() -> items(results.getRefreshableView()) == 9);
		pullUp(results);
		waitFor(() -> items(results.getRefreshableView()) == 10);
		results.getRefreshableView().performItemClick(null, 2, 1);
		assertTrue(current() instanceof ImageResourceDetailFragment);
		assertEquals("蛙声十里出山泉", text(R.id.main_title));
	}

	@Test
	public void searchHistoryCountsRepeatsAndRefusesAnEmptyWord() throws Exception {
		startMain();
		click(R.id.main_search);
		search("");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());

		final ListView results = ((PullToRefreshListView) find(activity, R.id.search_result_lv)).getRefreshableView();
		search("梵高");
		waitFor(() -> items(results) == 2);
		search(" 齐白石 ");
		waitFor(() -> items(results) == 9);
		search("齐白石");
		waitFor(() -> items(results) == 9);
		click(R.id.search_clear);
		GridView history = find(activity, R.id.historyGridView);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("齐白石", ((SearchKey) history.getAdapter().getItem(0)).getKey());
		assertEquals("梵高", ((SearchKey) history.getAdapter().getItem(1)).getKey());
		List<SearchKey> stored = DbUtils.create(activity).findAll(Selector.from(SearchKey.class).orderBy("date", true));
		assertEquals(2, stored.get(0).getCount());
		assertEquals(1, stored.get(1).getCount());

		history.performItemClick(null, 1, 1);
		assertEquals("梵高", ((EditText) find(activity, R.id.search_etv)).getText().toString());
		waitFor(() -> items(results) == 2);
	}

	/** MainActivity once the home page has its artists: their late reply would land in the artist grid. */
	private void startHome() throws Exception {
		startMain();
		final GridView homeArtists = find(activity, R.id.home_artist_gridview);
		waitFor(() -> homeArtists.getAdapter() != null && homeArtists.getAdapter().getCount() == 6);
	}

	/** The artist tab, pulled up once: 18 of the 28 artists. */
	private PullToRefreshGridView twoPagesOfArtists() throws Exception {
		startHome();
		click(R.id.tab_artist);
		final PullToRefreshGridView grid = find(activity, R.id.refreshGridview);
		waitFor(() -> items(grid) == 9);
		pullUp(grid);
		waitFor(() -> items(grid) == 18);
		return grid;
	}

	private void search(String word) {
		EditText box = find(activity, R.id.search_etv);
		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens the artist filter and taps the given buttons of the popup. */
	private void filter(int... ids) {
		click(R.id.pop_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		for (int id : ids) {
			pop.getContentView().findViewById(id).performClick();
		}
	}

	/** A user's pull-up at the end of a list: a drag upwards past the footer, then release. */
	private static void pullUp(PullToRefreshBase<? extends AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		frame();
		list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
		frame();
		float x = view.getWidth() / 2f, y = view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		for (int dy = 0; dy <= 610; dy += 10) {
			int action = dy == 0 ? MotionEvent.ACTION_DOWN : dy > 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y - dy, 0));
		}
	}

	/** The exhibition list of the pager that starts with this exhibition, or null while there is none. */
	private ListView exhibitions(String first) {
		ViewPager pager = find(activity, R.id.list_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.refreshListView)).getRefreshableView();
			if (items(list) > 0 && first.equals(((PromotionVO) list.getItemAtPosition(1)).getPromotionName())) {
				return list;
			}
		}
		return null;
	}

	private static int items(PullToRefreshGridView grid) {
		GridView g = grid.getRefreshableView();
		return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
	}

	private static int items(ListView list) {
		return list == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String author(PullToRefreshGridView grid, int i) {
		return ((AuthorVO) grid.getRefreshableView().getAdapter().getItem(i)).getAuthorName();
	}

	private void click(int id) {
		find(activity, id).performClick();
		frame();
	}

	/** Lets the screen draw a frame, so that lists and pagers lay out what they were given. */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private String text(int id) {
		return ((TextView) find(activity, id)).getText().toString();
	}

	private Object current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}
}
