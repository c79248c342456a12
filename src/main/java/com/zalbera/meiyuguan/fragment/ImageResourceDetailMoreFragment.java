/*
 * Shows a pull-to-load-more grid of resources related to the resource whose id comes in the
 * fragment arguments. init resets or keeps the list, then requests a page on a worker thread.
 * JsonParseService delivers the parsed page to handler, which appends it to relatedList, the same
 * list the adapter displays. Pulling past the end requests the next page, and tapping an item
 * opens that resource's detail view.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;

public class ImageResourceDetailMoreFragment extends BaseFragment {
	/** 相关主题作品 */
	@ViewInject(R.id.related_topic_gridview)
	private PullToRefreshGridView mRelatedTopicGridView;

	/**
	 * The adapter is built over relatedList itself, so addAll followed by notifyDataSetChanged is
	 * how new pages reach the grid.
	 */
	ResourceListAdapter mAdapter;
	ArrayList<ResourceVO> relatedList;
	
	private int limitNum = -1;
	/**
	 * tempId is the id of the last load init started and cpage the last page requested; init
	 * compares them to decide whether to keep the current list.
	 */
	int tempId;
	int cpage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.detail_more_layout_pad,
				container, false);
		ViewUtils.inject(this, detailLayout);

		relatedList = new ArrayList<ResourceVO>();
		// 新的列表从第一页开始
		cpage = 1;
		// Only pulling past the end triggers a refresh, so this grid only loads further pages and
		// never reloads the first one.
		mRelatedTopicGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Set a listener to be invoked when the list should be refreshed.
		mRelatedTopicGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// The page number is advanced before the request, and the handler appends
						// what comes back.
						cpage++;
						loadRelatedResource(cpage);
					}

				});

		mAdapter = new ResourceListAdapter(appContext, relatedList,limitNum);
		mRelatedTopicGridView.setAdapter(mAdapter);
		
		mRelatedTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With limitNum at -1 this compares against -2, which no position equals, so every
				// tap opens the detail view of relatedList.get(position).
				if (position != limitNum - 1) {
					MainActivity.changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_DETAIL),
							relatedList.get(position).getResourceName(),
							relatedList.get(position).getResourceId());
					
				}
			}
		});
		return detailLayout;
	}

	@Override
	public void init() {
		if (arguments != null) {
			id = arguments.getInt("id");
		}
		JsonParseService.getInstance().setHandler(handler);
		showDialog();
		// the grid's list is emptied here, on the main thread, and the grid told of it
		if (cpage <= 1 || id != tempId) {
			cpage = 1;
			relatedList.clear();
			mAdapter.notifyDataSetChanged();
		}
		new Thread() {
			public void run() {
				try {
					loadRelatedResource(cpage);
					// Recorded only after the request call returns without throwing.
					tempId = id;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void loadRelatedResource(int cpage) {
		RequestParams params = new RequestParams();
		LogUtils.v(">>>>>>>>>>>>>>  detail more id: " + id);
		params.addQueryStringParameter("resourceId", "" + id);
		params.addQueryStringParameter("cpage", "" + cpage);
		// Pages hold 9 items.
		params.addQueryStringParameter("pageSize", "9");
		try {
			showDialog();
			JsonRequestService.getResourceRelateResources(appContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden for every message, whether it reports success or failure.
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail,
						Toast.LENGTH_SHORT).show();
				// onRefreshComplete ends the pull indicator so another pull can start.
				mRelatedTopicGridView.onRefreshComplete();
				break;
			case Constants.PARSE_RESOURCE_LIST:
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				if (relateResourceLists == null
						|| relateResourceLists.size() == 0) {
					Toast.makeText(appContext, "抱歉！没有相关主题作品。", Toast.LENGTH_SHORT)
							.show();
					mRelatedTopicGridView.onRefreshComplete();
				} else {
					// A page is appended only while relatedList holds fewer than msg.arg1 items;
					// otherwise the page is dropped and a no-more-data toast is shown.
					if (relatedList.size() < msg.arg1) {
						relatedList.addAll(relateResourceLists);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT)
								.show();
					}
					mRelatedTopicGridView.onRefreshComplete();
				}
				break;
			}
		}
	};
}
