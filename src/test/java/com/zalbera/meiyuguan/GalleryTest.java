package com.zalbera.meiyuguan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalbera.meiyuguan.activity.CommonDetailImageActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.MoreFragment;
import com.zalbera.meiyuguan.fragment.MyGalleryFragment;
import com.zalbera.meiyuguan.fragment.VRGalleryFragment;
import com.zalbera.meiyuguan.view.ViewIndex;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: my favourites, my gallery and the VR gallery. */
public class GalleryTest extends AppTestBase {

	@After
	public void noProfile() {
		UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
	}

	@Test
	public void favouritesListOpensAndCancels() throws Exception {
		ListView list = favourites(1001, 11001).getRefreshableView();
		assertEquals("我的收藏", title());
		assertEquals("中国绘画的起源", rowTitle(list, 0));
		assertEquals("千里江山图", rowTitle(list, 1));
		shadowOf(list).performItemClick(1);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(11001, video.getIntExtra("id", 0));
		shadowOf(list).performItemClick(2);
		assertTrue(current() instanceof ImageResourceDetailFragment);
		assertEquals("千里江山图", title());
		activity.onBackPressed();
		ListView again = ((PullToRefreshListView) view(R.id.markList)).getRefreshableView();
		waitFor(() -> rows(again) == 2);
		clickForToast(row(again, 0).findViewById(R.id.imgCancleFav), "已取消收藏");
		assertEquals(1, rows(again));
		assertEquals("千里江山图", rowTitle(again, 0));
	}

	@Test
	public void nextFavouritesPageArrivesAfterACancel() throws Exception {
		PullToRefreshListView pull = favourites(1001, 1003);
		clickForToast(row(pull.getRefreshableView(), 0).findViewById(R.id.imgCancleFav), "已取消收藏");
		ShadowToast.reset();
		pullUp(pull);
		waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pull.isRefreshing());
		assertTrue(logged("getFavList.do?cpage=2&"));
	}

	@Test
	public void uploadTabRefusesEmptyNameThenSavesAndUploadsJpgs() throws Exception {
		login();
		click(R.id.viewMyGallery);
		assertTrue(current() instanceof MyGalleryFragment);
		assertEquals("我的画廊", title());
		tab(R.id.tvUploadGallery, R.id.editGalleryName);
		waitFor(() -> logged("getGallery.do"));
		type(R.id.editGalleryContent, "山水小品");
		clickForToast(R.id.btnUpload, "画廊名称或简介不能为空");
		assertFalse(logged("doModifyGallery.do"));
		type(R.id.editGalleryName, "我的山水");
		pick("c.png");
		assertEquals("只支持JPG格式的图片", ShadowToast.getTextOfLatestToast());
		upload("a.jpg", "b.jpg");
		waitFor(() -> ShadowToast.showedToast("修改成功"));
		assertTrue(logged("doModifyGallery.do?galleryName=我的山水&summary=山水小品 -> 200"));
		assertTrue(logged("uploadUserImg.do?imgFileName=a.jpg&img=<file a.jpg, 5 bytes> -> 200"));
		assertTrue(logged("uploadUserImg.do?imgFileName=b.jpg&img=<file b.jpg, 5 bytes> -> 200"));
		tab(R.id.tvGallery, R.id.gridMyUploadedView2);
		tab(R.id.tvUploadGallery, R.id.editGalleryName);
		waitFor(() -> "我的山水".equals(((EditText) view(R.id.editGalleryName)).getText().toString()));
		assertEquals("山水小品", ((EditText) view(R.id.editGalleryContent)).getText().toString());
	}

	@Test
	public void galleryListShowsOpensAndDeletesMyImages() throws Exception {
		login();
		click(R.id.viewMyGallery);
		tab(R.id.tvUploadGallery, R.id.editGalleryName);
		type(R.id.editGalleryName, "我的山水");
		type(R.id.editGalleryContent, "山水小品");
		upload("a.jpg", "b.jpg");
		tab(R.id.tvGallery, R.id.gridMyUploadedView2);
		AdapterView<?> grid = view(R.id.gridMyUploadedView2);
		waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		shadowOf(grid).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonDetailImageActivity.class.getName(), open.getComponent().getClassName());
		String newest = open.getStringExtra("imgUrl");
		assertTrue(newest, newest.matches("upload/gallery/\\d+/\\d+\\.jpg"));
		clickForToast(grid.getChildAt(0).findViewById(R.id.imgDel), "删除画廊图片成功！");
		assertEquals(1, grid.getAdapter().getCount());
		PullToRefreshScrollView pull = view(R.id.gridMyUploadedView1);
		ShadowToast.reset();
		pullUp(pull);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pull.isRefreshing());
		assertTrue(logged("delUserImg.do?imgId=" + newest.replaceAll(".*/(\\d+)\\.jpg", "$1") + " -> 200"));
	}

	@Test
	public void vrGalleryShowsItsPage() throws Exception {
		login();
		click(R.id.viewVRVirtualGallery);
		assertTrue(current() instanceof VRGalleryFragment);
		assertEquals("VR虚拟画廊", title());
		assertEquals("http://museum.example/center/userVR.do?onlyVR=true",
				shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
	}

	/** A QQ user through the U-Share stand-in; ends on the "more" tab. */
	private void login() throws Exception {
		UMShareAPI.setProfile(SHARE_MEDIA.QQ, Collections.singletonMap("openid", "gallery-user"));
		startMain();
		((RadioButton) find(activity, R.id.tab_more)).performClick();
		click(R.id.login);
		click(R.id.login_qq);
		waitFor(() -> current() instanceof MoreFragment);
	}

	/** Favourites two works from their detail page (as the lists open it), then opens 我的收藏 from "more". */
	private PullToRefreshListView favourites(int first, int second) throws Exception {
		login();
		for (int id : new int[] {first, second}) {
			MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL), "作品", id);
			clickForToast(R.id.mark_btn, "已收藏");
		}
		activity.onBackPressed();
		activity.onBackPressed();
		click(R.id.my_mark);
		PullToRefreshListView pull = view(R.id.markList);
		waitFor(() -> rows(pull.getRefreshableView()) == 2);
		return pull;
	}

	/** Picks each file from the album into the upload tab, then taps upload and waits for every reply. */
	private void upload(String... names) throws Exception {
		for (String name : names) {
			pick(name);
		}
		AdapterView<?> grid = view(R.id.gridUploadDetailResourceView);
		assertEquals(names.length + 1, grid.getAdapter().getCount());
		ShadowToast.reset();
		click(R.id.btnUpload);
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	private void pick(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(name.replace('.', '-').getBytes("UTF-8"));
		out.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		AdapterView<?> grid = view(R.id.gridUploadDetailResourceView);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, grid.getAdapter().getItemId(add));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** A finger drawn up the list from its end, as far as the screen allows. */
	private static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int y = 290; y >= 0; y -= 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		int position = list.getHeaderViewsCount() + index;
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowTitle(ListView list, int index) {
		return ((TextView) row(list, index).findViewById(R.id.title)).getText().toString();
	}

	private void clickForToast(View v, String text) throws Exception {
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void clickForToast(int id, String text) throws Exception {
		clickForToast(view(id), text);
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) current().getView().findViewById(id);
	}

	/** A tab of my gallery; its child fragment is shown once the looper runs. */
	private void tab(int tab, int probe) throws Exception {
		click(tab);
		waitFor(() -> view(probe) != null);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private String title() {
		return ((TextView) find(activity, R.id.main_title)).getText().toString();
	}

	private boolean logged(String part) {
		return server.log().stream().anyMatch(l -> l.contains(part));
	}
}
