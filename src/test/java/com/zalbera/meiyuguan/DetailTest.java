/*
 * Robolectric tests, mostly on a phone screen, that open works from the home page's hot grid and
 * check the detail screens. They cover text, sharing, related works and their paging, the
 * full-image activity with its audio, likes and favourites with and without a session, downloads,
 * and the local downloads list. Tests that need a session first call register(), which fills in
 * the registration form and reads the SMS code from the server. The shadow DownloadManager does no
 * downloading itself: downloads() reads the queued requests back by id, and finishDownloads()
 * fetches each URL into its destination and broadcasts completion, after which the app treats
 * those works as downloaded.
 */
package com.zalbera.meiyuguan;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.bean.ResourceFileVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailMoreFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailPadFragment;
import com.zalbera.meiyuguan.service.PlayService;
import com.zalbera.meiyuguan.utiles.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a work's detail, full image, like, favourite, share, download; local downloads. On a phone. */
@Config(qualifiers = "w360dp-h740dp")
public class DetailTest extends AppTestBase {

	/** Hot works of the home page, most visited first: 清明上河图 1021, 千里江山图 1001, 蒙娜丽莎 1051 */
	private static final int QINGMING = 0, QIANLI = 1, MONA = 2;

	@Test
	public void detailShowsTheWorkSharesItAndPagesItsRelatedWorks() throws Exception {
		startMain();
		open(QINGMING);
		assertScreen(ImageResourceDetailFragment.class, "清明上河图");
		assertEquals("作者: 张择端", text(R.id.detail_artist_text));
		assertTrue(text(R.id.detail_intro).contains("汴京"));
		waitFor(() -> ((ImageView) view(R.id.detail_thumb)).getDrawable() instanceof BitmapDrawable);

		click(R.id.share_btn);
		// The share button starts a chooser, and the intent actually sent is wrapped in its
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("<a href='http://meiyu.example/imageDetail.do?resourceId=1021'>全国公共文化发展中心-大众美育馆-清明上河图</a>",
				send.getStringExtra(Intent.EXTRA_TEXT));

		final PullToRefreshGridView related = view(R.id.related_topic_gridview);
		waitFor(() -> count(related) == 6);
		pullUp(related);
		// The second page adds 2 related works to the first 6.
		waitFor(() -> count(related) == 8);
		// past the last page: the pull ends
		pullUp(related);
		toast("抱歉！没有相关主题作品。");
		assertFalse(related.isRefreshing());
		click(related.getRefreshableView(), 0);
		// Tapping a related work replaces the detail in place, and its related list starts again
		// at 6.
		waitFor(() -> "洛神赋图".equals(text(R.id.detail_title)) && count(related) == 6);
		assertEquals("作者: 顾恺之", text(R.id.detail_artist_text));

		// 作品简介 opens on the first tap, also on the next work's new view
		click(R.id.detail_intro_btn);
		assertEquals(View.VISIBLE, view(R.id.detail_intro).getVisibility());
		// reopen() builds a new detail view, and the intro must open on the first tap there too.
		reopen(QIANLI);
		click(R.id.detail_intro_btn);
		assertEquals(View.VISIBLE, view(R.id.detail_intro).getVisibility());
	}

	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void padDetailListsRelatedWorksAndMoreOfThem() throws Exception {
		// Checks that the sw600dp qualifier reached Constants.IS_PAD before any pad screen is
		// expected.
		assertTrue(Constants.IS_PAD);
		startMain();
		register("13800000004");
		open(6);
		assertTrue(current() instanceof ImageResourceDetailPadFragment);
		final GridView related = view(R.id.related_topic_gridview);
		// On the pad, the related works are a plain grid showing 9 at once.
		waitFor(() -> "墨虾".equals(text(R.id.detail_title)) && count(related) == 9);
		assertTrue(text(R.id.detail_text_ll).contains("作者: 齐白石"));
		clickForToast(R.id.detail_like, "已点赞");

		click(R.id.more_related_resource);
		assertScreen(ImageResourceDetailMoreFragment.class, "墨虾");
		final PullToRefreshGridView more = view(R.id.related_topic_gridview);
		waitFor(() -> count(more) == 9);
		pullUp(more);
		waitFor(() -> count(more) == 12);
		pullUp(more);
		toast("抱歉！没有相关主题作品。");
		assertFalse(more.isRefreshing());
		click(more.getRefreshableView(), 1);
		assertTrue(current() instanceof ImageResourceDetailPadFragment);
		waitFor(() -> "蛙声十里出山泉".equals(text(R.id.detail_title)));
		clickForToast(R.id.detail_like, "已点赞");
		// Only one like request is sent for the work opened from the more list.
		assertEquals(1, requests("doUserLike.do?resourceId=1032&"));

		// back: the list from its first page, then the work it was opened for
		back();
		assertScreen(ImageResourceDetailMoreFragment.class, "墨虾");
		final PullToRefreshGridView again = view(R.id.related_topic_gridview);
		waitFor(() -> count(again) == 9);
		back();
		assertScreen(ImageResourceDetailPadFragment.class, "墨虾");
		waitFor(() -> "墨虾".equals(text(R.id.detail_title)));
	}

	@Test
	public void fullImageShowsTheWorkAndPlaysItsCommentary() throws Exception {
		startMain();
		open(QINGMING);
		click(R.id.detail_cover);
		Intent intent = started(DetailImageActivity.class);
		ActivityController<DetailImageActivity> full = Robolectric.buildActivity(DetailImageActivity.class, intent).setup();
		final DetailImageActivity image = full.get();
		assertEquals("清明上河图", ((TextView) find(image, R.id.detail_image_name)).getText().toString());
		// the loading image is a bitmap too: wait for the server's picture (160 px wide)
		waitFor(() -> width(find(image, R.id.detail_img)) == 160);
		assertTrue(logged("GET /resource/file/1021.jpg -> 200"));

		assertEquals(View.VISIBLE, find(image, R.id.pop_audio_bt).getVisibility());
		find(image, R.id.pop_audio_bt).performClick();
		waitFor(() -> played.contains(DataSource.toDataSource("http://app.example/resource/audio/1021.mp3")));
		later(2000);
		// later(2000) moves the looper clock on by 2 s, and at least 1000 ms must have played
		// within the 60 s length that host() reports.
		assertTrue(PlayService.getInstance().getCurrentPosition() >= 1000);
		full.pause().stop().destroy();

		// a work with neither description nor file: 详情 says so; its picture missing on the server: the dialog closes
		ResourceVO bare = new ResourceVO();
		bare.setResourceName("无题");
		bare.setResourceFileList(new ArrayList<ResourceFileVO>());
		DetailImageActivity none = Robolectric.buildActivity(DetailImageActivity.class, new Intent().putExtra("serializeArg", bare)).setup().get();
		find(none, R.id.detail_desc).performClick();
		assertEquals("抱歉！该资源没有作品详情。", ShadowToast.getTextOfLatestToast());
		ResourceFileVO missing = new ResourceFileVO();
		missing.setFileUrl("resource/file/none");
		bare.getResourceFileList().add(missing);
		Robolectric.buildActivity(DetailImageActivity.class, new Intent().putExtra("serializeArg", bare)).setup();
		// The picture request gets a 404 from the server, and the loading dialog must still close.
		waitFor(() -> logged("/resource/file/none -> 404"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void likeAndFavouriteTwoWorksWhenLoggedIn() throws Exception {
		startMain();
		register("13800000001");
		open(QINGMING);
		clickForToast(R.id.like_btn, "已点赞");
		clickForToast(R.id.mark_btn, "已收藏");
		// The second like gives the same toast. The counts below show it sends no second request.
		clickForToast(R.id.like_btn, "已点赞");
		click(R.id.mark_btn);

		reopen(QIANLI);
		clickForToast(R.id.like_btn, "已点赞");
		clickForToast(R.id.mark_btn, "已收藏");
		assertEquals(1, requests("doUserLike.do?resourceId=1021&"));
		assertEquals(1, requests("doUserFav.do?resourceId=1021&"));
		assertEquals(1, requests("doUserLike.do?resourceId=1001&"));
		assertEquals(1, requests("doUserFav.do?resourceId=1001&"));
	}

	@Test
	public void loggedOutIsAskedToLogInAndAnExpiredSessionLogsOut() throws Exception {
		startMain();
		open(QINGMING);
		clickForToast(R.id.like_btn, "未登录");
		clickForToast(R.id.mark_btn, "未登录");
		// The fragment "doUser" covers both the like and the favourite requests.
		assertEquals(0, requests("doUser"));

		activity.onBackPressed();
		register("13800000002");
		open(QIANLI);
		// The new server has no session from the registration, so the next like is refused as
		// expired and the stored user is cleared.
		restartServer();
		clickForToast(R.id.like_btn, "您的登录已经过期，请重新登录");
		assertNull(AppConfig.getUser(activity));
		clickForToast(R.id.mark_btn, "未登录");
	}

	@Test
	public void downloadTwoWorksReportThemAndKnowWhatIsDownloaded() throws Exception {
		startMain();
		register("13800000003");
		open(QINGMING);
		clickForToast(R.id.download_btn, "开始下载资源清明上河图");
		// Each download queues two requests: the thumbnail first, at index 0, into .thumbnails,
		// then the file at index 1.
		assertEquals("http://app.example/resource/file/1021.jpg", downloads().get(1).getUri().toString());
		assertEquals(new File(Constants.RESOURCE_DOWNLOAD_PATH, ".thumbnails/清明上河图").getPath(), downloads().get(0).getDestination().getPath());
		clickForToast(R.id.download_btn, "该资源正在下载，稍后请在 \"更多->本地下载\" 中查看。");
		// replies(45) counts the app's log lines for reply code 45; the notify request is then
		// checked in the server log.
		waitFor(() -> replies(45) == 1);
		// The trailing space keeps resourceId=1021 from also matching a longer id such as 10210.
		assertEquals(1, requests("downloadNotify.do?resourceId=1021 "));

		reopen(QIANLI);
		clickForToast(R.id.download_btn, "开始下载资源千里江山图");
		// The second work adds its own two requests, for 4 in all.
		assertEquals(4, downloads().size());
		waitFor(() -> replies(45) == 2);
		assertEquals(1, requests("downloadNotify.do?resourceId=1001 "));

		finishDownloads();
		reopen(QINGMING);
		// Once the files exist, the first work is reported as downloaded and nothing new is
		// queued, so the count stays 4.
		clickForToast(R.id.download_btn, "该资源已经下载，请在 \"更多->我的下载\" 中查看。");
		assertEquals(4, downloads().size());
		reopen(MONA);
		clickForToast(R.id.download_btn, "开始下载资源蒙娜丽莎");
		assertEquals(6, downloads().size());
	}

	@Test
	public void localDownloadsAreListedOpenedAndDeleted() throws Exception {
		startMain();
		open(QINGMING);
		clickForToast(R.id.download_btn, "开始下载资源清明上河图");
		reopen(QIANLI);
		clickForToast(R.id.download_btn, "开始下载资源千里江山图");
		finishDownloads();
		// With no user logged in, the app sends no downloadNotify.
		assertEquals(0, requests("downloadNotify"));

		click(R.id.tab_more);
		click(R.id.mydownload);
		ListView list = view(R.id.downloadList);
		assertEquals(2, count(list));
		List<String> names = Arrays.asList(((File) list.getItemAtPosition(0)).getName(), ((File) list.getItemAtPosition(1)).getName());
		assertTrue(names.contains("清明上河图") && names.contains("千里江山图"));
		// each row shows its thumbnail (80 px wide), not the placeholder
		waitFor(() -> width(list.getChildAt(0).findViewById(R.id.img)) == 80 && width(list.getChildAt(1).findViewById(R.id.img)) == 80);

		click(list, 0);
		DetailImageActivity image = Robolectric.buildActivity(DetailImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(names.get(0), ((TextView) find(image, R.id.detail_image_name)).getText().toString());
		waitFor(() -> width(find(image, R.id.detail_img)) == 160);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 返回 closes the picture
		find(image, R.id.back_button).performClick();
		assertTrue(image.isFinishing());

		// getView with a null convertView builds a fresh row bound to item 0, whose delete button
		// removes both the file and its thumbnail.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.delete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(list));
		assertFalse(new File(Constants.RESOURCE_DOWNLOAD_PATH, names.get(0)).exists());
		assertFalse(new File(Constants.RESOURCE_DOWNLOAD_PATH, ".thumbnails/" + names.get(0)).exists());
		assertEquals(names.get(1), ((File) list.getItemAtPosition(0)).getName());

		// a download folder that cannot be listed (a file in its place) shows an empty list
		delete(new File(Constants.RESOURCE_DOWNLOAD_PATH));
		assertTrue(new File(Constants.RESOURCE_DOWNLOAD_PATH).createNewFile());
		activity.onBackPressed();
		click(R.id.mydownload);
		// grid() returns any AdapterView, so it serves for the download ListView too.
		assertEquals(0, count(grid(R.id.downloadList)));
	}

	/** Back to the home page, and another hot work. */
	private void reopen(int i) throws Exception {
		activity.onBackPressed();
		open(i);
	}

	/** Registers a phone user through more → register; the server's log has the SMS code. */
	private void register(final String phone) throws Exception {
		click(R.id.tab_more);
		click(R.id.regist);
		type(R.id.phone_number, phone);
		type(R.id.input_pwd, "secret1");
		type(R.id.confirm_pwd, "secret1");
		click(R.id.get_checkcode);
		// The server records the code it would text to the phone, and the test reads it from
		// there.
		waitFor(() -> server.lastSms(phone) != null);
		type(R.id.input_checkcode, server.lastSms(phone));
		click(R.id.submit_regist);
		waitFor(() -> AppConfig.getUser(activity) != null);
		click(R.id.tab_home);
	}

	/** What the app asked DownloadManager for, in order. */
	private List<ShadowRequest> downloads() {
		ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		List<ShadowRequest> out = new ArrayList<>();
		// Ids are scanned from 0 up to NetUtil.downloadId. Ids with no request return null from
		// getRequest and are skipped.
		for (long id = 0; id <= NetUtil.downloadId; id++) {
			if (dm.getRequest(id) != null) {
				out.add(shadowOf(dm.getRequest(id)));
			}
		}
		return out;
	}

	/** Does DownloadManager's work: each request fetched into its destination, then "complete". */
	private void finishDownloads() throws Exception {
		for (ShadowRequest r : downloads()) {
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				// The fetch goes through the proxy properties, so it reaches the test server.
				// REPLACE_EXISTING lets a copy from an earlier call be overwritten.
				Files.copy(in, new File(r.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, r.getId()));
		}
		// Idling runs the receivers of the completion broadcasts before the test goes on.
		idle();
	}
}
