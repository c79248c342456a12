/*
 * Lists the resources of one catalog, side and epoch in a grid that loads more when pulled from
 * its end, nine items per page. init reads those values from the arguments, registers handler with
 * the parse service, then clears the list and requests page 1. Each pull advances cpage and
 * requests the next page. Replies arrive in handler, which appends them to relatedList, the list
 * shared with the adapter and the click listener, and then ends the refresh.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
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

public class TimelineSubFragment extends BaseFragment {

	private int catalogId;
	private int abroad;
	private int epoch;
	/**
	 * Passed to ResourceListAdapter unchanged.
	 */
	private int limitNum = -1;
	@ViewInject(R.id.refreshGridview)
	private PullToRefreshGridView mRelatedTopicGridView;
	@ViewInject(R.id.timeline_title)
	private TextView timelineTitle;
	ResourceVO resourceDetail;
	ArrayList<ResourceVO> relatedList;
	/**
	 * Page last requested, counting from 1.
	 */
	int cpage;
	ResourceListAdapter mAdapter;
	int tempId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.timeline_sub_layout,
				container, false);
		ViewUtils.inject(this, detailLayout);

		relatedList = new ArrayList<ResourceVO>();
		// Only pulling past the end is enabled, so a refresh here means loading the next page.
		mRelatedTopicGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRelatedTopicGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The page number is advanced before the request is sent. A failed
						// reply rolls it back.
						cpage = cpage + 1;
						loadRelatedResource(cpage);
					}
				});
		// The adapter is built on relatedList itself, so new items show up by appending to that
		// list and calling notifyDataSetChanged.
		mAdapter = new ResourceListAdapter(appContext, relatedList, limitNum);
		mRelatedTopicGridView.setAdapter(mAdapter);
		mRelatedTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((MainActivity) appContext).changeView(
						ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL),
						relatedList.get(position).getResourceName(),
						relatedList.get(position).getResourceId());

			}
		});
		return detailLayout;
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT)
						.show();
				// the failed page is asked for again on the next pull
				cpage--;
				mRelatedTopicGridView.onRefreshComplete();
				break;
			case Constants.PARSE_RESOURCE_LIST:
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				// An empty page ends the refresh without rolling back cpage, so the next pull asks
				// for the page after it.
				if (relateResourceLists == null || relateResourceLists.size() == 0) {
					Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
					mRelatedTopicGridView.onRefreshComplete();
				} else {
					// Items are appended only while the list is shorter than msg.arg1: with arg1
					// 20, a list of 18 grows, while a list of 20 drops the page and shows the
					// no-more-data toast.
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
			default:
				break;
			}
		};
	};

	@Override
	public void init() {
		// The keys match the bundle built by the timeline buttons: catalogId, isAbroad and epoch.
		if (arguments != null) {
			catalogId = arguments.getInt("catalogId");
			abroad = arguments.getInt("isAbroad");
			epoch = arguments.getInt("epoch");
			timelineTitle.setText(arguments.getString("title"));
		}
		JsonParseService.getInstance().setHandler(handler);
		showDialog();
		// The page reset and the first request run off the main thread; loadRelatedResource shows
		// the dialog once more before sending.
		new Thread() {
			@Override
			public void run() {
				try {
					cpage = 1;
					relatedList.clear();
					loadRelatedResource(cpage);
					tempId = catalogId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void loadRelatedResource(int cpage) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("catalogId", "" + catalogId);
		params.addQueryStringParameter("cpage", "" + cpage);
		// Page size is fixed at 9, and cpage counts from 1.
		params.addQueryStringParameter("pageSize", "9");
		params.addQueryStringParameter("isAbroad", "" + abroad);
		params.addQueryStringParameter("epoch", "" + epoch);
		try {
			showDialog();
			JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_TIME_LINE,
					Constants.PARSE_RESOURCE_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
