/*
 * Shows a catalog's audio resources in a grid that grows one page at a time as the user pulls up
 * from its bottom. init clears the list, resets the page to 1 and starts a background request. The
 * JSON parse service sends the parsed page back through handler on the main thread, which tags
 * each item as audio and appends it to the list the adapter draws from. The page counter cpage is
 * shared by the pull listener, the request builder and the handler, which steps it back when a
 * request fails. Tapping an item opens the audio player with that resource's id.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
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
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;

import java.util.ArrayList;

/**
 * 
 * @Type : StadiumAudioResourceListFragment
 * @Uses : 小剧场列表
 * 
 */
public class StadiumAudioResourceListFragment extends BaseFragment {

	@ViewInject(R.id.video_gridview)
	private PullToRefreshGridView mVideoResourceGridView;
	@ViewInject(R.id.title)
	private TextView catalogTitle;
	/**
	 * Backing list shared with mAdapter, so adding to it and calling notifyDataSetChanged is how
	 * rows appear.
	 */
	ArrayList<ResourceVO> videoList;
	
	private int catalogId;
	/**
	 * Passed to the adapter unchanged as -1.
	 */
	private int limitNum = -1;

	ResourceListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.video_list_layout,
				container, false);
		ViewUtils.inject(this, detailLayout);
		videoList = new ArrayList<ResourceVO>();
		// With PULL_FROM_END the grid only pulls from its bottom, and each pull means "load the
		// next page", not "reload".
		mVideoResourceGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mVideoResourceGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Example: after init has loaded page 1, the first pull moves cpage to 2
						// and requests page 2.
						cpage++;
						loadCatalog(cpage);
					}

				});
		mAdapter = new ResourceListAdapter(appContext, videoList, limitNum);
		mVideoResourceGridView.setAdapter(mAdapter);
		mVideoResourceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),AudioPlayerActivity.class);
				// position indexes videoList directly because the adapter was built over this same
				// list.
				intent.putExtra("id", videoList.get(position).getResourceId());
				startActivity(intent);
			}
		});
		return detailLayout;

	}

	@Override
	public void init() {

		// When arguments is null nothing is loaded. catalogId is copied from the base class's id,
		// and the title comes from the "title" argument.
		if (arguments != null) {
			catalogTitle.setText(arguments.getString("title"));
			catalogId = id;
			// Registers this fragment's handler on the shared parse service before any request
			// goes out, so the parsed reply is delivered here.
			JsonParseService.getInstance().setHandler(handler);
			showDialog();
			// Each init restarts paging at page 1 with an emptied list, emptied here on the main
			// thread and the grid told of it.
			cpage = 1;
			videoList.clear();
			mAdapter.notifyDataSetChanged();
			// The request starts on a worker thread so the main thread is not held up while it is
			// sent.
			new Thread() {
				public void run() {
					loadCatalog(cpage);
				};
			}.start();
		}
	}
	
	/**
	 * hideDialog runs first for every message, so the dialog shown by init or loadCatalog closes
	 * whatever the result.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT)
						.show();
				// the failed page is asked for again on the next pull
				cpage--;
				mVideoResourceGridView.onRefreshComplete();
				break;
			case Constants.PARSE_RESOURCE_LIST:
				@SuppressWarnings("unchecked")
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				// Each item is marked as an audio resource before it joins the list.
				for (int i = 0; relateResourceLists != null && i < relateResourceLists.size(); i++) {
					relateResourceLists.get(i).setResourceType("audio");
				}
				if (relateResourceLists == null
						|| relateResourceLists.size() == 0) {
					Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT)
							.show();
					mVideoResourceGridView.onRefreshComplete();
				} else {
					// New items are appended only while the list holds fewer than msg.arg1
					// entries. Example: with 8 per page, two pages give 16 items; if arg1 is 16, a
					// third page is dropped and "没有更多数据" is shown instead.
					if (videoList.size() < msg.arg1) {
						videoList.addAll(relateResourceLists);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT)
								.show();
					}
					// This ends the pull indicator; the empty branch above ends it too.
					mVideoResourceGridView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Page number of the last page requested, 1-based, set to 1 by init.
	 */
	int cpage;

	/**
	 * Asks for page cpage of catalogId with 8 items per page; the result arrives later through
	 * handler. An exception thrown while sending is only printed.
	 */
	private void loadCatalog(int cpage) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("catalogId", "" + catalogId);
		params.addQueryStringParameter("cpage", "" + cpage);
		params.addQueryStringParameter("pageSize", "8");
		try {
			showDialog();
			JsonRequestService.getAuthorRelateResources(appContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
