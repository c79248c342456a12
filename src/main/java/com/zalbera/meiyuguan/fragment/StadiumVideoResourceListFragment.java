/*
 * Shows the videos of one catalog in a grid that loads eight more each time it is pulled from the
 * end; tapping a video opens the player with its resource id. init reads the title and id, resets
 * paging and requests page 1 from a new thread. Each later pull increments cpage and requests the
 * next page on the main thread. Replies come back through handler, which appends a page to
 * videoList and refreshes the adapter, or steps cpage back on failure.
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
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;

import java.util.ArrayList;

/**
 * 视频列表（场馆相关）
 *
 */
public class StadiumVideoResourceListFragment extends BaseFragment {

	@ViewInject(R.id.video_gridview)
	private PullToRefreshGridView mVideoResourceGridView;

	@ViewInject(R.id.title)
	private TextView catalogTitle;
	
	ArrayList<ResourceVO> videoList;
	ResourceListAdapter mAdapter;
	private int catalogId;
	/**
	 * Passed unchanged to the list adapter.
	 */
	private int limitNum = -1;
	/**
	 * Last page requested, starting at 1; it moves ahead before a pull's request and back after a
	 * failed reply.
	 */
	int cpage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 这里通过inflater加载界面布局文件得到布局对象
		View detailLayout = inflater.inflate(R.layout.video_list_layout, container, false);
		ViewUtils.inject(this, detailLayout);
		videoList = new ArrayList<ResourceVO>();
		mVideoResourceGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mVideoResourceGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						cpage++;
						loadCatalog(cpage);
					}
				});
		mAdapter = new ResourceListAdapter(
				appContext, videoList, limitNum);
		mVideoResourceGridView.setAdapter(mAdapter);
		
		// 为作品添加启动事件
        mVideoResourceGridView
    			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);	
    					// 给下一个activity传递资源id
    					intent.putExtra("id", videoList.get(position).getResourceId());
    					startActivity(intent);
    				}
    			});
		return detailLayout;
	}
	@Override
	public void init() {
		// Without arguments nothing is loaded and the grid stays empty.
		if (arguments != null) {
			catalogTitle.setText(arguments.getString("title"));
			// catalogId is copied from the fragment's id, which must be set before init runs.
			catalogId = this.id;
			// Handler 处理消息
			JsonParseService.getInstance().setHandler(handler);
			showDialog();
			// Restarts paging: cpage goes back to 1 and the list is emptied, here on the main
			// thread with the grid told of it, before page 1 is requested.
			cpage = 1;
			videoList.clear();
			mAdapter.notifyDataSetChanged();
			new Thread() {
				@Override
				public void run() {
					loadCatalog(cpage);
				}
			}.start();
		}
	}
	
	private void loadCatalog(int cpage) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("catalogId", catalogId+"");
		params.addQueryStringParameter("cpage", cpage + "");
		// The reply's arg1 is later compared with the list size in handler to decide whether this
		// page is kept.
		params.addQueryStringParameter("pageSize", "8");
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
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail,
						Toast.LENGTH_SHORT).show();
				// the failed page is asked for again on the next pull
				cpage--;
				mVideoResourceGridView.onRefreshComplete();
				break;
			case Constants.PARSE_RESOURCE_LIST:
				ArrayList<ResourceVO> newList = (ArrayList<ResourceVO>) msg.obj;
				// An empty page ends this pull without moving cpage back, so the next pull asks
				// for the page after it.
				if (newList == null || newList.size() == 0) {
					Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
					mVideoResourceGridView.onRefreshComplete();
					break;
				}
				// Pages are appended only while the list is shorter than arg1. Example: with arg1
				// = 20 and 16 items held, the next 8 are added to make 24, and any later page is
				// refused with a toast.
				if (videoList.size() < msg.arg1) {
					videoList.addAll(newList);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT)
							.show();
				}
				// Every reply path ends the pull animation so the grid can be pulled again.
				mVideoResourceGridView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
