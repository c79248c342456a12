/*
 * Shows one author passed in the fragment arguments, with a collapsible intro and a grid of
 * related resources fetched six per page. init fills the header from the AuthorVO, registers the
 * handler with the shared parse service and requests page 1 on a worker thread. Pulling from the
 * grid's end asks for the next page of the same author. Parsed pages and failures come back as
 * messages on the handler, which appends pages and ends the refresh. The flage field keeps the
 * intro's open or closed state between clicks.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;

/**
 * 艺术家简介
 */
public class ArtistDetailFragment extends BaseFragment {
	@ViewInject(R.id.artist_detail_thumb)
	private ImageView detailThumb;
	@ViewInject(R.id.artist_name_text)
	private TextView artistName;
	@ViewInject(R.id.artist_country_text)
	private TextView artistCountry;
	@ViewInject(R.id.artist_time_text)
	private TextView artistTime;
	
	@ViewInject(R.id.artist_detail_intro)
	private TextView artistDetailIntro;
	@ViewInject(R.id.arrow_icon)
	private ImageView arrowIcon;
	@ViewInject(R.id.related_topic_gridview)
	private PullToRefreshGridView mRelatedTopicGridView;
	/**
	 * Backing list for the grid adapter; the handler appends each new page to it.
	 */
	ArrayList<ResourceVO> relatedList;
	ResourceListAdapter mAdapter;

	private AuthorVO authorObj;
	private BitmapUtils bitmap;

	private int itemWidth;
	private int itemHeight;
	private int tempId;
	/**
	 * Passed to the adapter and used in the click test; at -1 the test compares positions with -2,
	 * so every item click navigates.
	 */
	private int limitNum = -1;
	/**
	 * Current page number; set to 1 for a fresh load and raised by one on each pull.
	 */
	int cpage;
	/**
	 * 1 means the intro is hidden, 0 means it is shown.
	 */
	int flage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.artist_detail_layout,
				container, false);
		ViewUtils.inject(this, detailLayout);
		// 新视图的简介是收起的
		flage = 1;
		relatedList = new ArrayList<ResourceVO>();

		mRelatedTopicGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRelatedTopicGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// Requests the next page for tempId, the author id stored by init's worker
						// thread.
						cpage++;
						loadRelatedResource(tempId, cpage);
					}

				});

		mAdapter = new ResourceListAdapter(appContext, relatedList,limitNum);
		mRelatedTopicGridView.setAdapter(mAdapter);
		mRelatedTopicGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(position != limitNum-1){
							((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL),
									relatedList.get(position).getResourceName(),relatedList.get(position).getResourceId());
						}
					}
				});
		bitmap = BitmapHelp.getBitmapUtils(appContext);
		// The same placeholder is shown while the thumb loads and if loading fails.
		bitmap.configDefaultLoadingImage(R.drawable.default_artist);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_artist);

		// Splits the display width plus dip2px(20) into three; e.g. 1080 px wide with dip2px
		// returning 60 gives (1080+60)/3 = 380, and the 190:220 ratio makes itemHeight 380*220/190
		// = 440.
		itemWidth = (Util.getDisplayWidth(appContext) + Util.dip2px(appContext,
				20)) / 3;
		itemHeight = itemWidth * 220 / 190;
		
		return detailLayout;
	}
	@OnClick(R.id.show_detail_btn)
	public void showDetailIntro(View v){
		// Toggles the intro and the arrow icon together: from hidden it shows the text with the
		// down arrow and records 0, otherwise it hides the text with the up arrow and records 1.
		if(flage == 1){
			artistDetailIntro.setVisibility(View.VISIBLE);
			arrowIcon.setImageResource(R.drawable.arrow_down_icon);
			flage = 0;
		}else{
			artistDetailIntro.setVisibility(View.GONE);
			arrowIcon.setImageResource(R.drawable.arrow_up_icon);
			flage = 1;
		}
	}

	@Override
	public void init() {
		if (arguments != null) {
			// The AuthorVO stored under serializeArg is read directly for its id below, so it has
			// to be present.
			authorObj = (AuthorVO) arguments.getSerializable("serializeArg");
			loadArtist(authorObj);

			final int authorId = authorObj.getAuthorId();

			// Routes parsed results to this fragment's handler before any request is made.
			JsonParseService.getInstance().setHandler(handler);
			showDialog();
			// 加载关联资源
			new Thread() {

				@Override
				public void run() {
					try {
						// Clearing the list and resetting the page makes a repeated init start
						// again from page 1 instead of appending.
						relatedList.clear();
						cpage = 1;
						loadRelatedResource(authorId, cpage);
						tempId = authorId;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

		}
	}

	/**
	 * Sizes the thumb from itemWidth and itemHeight, so it needs onCreateView to have run first;
	 * each text is set only when its field is non-empty, otherwise the layout's own text stays.
	 */
	private void loadArtist(AuthorVO author) {
		if (author != null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					itemWidth, itemHeight);
			detailThumb.setLayoutParams(layoutParams);
			if (!TextUtils.isEmpty(author.getAuthorImgUrl())) {
				bitmap.display(detailThumb,
						Constants.SERVICE_URL
								+author.getAuthorImgUrl());
			}

			if (!TextUtils.isEmpty(author.getAuthorName())) {
				artistName.setText(author.getAuthorName().trim());
			}
			if (!TextUtils.isEmpty(author.getNationality())) {
				artistCountry.setText("国籍: "+author.getNationality().trim());
			}
			artistCountry.setTypeface(Constants.TF_SIMHEI);
			if (!TextUtils.isEmpty(author.getPartYear())) {
				artistTime.setText("年代: "+author.getPartYear().trim());
			}
			artistTime.setTypeface(Constants.TF_SIMHEI);
			if(!TextUtils.isEmpty(author.getAuthorDesc())){
				// The four non-breaking spaces indent the first line, since Html.fromHtml
				// collapses ordinary leading spaces.
				artistDetailIntro.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+author.getAuthorDesc()));
			}
			// Lets the intro text scroll inside its own view.
			artistDetailIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
	}

	/**
	 * Asks for the given page with pageSize 6; an exception from the request call is only printed,
	 * so the caller gets no signal of it.
	 */
	private void loadRelatedResource(int authorId, int cpage) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("authorId", "" + authorId);
		params.addQueryStringParameter("cpage", "" + cpage);
		params.addQueryStringParameter("pageSize", "6");
		try {
			JsonRequestService.getAuthorRelateResources(appContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden for every message, success or failure.
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				// 网络请求失败
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT)
						.show();
				// Ends the pull animation so the grid can be pulled again.
				mRelatedTopicGridView.onRefreshComplete();
				break;
			case Constants.PARSE_RESOURCE_LIST:
				// 请求列表返回数据
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				if (relateResourceLists != null
						&& relateResourceLists.size() != 0) {
					// msg.arg1 acts as the cap: a page is appended only while the list is shorter,
					// e.g. with 8 and pages of 6, page 1 gives 6, page 2 makes 12, and page 3 is
					// refused with a toast.
					if (relatedList.size() < msg.arg1) {
						relatedList.addAll(relateResourceLists);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(appContext, "没有更多数据",
								Toast.LENGTH_SHORT).show();
					}

					mRelatedTopicGridView.onRefreshComplete();
				} else {
					Toast.makeText(appContext, "无数据", Toast.LENGTH_SHORT)
							.show();
					mRelatedTopicGridView.onRefreshComplete();
				}
				break;
			}
		}

	};

}
