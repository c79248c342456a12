/*
 * Robolectric tests on a phone-sized screen covering the artist tab, the exhibition tab and
 * search, all against the local server. Each test starts MainActivity through the base class, taps
 * views and pulls lists, then waits on item counts, first names, toasts or server log lines. The
 * private helpers wrap the recurring steps: loading two pages of artists, typing a word and
 * sending the search action, tapping buttons in the filter popup, and finding the exhibition list
 * by its first item. Some tests change the server's data or stop it first, to show how the screens
 * react to odd lists and to failed requests.
 */
package com.zalbera.meiyuguan;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the artist directory and an artist, the exhibitions, and search. On a phone's screen. */
@Config(qualifiers = "w360dp-h740dp")
public class ArtistSearchTest extends AppTestBase {

	/**
	 * These are the first exhibitions of the two pager lists. exhibitions() uses them to tell the
	 * lists apart without relying on the pager's child order.
	 */
	private static final String ARTISTS = "齐白石花鸟画展";
	private static final String PEOPLE = "城市光影摄影展";

	@Test
	public void artistDirectoryPagesAndFilters() throws Exception {
		final PullToRefreshGridView grid = twoPagesOfArtists();

		// OK without touching a filter shows every artist again from page 1
		filter(R.id.ok_btn);
		// Nine items is one page, and the first artist being 王希孟 shows the list started over from
		// page 1.
		waitFor(() -> count(grid) == 9 && "王希孟".equals(author(grid, 0)));

		filter(R.id.inland_cb, R.id.epoch_jinxiandai0_cb, R.id.ok_btn);
		waitFor(() -> count(grid) == 6 && "齐白石".equals(author(grid, 0)));

		filter(R.id.foreign_cb, R.id.lmn_cb, R.id.ok_btn);
		waitFor(() -> count(grid) == 5 && "米开朗基罗".equals(author(grid, 0)));
		// The request carries the whole filter: page 1, page size 9, isAbroad=1 for the foreign
		// button, and the letter group as inital=LN.
		assertTrue(server.log().contains("GET /clientservice/getAuthorList.do?cpage=1&pageSize=9&isAbroad=1&inital=LN -> 200"));

		// no artist matches: the grid is told that its list emptied (a stale artist would crash on a tap), and the
		// next filter fills it again
		final int[] changes = { 0 };
		// The observer is registered only now, so it counts only the change caused by the empty
		// result.
		grid.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		ShadowToast.reset();
		filter(R.id.calligraphy_cb, R.id.ok_btn);
		toast("无数据");
		// Exactly one onChanged call means the adapter was told once that its list emptied.
		assertEquals(1, changes[0]);
		assertEquals(0, count(grid));
		// Resetting every group brings back a full first page.
		filter(R.id.country_all_cb, R.id.domain_all_cb, R.id.letter_all_cb, R.id.ok_btn);
		waitFor(() -> count(grid) == 9);
	}

	@Test
	public void artistProfileShowsWorksPagedAndOpensOne() throws Exception {
		// Position 13 lies on the second page, which holds positions 9 to 17.
		click(twoPagesOfArtists().getRefreshableView(), 13);

		assertTrue(current() instanceof ArtistDetailFragment);
		assertEquals("齐白石", text(R.id.artist_name_text));
		assertEquals("国籍: 中国", text(R.id.artist_country_text));
		final PullToRefreshGridView works = view(R.id.related_topic_gridview);
		waitFor(() -> count(works) == 6);
		pullUp(works);
		// The second page of works adds 4 to the first 6.
		waitFor(() -> count(works) == 10);
		// a pull past the last page ends
		ShadowToast.reset();
		pullUp(works);
		toast("无数据");
		assertFalse(works.isRefreshing());

		click(works.getRefreshableView(), 1);
		assertScreen(ImageResourceDetailFragment.class, "蛙声十里出山泉");
		waitFor(() -> "作者: 齐白石".equals(text(R.id.detail_artist_text)) && "蛙声十里出山泉".equals(text(R.id.detail_title)));
	}

	@Test
	public void exhibitionsListBothKindsAndOpenTheirWorks() throws Exception {
		// 宋画特展 also lists a work the server does not have, and 梵高与莫奈 lists none
		for (Object p : server.data().getJSONArray("promotions")) {
			if ("宋画特展".equals(((JSONObject) p).getString("promotionName"))) {
				((JSONObject) p).getJSONArray("resourceIdList").add(999999);
			} else if ("梵高与莫奈".equals(((JSONObject) p).getString("promotionName"))) {
				((JSONObject) p).getJSONArray("resourceIdList").clear();
			}
		}
		startMain();
		click(R.id.tab_promotion);
		waitFor(() -> count(exhibitions(ARTISTS)) == 3);
		click(R.id.peopleBtn);
		// The people button moves the pager to its second page.
		assertEquals(1, ((ViewPager) view(R.id.list_pager)).getCurrentItem());
		waitFor(() -> count(exhibitions(PEOPLE)) == 2);

		click(R.id.artistBtn);
		// Position 1 is the first exhibition, after the header row, so this opens ARTISTS.
		click(exhibitions(ARTISTS), 1);
		assertTrue(current() instanceof PromotionDetailListFragment);
		assertEquals("齐白石花鸟画展", text(R.id.detail_title));
		final PullToRefreshGridView works = view(R.id.promotion_gridview);
		waitFor(() -> count(works) == 6);

		click(works.getRefreshableView(), 1);
		Intent shown = started(DetailImageActivity.class);
		ResourceVO work = (ResourceVO) works.getRefreshableView().getAdapter().getItem(1);
		assertEquals(work.getResourceName(), ((ResourceVO) shown.getSerializableExtra("serializeArg")).getResourceName());

		// all six are shown: pulling up adds none, and the next exhibition starts from its first work
		pullUp(works);
		assertEquals(6, count(works));
		activity.onBackPressed();
		waitFor(() -> count(exhibitions(ARTISTS)) == 3);
		click(exhibitions(ARTISTS), 2);
		assertEquals("宋画特展", text(R.id.detail_title));
		final PullToRefreshGridView second = view(R.id.promotion_gridview);
		waitFor(() -> count(second) == 5);
		// The loading dialog closes even though one listed id has no work.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.onBackPressed();
		waitFor(() -> count(exhibitions(ARTISTS)) == 3);
		click(exhibitions(ARTISTS), 3);
		assertEquals("梵高与莫奈", text(R.id.detail_title));
		// With an empty resource list, the dialog also closes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineArtistsAndExhibitionsComeFromTheCache() throws Exception {
		startMain();
		click(R.id.tab_artist);
		final PullToRefreshGridView grid = view(R.id.refreshGridview);
		waitFor(() -> count(grid) == 9);
		click(R.id.tab_promotion);
		waitFor(() -> count(exhibitions(ARTISTS)) == 3);
		// the people tab's request fails: the artist tab keeps its exhibitions, each once
		server.stop();
		ShadowToast.reset();
		click(R.id.peopleBtn);
		toast(activity.getString(R.string.http_fail));
		// The failed people request leaves the artist list at its 3 exhibitions, with none added
		// twice.
		assertEquals(3, count(exhibitions(ARTISTS)));
		restartServer();
		// Switching back and forth makes the people tab ask again, now that the server is running.
		click(R.id.artistBtn);
		click(R.id.peopleBtn);
		waitFor(() -> count(exhibitions(PEOPLE)) == 2);

		server.stop();
		// With the server down, switching to another tab and back reloads the artist tab. The
		// request fails and the grid falls back to the cached first page, while the failure toast
		// is still shown.
		click(R.id.tab_more);
		click(R.id.tab_artist);
		final PullToRefreshGridView cached = view(R.id.refreshGridview);
		waitFor(() -> count(cached) == 9);
		assertEquals(activity.getString(R.string.http_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("王希孟", author(cached, 0));

		click(R.id.tab_promotion);
		waitFor(() -> count(exhibitions(ARTISTS)) == 3 && count(exhibitions(PEOPLE)) == 2);

		// pages of artists loaded, then a later page fails: the artists stay as they were
		restartServer();
		PullToRefreshGridView again = artistPages();
		server.stop();
		ShadowToast.reset();
		pullUp(again);
		toast(activity.getString(R.string.http_fail));
		// The failed third page leaves the 18 artists already loaded.
		assertEquals(18, count(again));
		assertFalse(again.isRefreshing());
	}

	@Test
	public void searchShowsHotWordsPagesResultsAndOpensThem() throws Exception {
		startMain();
		click(R.id.main_search);
		final GridView hot = view(R.id.hotGridView);
		waitFor(() -> count(hot) == 6);

		// an audio work, from the hot list or the results, opens the audio player, which plays its commentary
		click(hot, 5);
		Intent audio = started(AudioPlayerActivity.class);
		assertEquals(7801, audio.getIntExtra("id", 0));
		// MainActivity is paused and stopped before the player is built, like a real switch
		// between activities; restart().resume() brings it back before the results are read.
		controller.pause().stop();
		ActivityController<AudioPlayerActivity> audioPlayer = Robolectric.buildActivity(AudioPlayerActivity.class, audio).setup();
		waitFor(() -> played.contains(DataSource.toDataSource("http://app.example/resource/audio/7801.mp3")));
		audioPlayer.pause().stop().destroy();
		controller.restart().resume();
		final PullToRefreshListView results = view(R.id.search_result_lv);
		search("敦煌");
		waitFor(() -> count(results) == 1);
		// Position 1 is the first result, after the list's header row.
		click(results.getRefreshableView(), 1);
		assertEquals(7801, started(AudioPlayerActivity.class).getIntExtra("id", 0));

		search("千里江山图");
		waitFor(() -> count(results) == 2);
		click(results.getRefreshableView(), 2);
		Intent player = started(VideoPlayerActivity.class);
		assertEquals(11011, player.getIntExtra("id", 0));
		controller.pause().stop();
		ActivityController<VideoPlayerActivity> video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
		// The player's control bar is a popup window, so it is found through bar() rather than the
		// activity's views.
		TextView name = bar(video.get(), R.id.videoPlayer_ctlbar_text_name).findViewById(R.id.videoPlayer_ctlbar_text_name);
		waitFor(() -> "解读《千里江山图》".equals(name.getText().toString()));
		video.pause().stop().destroy();
		controller.restart().resume();

		search("齐白石");
		waitFor(() -> count(results) == 9);
		pullUp(results);
		waitFor(() -> count(results) == 10);
		// past the last page: the results stay and the pull ends
		pullUp(results);
		// The third pull requests page 3, which adds nothing, and its spinner must stop.
		waitFor(() -> logged("cpage=3&") && !results.isRefreshing());
		assertEquals(View.VISIBLE, results.getVisibility());
		click(results.getRefreshableView(), 2);
		assertScreen(ImageResourceDetailFragment.class, "蛙声十里出山泉");
	}

	@Test
	public void searchHistoryCountsRepeatsAndRefusesAnEmptyWord() throws Exception {
		startMain();
		click(R.id.main_search);
		// An empty word is refused with a toast before any request is made.
		search("");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());

		final ListView results = ((PullToRefreshListView) view(R.id.search_result_lv)).getRefreshableView();
		search("梵高");
		waitFor(() -> count(results) == 2);
		// The word with surrounding spaces is stored under the same entry as the plain word, as
		// the history count of 2 and the stored count of 2 below show.
		search(" 齐白石 ");
		waitFor(() -> count(results) == 9);
		search("齐白石");
		waitFor(() -> count(results) == 9);
		click(R.id.search_clear);
		GridView history = view(R.id.historyGridView);
		assertEquals(2, count(history));
		assertEquals("齐白石", ((SearchKey) history.getAdapter().getItem(0)).getKey());
		assertEquals("梵高", ((SearchKey) history.getAdapter().getItem(1)).getKey());
		// orderBy with true sorts by date descending, so the latest search comes first.
		List<SearchKey> stored = DbUtils.create(activity).findAll(Selector.from(SearchKey.class).orderBy("date", true));
		assertEquals(2, stored.get(0).getCount());
		assertEquals(1, stored.get(1).getCount());

		// Tapping a history entry fills the box with its word and searches again.
		click(history, 1);
		assertEquals("梵高", ((EditText) view(R.id.search_etv)).getText().toString());
		waitFor(() -> count(results) == 2);
	}

	/** The artist tab, pulled up once: 18 of the 28 artists. */
	private PullToRefreshGridView twoPagesOfArtists() throws Exception {
		startMain();
		return artistPages();
	}

	/** The artist tab of the running app, pulled up once: 18 artists. */
	private PullToRefreshGridView artistPages() throws Exception {
		click(R.id.tab_artist);
		final PullToRefreshGridView grid = view(R.id.refreshGridview);
		waitFor(() -> count(grid) == 9);
		pullUp(grid);
		waitFor(() -> count(grid) == 18);
		return grid;
	}

	private void search(String word) {
		EditText box = view(R.id.search_etv);
		box.setText(word);
		// Calling onEditorAction with IME_ACTION_SEARCH runs the field's editor action listener,
		// as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens the artist filter and taps the given buttons of the popup. */
	private void filter(int... ids) {
		click(R.id.pop_btn);
		// The filter opens as a PopupWindow, and the application's shadow keeps the latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		for (int id : ids) {
			// Buttons are tapped in the order given, so callers put OK last to send the selection.
			pop.getContentView().findViewById(id).performClick();
		}
	}

	/** The exhibition list of the pager that starts with this exhibition, or null while there is none. */
	private ListView exhibitions(String first) {
		ViewPager pager = view(R.id.list_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.refreshListView)).getRefreshableView();
			// The count check skips pages that are not filled yet. Position 1 is the first
			// exhibition, after the header row.
			if (count(list) > 0 && first.equals(((PromotionVO) list.getItemAtPosition(1)).getPromotionName())) {
				return list;
			}
		}
		return null;
	}

	private static String author(PullToRefreshGridView grid, int i) {
		return ((AuthorVO) grid.getRefreshableView().getAdapter().getItem(i)).getAuthorName();
	}
}
