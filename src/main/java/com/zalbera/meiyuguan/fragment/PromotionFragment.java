/*
 * Shows a photo contest as four swipeable pages (rules, entries, finalists, winners) kept in step
 * with a row of four radio buttons. init builds the four page views, fills the first with a title,
 * an HTML description and an underlined join link, and requests contest data for the current page.
 * Selecting a page checks its button, and checking a button moves the pager, so either control
 * drives the other. Every handler message closes the loading dialog, and a failure also shows a
 * toast.
 */
package com.zalbera.meiyuguan.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.CompetitionDetailVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 家乡摄影大赛Fragment
 */
public class PromotionFragment extends BaseFragment {

	@ViewInject(R.id.list_pager)
	ViewPager mPager;
	@ViewInject(R.id.competitionDetailBtn)
	RadioButton detailBtn;
	@ViewInject(R.id.competitionEntriesBtn)
	RadioButton entriesBtn;
	@ViewInject(R.id.competitionFinalistsBtn)
	RadioButton finalistsBtn;
	@ViewInject(R.id.competitionWinnerBtn)
	RadioButton winnerBtn;
	/**
	 * ViewPager第一页的标题、简要说明以及参加按钮
	 */
	TextView title, detailContent, joinNow;

	CompetitionDetailVO detail;
	List<View> viewList;
	/**
	 * Tags sent with each request, one per page: page 0 uses BIND_DETAIL and page 3 uses
	 * BIND_WINNER.
	 */
	public static final int BIND_DETAIL = 1010,BIND_ENTRIES = 1011,BIND_FINALISTS = 1012,BIND_WINNER = 1013;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotion, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void init() {
		// The handler is registered before loadData sends the first request, so its reply reaches
		// this fragment.
		JsonParseService.getInstance().setHandler(handler);
		viewList = new ArrayList<View>();
		View view1 = LayoutInflater.from(appContext).inflate(
				R.layout.item_promotion_pager1, null);
		title = (TextView) view1.findViewById(R.id.competition_title);
		joinNow = (TextView) view1.findViewById(R.id.join);
		detailContent = (TextView) view1.findViewById(R.id.desc);
		joinNow.setText(getString(R.string.join_now));
		// Underlines the join text and anti-aliases its glyphs.
		joinNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		joinNow.getPaint().setAntiAlias(true);
		title.setText("家乡春季美景--第一届群众手机摄影大赛");
		detailContent.setText(Html.fromHtml(getString(R.string.about)));
		joinNow.setOnClickListener(new ButtonListener());

		View view2 = LayoutInflater.from(appContext).inflate(
				R.layout.item_promotion_pager2, null);
		View view3 = LayoutInflater.from(appContext).inflate(
				R.layout.item_promotion_pager3, null);
		View view4 = LayoutInflater.from(appContext).inflate(
				R.layout.item_promotion_pager4, null);
		// The order here sets the page order used by the adapter and by both switch statements.
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		mPager.setAdapter(new PromotionAdapter());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				// ViewPager reports a selection only when the page changes, so the setCurrentItem
				// call that onCheckedChanged makes in return does not loop back.
				switch(arg0){
				case 0:
					detailBtn.setChecked(true);
					break;
				case 1:
					entriesBtn.setChecked(true);
					break;
				case 2:
					finalistsBtn.setChecked(true);
					break;
				case 3:
					winnerBtn.setChecked(true);
					break;
				}
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Only the page current at setup, page 0 by default, is loaded here; switching pages later
		// does not call loadData.
		loadData(mPager.getCurrentItem());//加载第一个页面的数据
	}
	/**
	 * 根据页面索引号加载对应的数据
	 * 1010:大赛说明，1011:参赛作品，1012：入围作品，1013：获奖作品
	 */
	private void loadData(int pageNumber){
		// Every page calls the same interface with empty params; only the tag differs.
		RequestParams params = new RequestParams();
		// The dialog stays up until a message reaches the handler.
		showDialog();
		switch(pageNumber){
		case 0:
			JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_PROMOTION_LIST, BIND_DETAIL);
			break;
		case 1:
			JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_PROMOTION_LIST, BIND_ENTRIES);
			break;
		case 2:
			JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_PROMOTION_LIST, BIND_FINALISTS);
			break;
		case 3:
			JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_PROMOTION_LIST, BIND_WINNER);
			break;
		}
	}
	@OnRadioGroupCheckedChange(R.id.radioGroup)
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Maps each button to its page; the ids must follow the page order built in init.
		switch (checkedId) {
		case R.id.competitionDetailBtn:
			mPager.setCurrentItem(0);
			break;
		case R.id.competitionEntriesBtn:
			mPager.setCurrentItem(1);
			break;
		case R.id.competitionFinalistsBtn:
			mPager.setCurrentItem(2);
			break;
		case R.id.competitionWinnerBtn:
			mPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	private class ButtonListener implements View.OnClickListener{

		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch(v.getId()){
			case R.id.join:
				((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_SUBMIT), "提交作品", bundle);
				break;
			}
		}

	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed for every message, whether it reports success or failure.
			hideDialog();
			switch (msg.what) {
				case Constants.HTTP_FAILURE:
					Toast.makeText(appContext, R.string.http_fail,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	class PromotionAdapter extends PagerAdapter {

		public int getCount() {
			// Fixed at the four views built in init.
			return 4;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are the prebuilt views, added to the pager on demand and returned as their own
		 * key, which isViewFromObject checks by identity.
		 */
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(viewList.get(position));
			return viewList.get(position);
		}

		public void destroyItem(ViewGroup view, int position, Object object) {
			// Only detaches the view; it stays in viewList so the pager can add it again.
			view.removeView(viewList.get(position));

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts on resume and ends on pause, so each visible stretch is
		// measured as one pair.
		MobclickAgent.onPageStart("PromotionFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PromotionFragment");
	}
}
