/*
 * Shows a two-page timeline of artworks for one catalog. Page 0 holds six domestic eras and page 1
 * holds three foreign eras, and each era has its own grid plus a button that opens a full list.
 * init builds both pages, registers the handler with the shared parse service, and sends one
 * request per era of the page shown first. Each reply comes back through handler, which routes it
 * into the matching grid by the epoch of its first item. The radio group and the pager keep each
 * other in step, and isAbroad, which only the radio group sets, decides which grid list a reply is
 * routed to.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.DisableMoveGridViewForScrollView;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends BaseFragment{

	  /**
	   * Catalog sent with every request; it stays 1 unless the arguments carry a catalogId.
	   */
	  int catalogId = 1;
	  /**
	   * 0 while the domestic page is selected and 1 for the foreign one; it is assigned only in
	   * onCheckedChanged and read when a reply is routed and when a button builds its bundle.
	   */
	  int isAbroad = 0;//默认国内
	  
	  @ViewInject(R.id.timeline_pager) ViewPager mPager;
	  @ViewInject(R.id.inlandBtn) RadioButton inlandBtn;
	  @ViewInject(R.id.foreignBtn) RadioButton foreignBtn;
	  @ViewInject(R.id.linearlayout_add) LinearLayout linearLayoutAdd;
	  
	  List<View> viewList;
	  Button more1;
	  Button more2;
	  Button more3;
	  Button more4;
	  Button more5;
	  Button more6;
	  
	  Button moreForeign1;
	  Button moreForeign2;
	  Button moreForeign3;
	  
	  LinearLayout linearLayout3;
	  LinearLayout linearLayout12;
	  TextView noResourceTextView;
	  
	  /**
	   * Era titles in display order, where index i is epoch i+1; the array lengths set how many
	   * requests each page sends (6 and 3) and which titles the buttons pass on.
	   */
	  public String[] inlandTimelineArr =    {"秦汉及以前","魏晋南北朝","隋唐","五代十国宋元","明清","近现代"};
	  public String[] foreignTimelineArr =   {"史前及古代","中世纪至文艺复兴","近现代"};
	  /**
	   * Grids in epoch order: element i shows the reply for epoch i+1 of its page.
	   */
	  List<DisableMoveGridViewForScrollView> gridListInland;
	  List<DisableMoveGridViewForScrollView> gridListForeign;
	  ResourceListAdapter resourceListAdapter;
	  BitmapUtils bitmapUtils ;
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		 View timeLineView = inflater.inflate(R.layout.timeline_viewpager, null);
		 ViewUtils.inject(this, timeLineView);
	    return timeLineView;
	  }

	  @Override
	  public void init() {
		  // arguments comes from the base class; without it catalogId keeps its default of 1.
		  if (null != arguments) {
			  catalogId = arguments.getInt("catalogId");
		  }
		  // Registers this fragment's handler with the parse service singleton, which is how
		  // parsed replies to the requests below reach handleMessage.
		  JsonParseService.getInstance().setHandler(handler);
		  viewList = new ArrayList<View>();
	      // Both pages are inflated once here and kept for the fragment's life; TimelineAdapter
	      // only attaches and detaches these same views.
	      View view1 = LayoutInflater.from(appContext).inflate(R.layout.timeline_inland, null);
	      View view2 = LayoutInflater.from(appContext).inflate(R.layout.timeline_foreign, null);
	      
	      DisableMoveGridViewForScrollView timeGridView1 = (DisableMoveGridViewForScrollView)view1.findViewById(R.id.time1_gridview);
	      DisableMoveGridViewForScrollView timeGridView2 = (DisableMoveGridViewForScrollView)view1.findViewById(R.id.time2_gridview);
	      DisableMoveGridViewForScrollView timeGridView3 = (DisableMoveGridViewForScrollView)view1.findViewById(R.id.time3_gridview);
	      DisableMoveGridViewForScrollView timeGridView4 = (DisableMoveGridViewForScrollView)view1.findViewById(R.id.time4_gridview);
	      DisableMoveGridViewForScrollView timeGridView5 = (DisableMoveGridViewForScrollView)view1.findViewById(R.id.time5_gridview);
	      DisableMoveGridViewForScrollView timeGridView6 = (DisableMoveGridViewForScrollView)view1.findViewById(R.id.time6_gridview);
	      // The foreign layout reuses the grid ids of the domestic one, so each lookup must be
	      // made on the right parent view.
	      DisableMoveGridViewForScrollView timeGridViewForeign1 = (DisableMoveGridViewForScrollView)view2.findViewById(R.id.time1_gridview);
	      DisableMoveGridViewForScrollView timeGridViewForeign2 = (DisableMoveGridViewForScrollView)view2.findViewById(R.id.time2_gridview);
	      DisableMoveGridViewForScrollView timeGridViewForeign3 = (DisableMoveGridViewForScrollView)view2.findViewById(R.id.time3_gridview);
	      
	      more1 = (Button) view1.findViewById(R.id.more1_btn);
	      more2 = (Button) view1.findViewById(R.id.more2_btn);
	      more3 = (Button) view1.findViewById(R.id.more3_btn);
	      more4 = (Button) view1.findViewById(R.id.more4_btn);
	      more5 = (Button) view1.findViewById(R.id.more5_btn);
	      more6 = (Button) view1.findViewById(R.id.more6_btn);
	      moreForeign1 = (Button) view2.findViewById(R.id.more1_foreign_btn);
	      moreForeign2 = (Button) view2.findViewById(R.id.more2_foreign_btn);
	      moreForeign3 = (Button) view2.findViewById(R.id.more3_foreign_btn);
	      linearLayout12 = (LinearLayout) view2.findViewById(R.id.linearlayout1_2);
	      linearLayout3 = (LinearLayout) view2.findViewById(R.id.linearlayout3);
	      noResourceTextView = (TextView) view2.findViewById(R.id.no_resource);
	      
	      gridListInland = new ArrayList<DisableMoveGridViewForScrollView>();
	      gridListForeign = new ArrayList<DisableMoveGridViewForScrollView>();
	   
	      gridListInland.add(timeGridView1);
	      gridListInland.add(timeGridView2);
	      gridListInland.add(timeGridView3);
	      gridListInland.add(timeGridView4);
	      gridListInland.add(timeGridView5);
	      gridListInland.add(timeGridView6);
	      
	      gridListForeign.add(timeGridViewForeign1);
	      gridListForeign.add(timeGridViewForeign2);
	      gridListForeign.add(timeGridViewForeign3);
	      
	      // One listener type per page; each works out the epoch from the id of the clicked
	      // button.
	      more1.setOnClickListener(new ButtonListener());
	      more2.setOnClickListener(new ButtonListener());
	      more3.setOnClickListener(new ButtonListener());
	      more4.setOnClickListener(new ButtonListener());
	      more5.setOnClickListener(new ButtonListener());
	      more6.setOnClickListener(new ButtonListener());
	      
	      moreForeign1.setOnClickListener(new ForeignButtonListene());
	      moreForeign2.setOnClickListener(new ForeignButtonListene());
	      moreForeign3.setOnClickListener(new ForeignButtonListene());
	      Util.applyFont(appContext, view1);
	      Util.applyFont(appContext, view2);
	      viewList.add(view1);
	      viewList.add(view2);
	      // Catalog 2 shows only the no-resource text on the foreign page; removeTitle applies a
	      // finer rule later, once a reply comes back empty.
	      if(catalogId == 2){
	    	  noResourceTextView.setVisibility(View.VISIBLE);
	    	  linearLayout12.setVisibility(View.GONE);
	    	  linearLayout3.setVisibility(View.GONE);
	      }else{
	    	  linearLayout12.setVisibility(View.VISIBLE);
	    	  linearLayout3.setVisibility(View.VISIBLE);
	    	  noResourceTextView.setVisibility(View.GONE);
	      }
	      mPager.setAdapter(new TimelineAdapter());
	      // Swiping to a page checks the matching radio button, which is what updates isAbroad,
	      // then requests every era of the new page again.
	      mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				if(pos == 0){
					inlandBtn.setChecked(true);
					// Epochs are 1-based: 1 to 6 here and 1 to 3 for the foreign page.
					for (int i = 1; i <= inlandTimelineArr.length; i++) {
						loadData(catalogId, 0, i);
					}
				}else{
				    foreignBtn.setChecked(true);
					for (int i = 1; i <= foreignTimelineArr.length; i++) {
						loadData(catalogId, 1, i);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int pos) {
			}
		});
	      // Initial load: one request per era of the page that is current right after the adapter
	      // is set.
	      if(mPager.getCurrentItem() == 0){
	    	  for (int i = 1; i <= inlandTimelineArr.length; i++) {
					loadData(catalogId, 0, i);
				}
	      }else{
	    	  for (int i = 1; i <= foreignTimelineArr.length; i++) {
					loadData(catalogId, 1, i);
				}
	      }
	      
	  }

	  
	  /**
	   * Runs when a reply is empty. Catalog 2 shows only the no-resource text. Catalogs 3, 13 and
	   * 14 hide the container of the first two foreign sections but keep the third. Any other
	   * catalog shows both containers. Only views of the foreign page are touched.
	   */
	  private void removeTitle(){//屏蔽标题头部
		  if(catalogId == 2){
			  noResourceTextView.setVisibility(View.VISIBLE);
			  linearLayout12.setVisibility(View.GONE);
	    	  linearLayout3.setVisibility(View.GONE);
		  }else if(catalogId == 14 || catalogId == 13 || catalogId == 3){
			  noResourceTextView.setVisibility(View.GONE);
			  linearLayout12.setVisibility(View.GONE);
			  linearLayout3.setVisibility(View.VISIBLE);
		  }else{
			  noResourceTextView.setVisibility(View.GONE);
	    	  linearLayout12.setVisibility(View.VISIBLE);
	    	  linearLayout3.setVisibility(View.VISIBLE);
		  }
	  }
	  /**
	   * 请求数据
	   * @param catalogId
	   * @param isAbroad
	   * @param epoch
	   */
	  private void loadData(int catalogId, int isAbroad,int epoch){
		  // Each call shows the dialog and sends one request; the result arrives later in handler
		  // tagged PARSE_RESOURCE_LIST, and every reply hides the dialog again. The isAbroad
		  // parameter shadows the field, so a request carries the side passed in.
		  RequestParams params = new RequestParams();
		  showDialog();
		  params.addQueryStringParameter("catalogId", ""+catalogId);
	      params.addQueryStringParameter("isAbroad", ""+isAbroad);
	      params.addQueryStringParameter("epoch", ""+epoch);
	      JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_TIME_LINE, Constants.PARSE_RESOURCE_LIST);
	  }
	  
	  /**
	   * 载入GridView 
	   */
	  private void loadTimelineResource(final ArrayList<ResourceVO> arrayList,String epoch){
		  // The reply's epoch string picks the grid: with isAbroad 0 and epoch "4", index 3 yields
		  // the grid with id time4_gridview. The foreign list is read only when it has that many
		  // entries, and a non-numeric epoch makes parseInt throw.
		  int resultEpoch = Integer.parseInt(epoch);
		  GridView timeGridView= new GridView(appContext);
		  if(isAbroad == 0){
			  timeGridView = gridListInland.get(resultEpoch - 1);
		  }else if(gridListForeign.size() >= resultEpoch){
			  timeGridView = gridListForeign.get(resultEpoch - 1);
		  }
		  if(timeGridView != null){
			  // A new adapter replaces whatever the grid showed before, so a repeated request for
			  // the same era refreshes the grid instead of appending to it.
			  timeGridView.setAdapter(new ResourceListAdapter(appContext,arrayList,3));
			  timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Opens the detail view for the tapped item, using the list captured for this
					// grid.
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						((MainActivity) appContext).changeView(ViewIndex
								.getView(ViewIndex.VIEW_RESOURCE_DETAIL), arrayList.get(position).getResourceName(),arrayList.get(position).getResourceId());
					}
				});
		  }
	  }
	  
	  /**
	   * Serves the two prebuilt pages; isViewFromObject compares identity because instantiateItem
	   * returns the page view itself as its key.
	   */
	  class TimelineAdapter extends PagerAdapter{

		    @Override
		    public int getCount() {
		      return viewList.size();
		    }

		    @Override
		    public boolean isViewFromObject(View arg0, Object arg1) {
		      return arg0 == arg1;
		    }

		    @Override
		    public Object instantiateItem(ViewGroup container, int position) {
		      container.addView(viewList.get(position));
		      return viewList.get(position);
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		      container.removeView(viewList.get(position));
		    }

		  }

	 
	  /**
	   * Every message hides the loading dialog, even while other era requests are still
	   * outstanding.
	   */
	  Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideDialog();
				switch (msg.what) {
				case Constants.HTTP_FAILURE:
					Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
					break;
					case Constants.PARSE_RESOURCE_LIST:
						@SuppressWarnings("unchecked")
						final ArrayList<ResourceVO> arrayList = (ArrayList<ResourceVO>) msg.obj;
						// An empty or missing list has no epoch to route by, so only section
						// visibility is adjusted.
						if(arrayList==null||arrayList.size()<=0){
							removeTitle();
						}else{
							if(arrayList != null && arrayList.size() > 0){
								// Only the first item's epoch is read, so all items of one reply
								// are placed in that era's grid.
								if(arrayList.get(0).getEpoch() != null){
									loadTimelineResource(arrayList,arrayList.get(0).getEpoch());
								}
							}
						}
						break;

					default:
						break;
					}
			}
		};
		/**
		 * Opens the full list for one domestic era. The bundle carries catalogId, the current
		 * isAbroad and the pressed button's epoch, and the title from inlandTimelineArr goes along
		 * as the view title. For example, more3_btn gives epoch 3 and title index 2.
		 */
		private class ButtonListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("catalogId", catalogId);
				b.putInt("isAbroad", isAbroad);
				switch (v.getId()) {
				case R.id.more1_btn:
					b.putInt("epoch", 1);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),inlandTimelineArr[0],b);
					break;
				case R.id.more2_btn:
					b.putInt("epoch", 2);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),inlandTimelineArr[1],b);
					break;
				case R.id.more3_btn:
					b.putInt("epoch", 3);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),inlandTimelineArr[2],b);
					break;
				case R.id.more4_btn:
					b.putInt("epoch", 4);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),inlandTimelineArr[3],b);
					break;
				case R.id.more5_btn:
					b.putInt("epoch", 5);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),inlandTimelineArr[4],b);
					break;
				case R.id.more6_btn:
					b.putInt("epoch", 6);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),inlandTimelineArr[5],b);
					break;
				}
			}
		}
		
		/**
		 * Same as ButtonListener, for the three foreign eras, with titles taken from
		 * foreignTimelineArr.
		 */
		private class ForeignButtonListene implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("catalogId", catalogId);
				b.putInt("isAbroad", isAbroad);
				switch (v.getId()) {
				case R.id.more1_foreign_btn:
					b.putInt("epoch", 1);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),foreignTimelineArr[0],b);
					break;
				case R.id.more2_foreign_btn:
					b.putInt("epoch", 2);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),foreignTimelineArr[1],b);
					break;
				case R.id.more3_foreign_btn:
					b.putInt("epoch", 3);
					((MainActivity) appContext).changeView(ViewIndex
							.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE_SUB),foreignTimelineArr[2],b);
					break;
					
				}
			}
		}
		/**
		 * Bound through the xUtils annotation during ViewUtils.inject; selects the matching page
		 * and records which side later replies belong to.
		 */
		@OnRadioGroupCheckedChange(R.id.radio_group)
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.foreignBtn:
				mPager.setCurrentItem(1);
				isAbroad = 1;
				break;
			case R.id.inlandBtn:
				mPager.setCurrentItem(0);
				isAbroad = 0;
				break;
			}
		}
}
