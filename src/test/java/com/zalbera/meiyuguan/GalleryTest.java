/*
 * Robolectric tests that drive the favourites list, the personal gallery with its upload tab, and
 * the VR gallery page through the app's UI against the test server from AppTestBase, then check
 * screens, toasts and the requests the server logged. Every test signs in first through login().
 * favourites() and upload() build on that by marking works or picking files, so later steps find
 * rows and images to act on. pick() writes a small real file under external storage and returns it
 * as an album result. Gallery steps wait for myGallery() and uploadTab() to settle before tapping
 * upload, because each reply goes to the handler set last.
 */
package com.zalbera.meiyuguan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalbera.meiyuguan.activity.CommonDetailImageActivity;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.MoreFragment;
import com.zalbera.meiyuguan.fragment.MyGalleryFragment;
import com.zalbera.meiyuguan.fragment.VRGalleryFragment;
import com.zalbera.meiyuguan.view.ViewIndex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: my favourites, my gallery and the VR gallery. */
public class GalleryTest extends AppTestBase {

	@Test
	public void favouritesListOpensAndCancels() throws Exception {
		// The click positions count the list's one header, so position 1 is row 0. The rows come
		// newest first: row 0 is the last work marked (7801, audio) and row 2 is the first (1001,
		// an image).
		ListView list = favourites(1001, 11001, 7801).getRefreshableView();
		assertEquals("我的收藏", title());
		assertEquals("敦煌莫高窟飞天", rowTitle(list, 0));
		assertEquals("中国绘画的起源", rowTitle(list, 1));
		assertEquals("千里江山图", rowTitle(list, 2));
		click(list, 1);
		assertEquals(7801, started(AudioPlayerActivity.class).getIntExtra("id", 0));
		click(list, 2);
		assertEquals(11001, started(VideoPlayerActivity.class).getIntExtra("id", 0));
		click(list, 3);
		assertScreen(ImageResourceDetailFragment.class, "千里江山图");
		// Back returns to 我的收藏. The list is looked up again and waited on until its three rows are
		// back, and only then is a row cancelled.
		activity.onBackPressed();
		ListView again = ((PullToRefreshListView) view(R.id.markList)).getRefreshableView();
		waitFor(() -> count(again) == 3);
		// Cancelling row 0 removes it from the shown list, so the count drops to 2 and the former
		// row 1 moves up to row 0.
		clickForToast(row(again, 0).findViewById(R.id.imgCancleFav), "已取消收藏");
		assertEquals(2, count(again));
		assertEquals("中国绘画的起源", rowTitle(again, 0));
	}

	@Test
	public void nextFavouritesPageArrivesAfterACancel() throws Exception {
		// With only two favourites, one cancel leaves a single row. A pull up still asks for page
		// 2, gets nothing and ends its refresh. The helper is then told that the next failed pull
		// must ask for page 3.
		PullToRefreshListView pull = favourites(1001, 1003);
		clickForToast(row(pull.getRefreshableView(), 0).findViewById(R.id.imgCancleFav), "已取消收藏");
		// The reset means toast("无数据") can match only a toast shown by the pull, not the earlier
		// 已取消收藏.
		ShadowToast.reset();
		pullUp(pull);
		toast("无数据");
		assertFalse(pull.isRefreshing());
		assertTrue(logged("getFavList.do?cpage=2&"));
		failedPullIsAskedAgain(pull, "getFavList.do?cpage=3&");
	}

	@Test
	public void uploadTabRefusesEmptyNameThenSavesAndUploadsJpgs() throws Exception {
		login();
		myGallery();
		assertScreen(MyGalleryFragment.class, "我的画廊");
		uploadTab();
		// Only the summary is filled in, so the app refuses the upload locally and no
		// doModifyGallery request reaches the server.
		type(R.id.editGalleryContent, "山水小品");
		clickForToast(R.id.btnUpload, "画廊名称或简介不能为空");
		assertFalse(logged("doModifyGallery.do"));
		type(R.id.editGalleryName, "我的山水");
		// A png picked from the album is refused with a toast, so the grid keeps only its add
		// cell.
		pick("c.png");
		assertEquals("只支持JPG格式的图片", ShadowToast.getTextOfLatestToast());
		// a shot cancelled in the camera adds no picture (the app's storage path was read by an earlier test)
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.SDCARD_PATH));
		// With no pictures, cell 0 is the add cell. Chooser item 1 is the camera, while pick()
		// uses item 0 for the album.
		AdapterView<?> grid = view(R.id.gridUploadDetailResourceView);
		click(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(1, count(grid));
		upload("a.jpg", "b.jpg");
		waitFor(() -> ShadowToast.showedToast("修改成功"));
		// The gallery's name and summary go up first, then one request per file. Five bytes
		// matches the content pick() writes: "a.jpg" becomes "a-jpg".
		assertTrue(logged("doModifyGallery.do?galleryName=我的山水&summary=山水小品 -> 200"));
		assertTrue(logged("uploadUserImg.do?imgFileName=a.jpg&img=<file a.jpg, 5 bytes> -> 200"));
		assertTrue(logged("uploadUserImg.do?imgFileName=b.jpg&img=<file b.jpg, 5 bytes> -> 200"));
		// Leaving the upload tab and coming back reloads it, so the fields are refilled from the
		// server with the saved name and summary.
		tab(R.id.tvGallery, R.id.gridMyUploadedView2);
		tab(R.id.tvUploadGallery, R.id.editGalleryName);
		waitFor(() -> "我的山水".equals(text(R.id.editGalleryName)));
		assertEquals("山水小品", text(R.id.editGalleryContent));
	}

	@Test
	public void galleryListShowsOpensAndDeletesMyImages() throws Exception {
		login();
		myGallery();
		uploadTab();
		type(R.id.editGalleryName, "我的山水");
		type(R.id.editGalleryContent, "山水小品");
		upload("a.jpg", "b.jpg");
		tab(R.id.tvGallery, R.id.gridMyUploadedView2);
		AdapterView<?> grid = view(R.id.gridMyUploadedView2);
		// The wait checks the laid-out children as well as the adapter count, because the delete
		// button is reached through getChildAt.
		waitFor(() -> count(grid) == 2 && grid.getChildCount() == 2);
		click(grid, 0);
		String newest = started(CommonDetailImageActivity.class).getStringExtra("imgUrl");
		// Cell 0 holds the newest upload. Its URL must end in two numbers, and the last of them is
		// the image id used by the delete check below.
		assertTrue(newest, newest.matches("upload/gallery/\\d+/\\d+\\.jpg"));
		// a picture the server no longer has: the dialog closes
		Robolectric.buildActivity(CommonDetailImageActivity.class, new Intent().putExtra("imgUrl", "upload/gallery/none.jpg")).setup();
		waitFor(() -> logged("/upload/gallery/none.jpg -> 404"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Deleting cell 0 removes it from the grid at once, leaving the other upload.
		clickForToast(grid.getChildAt(0).findViewById(R.id.imgDel), "删除画廊图片成功！");
		assertEquals(1, count(grid));
		// The pull is done on the scroll view around the grid, and it must end with 没有更多数据.
		PullToRefreshScrollView pull = view(R.id.gridMyUploadedView1);
		ShadowToast.reset();
		pullUp(pull);
		toast("没有更多数据");
		assertFalse(pull.isRefreshing());
		// The id is cut out of the URL; for example "upload/gallery/7/42.jpg" gives "42", so the
		// log must hold delUserImg.do?imgId=42.
		assertTrue(logged("delUserImg.do?imgId=" + newest.replaceAll(".*/(\\d+)\\.jpg", "$1") + " -> 200"));
		failedPullIsAskedAgain(pull, "getMyGalleryImgList.do?cpage=3&");
	}

	@Test
	public void vrGalleryShowsItsPage() throws Exception {
		login();
		click(R.id.viewVRVirtualGallery);
		assertScreen(VRGalleryFragment.class, "VR虚拟画廊");
		assertEquals("http://museum.example/center/userVR.do?onlyVR=true", loadedUrl());
	}

	/** A QQ user through the U-Share stand-in; ends on the "more" tab. */
	private void login() throws Exception {
		// The profile is set before the main activity starts, so the QQ sign-in returns the openid
		// "gallery-user".
		UMShareAPI.setProfile(SHARE_MEDIA.QQ, Collections.singletonMap("openid", "gallery-user"));
		startMain();
		view(R.id.tab_more).performClick();
		click(R.id.login);
		click(R.id.login_qq);
		// Sign-in is finished once the "more" fragment is current again.
		waitFor(() -> current() instanceof MoreFragment);
	}

	/** Favourites the works from their detail page (as the lists open it), then opens 我的收藏 from "more". */
	private PullToRefreshListView favourites(int... ids) throws Exception {
		login();
		for (int id : ids) {
			// Each work opens its 作品 detail screen through MainActivity.changeView, and the mark
			// button must answer 已收藏.
			MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL), "作品", id);
			clickForToast(R.id.mark_btn, "已收藏");
		}
		// One back for each detail screen opened leads back to the "more" tab.
		for (int id : ids) {
			activity.onBackPressed();
		}
		click(R.id.my_mark);
		PullToRefreshListView pull = view(R.id.markList);
		// The wait ends only when every marked work is listed, one row per id.
		waitFor(() -> count(pull) == ids.length);
		return pull;
	}

	/** Picks each file from the album into the upload tab, then taps upload and waits for every reply. */
	private void upload(String... names) throws Exception {
		for (String name : names) {
			pick(name);
		}
		AdapterView<?> grid = view(R.id.gridUploadDetailResourceView);
		// The grid has one cell per picked file plus the add cell; two names give 3.
		assertEquals(names.length + 1, count(grid));
		ShadowToast.reset();
		click(R.id.btnUpload);
		// A count of 1 means the picked images were cleared, which happens only when every reply
		// reached the upload's handler.
		waitFor(() -> count(grid) == 1);
	}

	private void pick(String name) throws Exception {
		// The file goes under DCIM on external storage. Its content is the name with the dot
		// replaced, for example "b-jpg".
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(name.replace('.', '-').getBytes("UTF-8"));
		out.close();
		// The permissions are granted before the add cell is tapped, so tapping it opens the
		// chooser dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		AdapterView<?> grid = view(R.id.gridUploadDetailResourceView);
		// The add cell is always the last cell, at index count - 1.
		int add = count(grid) - 1;
		click(grid, add);
		// Item 0 must start an ACTION_PICK activity, and the result sent back carries the file's
		// URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static View row(ListView list, int index) {
		// The header count is added to the index, and the first visible position is subtracted to
		// get the child index. For example, one header, index 2 and first visible 0 give child 3.
		// Rows that are not visible give no child.
		int position = list.getHeaderViewsCount() + index;
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowTitle(ListView list, int index) {
		return ((TextView) row(list, index).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * My gallery from "more", once the app has taken the reply to its list (what 48; the app logs each reply it
	 * takes). Every reply goes to the handler set last, so a list reply that comes after upload is tapped is
	 * counted as a failed upload and the picked images are never cleared.
	 */
	private void myGallery() throws Exception {
		click(R.id.viewMyGallery);
		waitFor(() -> replies(48) > 0);
	}

	/** The upload tab, once its "获取画廊信息..." dialog has closed on the reply with the gallery's name and summary. */
	private void uploadTab() throws Exception {
		tab(R.id.tvUploadGallery, R.id.editGalleryName);
		waitFor(() -> logged("getGallery.do") && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A tab of my gallery; its child fragment is shown once the looper runs. */
	private void tab(int tab, int probe) throws Exception {
		click(tab);
		// The probe view exists once the tab's child fragment is attached.
		waitFor(() -> view(probe) != null);
	}
}
