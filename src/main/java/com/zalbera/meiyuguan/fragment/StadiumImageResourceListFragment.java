/*
 * Shows a catalog's image and text resources in a grid that loads another page of 9 each time the
 * user pulls up from its bottom. init resets the page to 1, empties the list and sends the first
 * request on a worker thread. The JSON parse service delivers each parsed page to handler, which
 * appends it to the list the adapter draws from and ends the pull indicator. The shared page
 * counter cpage goes up on each pull and back down after a failed request. Tapping an item opens
 * the resource detail view with that item's name and id.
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

/**
 * 
 * @Type : StadiumImageResourceListFragment
 * @Uses : 小剧场列表 - 图文列表
 * 
 */
public class StadiumImageResourceListFragment extends BaseFragment {

	@ViewInject(R.id.refreshGridview)
	private PullToRefreshGridView mRelatedTopicGridView;
	@ViewInject(R.id.timeline_title)
	private TextView timelineTitle;

	private int catalogId;
	/**
	 * Backing list shared with mAdapter. Rows change only by editing this list and then calling
	 * notifyDataSetChanged.
	 */
	ArrayList<ResourceVO> relatedList;
	ResourceListAdapter mAdapter;
	/**
	 * cpage is the 1-based page last requested. tempId is set to catalogId after the first request
	 * is sent.
	 */
	int cpage, tempId;
	private int limitNum = -1;
	ResourceVO resourceDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.timeline_sub_layout,
				container, false);
		ViewUtils.inject(this, detailLayout);
		relatedList = new ArrayList<ResourceVO>();
		// Only pulling from the bottom is enabled, and it always means "fetch the next page".
		mRelatedTopicGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRelatedTopicGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Example: with page 1 shown, a pull sets cpage to 2 and requests items 10
						// to 18.
						cpage++;
						loadRelatedResource(cpage);
					}

				});
		mAdapter = new ResourceListAdapter(appContext, relatedList, limitNum);
		mRelatedTopicGridView.setAdapter(mAdapter);
		mRelatedTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes relatedList directly, since the adapter wraps the same
				// list.
				MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL),
						relatedList.get(position).getResourceName(),
						relatedList.get(position).getResourceId());
			}
		});
		return detailLayout;
	}

	@Override
	public void init() {
		if (arguments != null) {
			// catalogId comes from the base class's id, and the title from the "title" argument;
			// without arguments the previous catalogId is requested again.
			catalogId = id;
			timelineTitle.setText(arguments.getString("title"));
		}
		// The handler is registered on the shared parse service before the request, so the reply
		// reaches this fragment.
		JsonParseService.getInstance().setHandler(handler);
		showDialog();
		// Paging restarts at page 1 with an emptied list each time init runs, even when arguments
		// is null; the list is emptied here on the main thread and the grid told of it.
		cpage = 1;
		relatedList.clear();
		mAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				try {
					loadRelatedResource(cpage);
					tempId = catalogId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Builds the query for one page of 9 items of catalogId. The reply comes later through
	 * handler, not as a return value.
	 */
	private void loadRelatedResource(int cpage) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("catalogId", "" + catalogId);
		params.addQueryStringParameter("cpage", "" + cpage);
		params.addQueryStringParameter("pageSize", "9");
		try {
			showDialog();
			JsonRequestService.getAuthorRelateResources(appContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every reply, whatever its type.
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
				@SuppressWarnings("unchecked")
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				// An empty or null page shows "没有相关作品" and adds nothing.
				if (relateResourceLists == null
						|| relateResourceLists.size() == 0) {
					Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT)
							.show();
					mRelatedTopicGridView.onRefreshComplete();
				} else {
					// Items are appended only while the list holds fewer than msg.arg1 entries.
					// Example: with 9 per page and arg1 of 18, page 3 arrives when 18 items are
					// shown, so it is dropped and "没有更多数据" is shown.
					if (relatedList.size() < msg.arg1) {
						relatedList.addAll(relateResourceLists);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT)
								.show();
					}
					// The pull indicator is ended after a page; the empty branch above ends it too.
					mRelatedTopicGridView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		};
	};

}
