/*
 * Shows a paged grid of resources from one catalog, fetched from one of four server endpoints
 * picked by the "mutilType" argument, with catalogs 11 and 12 shown in a second grid. onCreateView
 * uses "catalogId" to choose which grid is visible. init resets the page, binds one shared list
 * and adapter to both grids, sets the refresh mode and buttons, then requests the first page.
 * loadData sends requests through JsonRequestService, and parsed pages come back as
 * PARSE_RESOURCE_LIST messages to the handler registered with JsonParseService, which appends
 * them. The exchange button and the radio group advance or reset cpage and reload.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;
import java.util.List;

public class ResourceBrowseFragment extends BaseFragment {

	
	@ViewInject(R.id.refreshGridview)
	private PullToRefreshGridView mGridView;
	@ViewInject(R.id.refreshGridview_video)
	private PullToRefreshGridView mGridViewVideo;
	@ViewInject(R.id.exchangeBtn)
	Button exchangeBtn;
	@ViewInject(R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.nativeBtn)
	RadioButton nativeBtn;
	
	
	
	/**
	 * Both grids share this list through one adapter; the handler appends each page to it, and the
	 * exchange button and radio group clear it in place.
	 */
	List<ResourceVO> resourceList;
	ResourceListAdapter resourceListAdapter;
	
	
	/**
	 * Page sent as cpage: pull-to-refresh and the exchange button increment it first, while init
	 * and radio changes reset it to 1.
	 */
	int cpage =1;
	/**
	 * Catalog sent as catalogId; 11 or 12 selects the video grid and a page size of 8 instead of
	 * 9. It stays 1 when there are no arguments.
	 */
	int navIndex=1;
	/**
	 * Taken from "mutilType"; it picks the title from StadiumCatalogFragment.mutilTypeArr, the
	 * refresh mode and the endpoint in loadData.
	 */
	int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resource_browse, null);
		ViewUtils.inject(this, view);
		// With no arguments both grids keep the visibility set in the layout.
		if(arguments!=null){
			navIndex  =arguments.getInt("catalogId");
			if(navIndex==11||navIndex==12){
				mGridView.setVisibility(View.GONE);
				mGridViewVideo.setVisibility(View.VISIBLE);
			}else{
				mGridView.setVisibility(View.VISIBLE);
				mGridViewVideo.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void init() {
		// Points the shared JsonParseService at this fragment's handler so parsed resource lists
		// land here; SearchFragment calls the same setter in its own init.
		JsonParseService.getInstance().setHandler(handler);
		// 缓存的实例再次显示时从第一页开始
		cpage = 1;
		// A fresh list and adapter on each init drop rows from an earlier display, and sharing
		// them means whichever grid is visible shows the same rows.
		resourceList = new ArrayList<ResourceVO>();
		resourceListAdapter = new ResourceListAdapter(appContext, resourceList, -1);
		mGridView.setAdapter(resourceListAdapter);
		mGridViewVideo.setAdapter(resourceListAdapter);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				
				// Pulling from the end requests the next page; the handler appends it rather than
				// replacing the rows.
				cpage++;
				loadData(cpage);
				
			}
		});
		mGridViewVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				
				cpage++;
				loadData(cpage);
				
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// In the image grid only "image" items react, opening the detail view in
				// MainActivity with the item's name and id; other types are ignored.
				if(resourceList.get(position).getResourceType().equals("image")){
					((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL), resourceList.get(position).getResourceName(), resourceList.get(position).getResourceId());
				}
				
			}
			
		});
		mGridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// In the video grid only "video" items react, starting VideoPlayerActivity with
				// the resource id under "id".
				if(resourceList.get(position).getResourceType().equals("video")){
					Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
					intent.putExtra("id", resourceList.get(position).getResourceId());
					startActivity(intent);
				}
			}});
		// Without arguments no title, mode or first request is set up, so nothing loads.
		if(arguments!=null){
		index = arguments.getInt("mutilType");
		title.setText(StadiumCatalogFragment.mutilTypeArr[index]);
		switch (index) {
		// Types 0 to 2 show one fixed page with pull-to-refresh turned off; the exchange button
		// fetches a different page instead.
		case 0:
		case 1:
		case 2:
			mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			mGridViewVideo.setMode(PullToRefreshBase.Mode.DISABLED);
			exchangeBtn.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
			break;
		// Type 3 pages forward by pulling from the end, and the radio group chooses native or
		// foreign items.
		case 3:
			mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mGridViewVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			radioGroup.setVisibility(View.VISIBLE);
			exchangeBtn.setVisibility(View.GONE);
			break;
			default:
				break;
		}
		loadData(cpage);
		}

	}
	private void loadData(int page){
		// The dialog shown here is hidden by the handler when any message arrives.
		showDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cpage", page+"");
		// Example: catalogId 11 on page 2 sends cpage=2, pageSize=8, catalogId=11.
		if(navIndex==11||navIndex==12){
			params.addQueryStringParameter("pageSize", "8");
		}else{
			params.addQueryStringParameter("pageSize", "9");
		}
		
		params.addQueryStringParameter("catalogId",navIndex+"");
		// An index outside 0 to 3 leaves the url empty.
		String url="";
		switch (index) {
		case 0:
			url = Constants.INTERFACE_RANDOM;
			break;
		case 1:
			url = Constants.INTERFACE_NEWEST;
			break;
		case 2:
			url = Constants.INTERFACE_HOME_HOT;
			break;
		case 3:
			url = Constants.INTERFACE_TIME_LINE;
			// isAbroad is "0" while nativeBtn is checked and "1" otherwise.
			params.addQueryStringParameter("isAbroad", nativeBtn.isChecked()?"0":"1");
			break;
		default:
			break;
		}
		
		JsonRequestService.commonHttpRequest(appContext, params, url, Constants.PARSE_RESOURCE_LIST);
	}
	
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideDialog();
			
			switch (msg.what) {
			case Constants.PARSE_RESOURCE_LIST:
				// resourceList stays null until init runs, so an earlier message is ignored.
				if(resourceList!=null){
					try{
					resourceList.addAll((List<ResourceVO>)msg.obj);
					resourceListAdapter.notifyDataSetChanged();
					// Both grids end their refresh because either one may be the visible grid.
					mGridView.onRefreshComplete();
					mGridViewVideo.onRefreshComplete();
					}catch(Exception e){
						
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@OnClick(R.id.exchangeBtn)
	public void onExchangeBtn(View v){
		// Exchange replaces the grid rather than appending. Example: after init cpage is 1, so the
		// first press clears the rows and requests page 2.
		resourceList.clear();
		
		cpage++;
		loadData(cpage);
	}
	@OnRadioGroupCheckedChange(R.id.radioGroup)
	public void onCheckedChanged(RadioGroup group,int checkedId){
		// Switching between native and foreign restarts at page 1 with an empty list; loadData
		// reads nativeBtn to set isAbroad.
		cpage = 1;
		resourceList.clear();
		switch(checkedId){
		case R.id.nativeBtn:
			loadData(cpage);
			break;
		case R.id.foreignBtn:
			loadData(cpage);
			break;
			default:
				break;
		}
	}
	
}
