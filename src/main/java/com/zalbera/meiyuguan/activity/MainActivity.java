/*
 * Single activity that hosts every page and keeps its own navigation history instead of the
 * FragmentManager back stack. Any page opens another through the static changeView overloads,
 * which reach the activity through the static instance. changeView merges the new arguments into
 * the fragment's Bundle, records the page in history, and calls show, which swaps the fragment
 * into main_content and updates the title and back button. onBackPressed pops history, restores
 * the previous page's saved arguments, and shows it again. Tabs and the first home page clear
 * history, so each starts a new stack.
 */
package com.zalbera.meiyuguan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主界面: 唯一承载所有BaseFragment的Activity。底部为首页、场馆、艺术家、展览、更多五个标签，
 * 标题栏有返回键、标题和搜索入口。其他页面通过changeView切换。
 */
public class MainActivity extends FragmentActivity {

	/**
	 * The live activity used by the static changeView overloads; while it is null they return
	 * without doing anything.
	 */
	private static MainActivity instance;

	@ViewInject(R.id.back_button)
	private ImageView backButton;

	@ViewInject(R.id.main_title)
	private TextView titleText;

	@ViewInject(R.id.tab_stadium)
	public RadioButton stadiumRadioButton;

	/**
	 * 无网络且无首页缓存时只自动跳转一次场馆页
	 */
	public int noNetworkAndCacheHomepageCount = 1;

	/**
	 * 已打开的页面，最后一个是当前页。同一个缓存的fragment可以出现多次，所以每页带着离开它时的参数，返回时恢复
	 */
	private final ArrayList<Pair<BaseFragment, Bundle>> history = new ArrayList<Pair<BaseFragment, Bundle>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the first changeView, which would otherwise return early.
		instance = this;
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		Util.applyFont(this, findViewById(R.id.main_layout));
		// 请求失败时JsonParseService直接使用handler，先给它一个
		JsonParseService.getInstance().setHandler(new Handler());
		changeView(ViewIndex.getView(ViewIndex.VIEW_HOME), "美育馆", null, false, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so an older activity destroyed after a new one's
		// onCreate leaves the newer instance in place.
		if (instance == this) {
			instance = null;
		}
	}

	@OnRadioGroupCheckedChange(R.id.main_tab)
	public void onTabChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tab_home:
			changeTab(ViewIndex.VIEW_HOME, "美育馆");
			break;
		case R.id.tab_stadium:
			changeTab(ViewIndex.VIEW_STADIUM_NAVIGATION, Constants.TITLE_STADIUM);
			break;
		case R.id.tab_artist:
			changeTab(ViewIndex.VIEW_ARTIST, Constants.TITLE_ARTIST);
			break;
		case R.id.tab_promotion:
			changeTab(ViewIndex.VIEW_PROMOTION, Constants.TITLE_PROMOTION);
			break;
		case R.id.tab_more:
			changeTab(ViewIndex.VIEW_MORE, "更多");
			break;
		}
	}

	@OnClick(R.id.main_search)
	public void onSearchClick(View v) {
		changeView(ViewIndex.getView(ViewIndex.VIEW_SEARCH_RESULT), "搜索", null, true);
	}

	private void changeTab(int index, String title) {
		BaseFragment f = ViewIndex.getView(index);
		// Selecting the tab that is already shown does nothing, so its view and history are not
		// rebuilt.
		if (f != getSupportFragmentManager().findFragmentById(R.id.main_content)) {
			changeView(f, title, null, false, true);
		}
	}

	public static void changeView(BaseFragment f, String title) {
		changeView(f, title, null, true);
	}

	/**
	 * Each overload puts one value in a new Bundle under its Constants key and pushes the page.
	 * Because the Bundle is merged with putAll, keys left in a cached fragment's arguments by
	 * earlier visits stay unless overwritten.
	 */
	public static void changeView(BaseFragment f, String title, int id) {
		Bundle args = new Bundle();
		args.putInt(Constants.TAG_ID, id);
		changeView(f, title, args, true);
	}

	public static void changeView(BaseFragment f, String title, String url) {
		Bundle args = new Bundle();
		args.putString(Constants.TAG_WEBVIEW_URL, url);
		changeView(f, title, args, true);
	}

	public static void changeView(BaseFragment f, String title, Serializable arg) {
		Bundle args = new Bundle();
		args.putSerializable(Constants.TAG_SERIALIZE_ARG, arg);
		changeView(f, title, args, true);
	}

	public static void changeView(BaseFragment f, String title, Bundle args) {
		changeView(f, title, args, true);
	}

	public static void changeView(BaseFragment f, String title, Bundle args, boolean addToBackStack) {
		changeView(f, title, args, addToBackStack, false);
	}

	/**
	 * 显示f。ViewIndex缓存的fragment会被再次使用，所以参数并入它已有的arguments（活动中的fragment不能再setArguments）。
	 * addToBackStack为false时替换当前页，clearBackStack为true时先清空返回栈。
	 */
	public static void changeView(BaseFragment f, String title, Bundle args, boolean addToBackStack,
			boolean clearBackStack) {
		if (f == null || instance == null) {
			return;
		}
		ArrayList<Pair<BaseFragment, Bundle>> history = instance.history;
		// The top page's arguments are copied before f's arguments change, because f can be that
		// same cached fragment. Example: detail page shown with id 5, then opened with id 7; the
		// copy keeps id 5 for going back, while the live Bundle becomes id 7.
		if (!history.isEmpty()) {
			BaseFragment top = history.get(history.size() - 1).first;
			history.set(history.size() - 1, Pair.create(top, new Bundle(top.getArguments())));
		}
		// On first use the fragment has no Bundle; one is created once and afterwards only changed
		// in place.
		Bundle arguments = f.getArguments();
		if (arguments == null) {
			arguments = new Bundle();
			f.setArguments(arguments);
		}
		if (args != null) {
			arguments.putAll(args);
		}
		// show and the restore in onBackPressed both read the title from here, so it travels with
		// the saved arguments.
		arguments.putString(Constants.TAG_TITLE, title);

		// clearBackStack wins over addToBackStack; with addToBackStack false the top entry is
		// swapped out instead of kept below f.
		if (clearBackStack) {
			history.clear();
		} else if (!addToBackStack && !history.isEmpty()) {
			history.remove(history.size() - 1);
		}
		// The new top has no saved Bundle yet; the copy step above fills it in when another page
		// opens over it, which always happens before back navigation can return to it.
		history.add(Pair.create(f, (Bundle) null));
		instance.show(f);
	}

	private void show(BaseFragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (f == fm.findFragmentById(R.id.main_content)) {
			// 同一个页面打开另一项内容时重建它的视图，以便再次init
			ft.detach(f).attach(f);
		} else {
			ft.replace(R.id.main_content, f);
		}
		// commitAllowingStateLoss does not throw after the activity state is saved;
		// executePendingTransactions runs the change now, so findFragmentById in changeTab and the
		// next show already see f.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		titleText.setText(f.getArguments().getString(Constants.TAG_TITLE));
		// The back button is visible only when there is a page to return to.
		backButton.setVisibility(history.size() > 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The top entry is dropped, and the previous one's Bundle is cleared and refilled from its
		// copy, so keys added by later visits disappear. In the id 5/7 example the same fragment
		// is already in main_content, so show rebuilds its view with id 5.
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			Pair<BaseFragment, Bundle> back = history.get(history.size() - 1);
			back.first.getArguments().clear();
			back.first.getArguments().putAll(back.second);
			show(back.first);
		} else {
			// With one page left, the default behavior finishes this activity.
			super.onBackPressed();
		}
	}

	@OnClick(R.id.back_button)
	public void onBackClick(View v) {
		onBackPressed();
	}
}
