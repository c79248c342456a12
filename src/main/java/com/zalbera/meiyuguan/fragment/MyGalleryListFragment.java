/*
 * Shows the user's own uploaded gallery images in a three-column grid inside a pull-to-refresh
 * scroll view, twelve at a time. init builds the list and adapter, wires the pull-from-end and
 * item-click listeners, then requests page 1. Each pull raises cpage and calls getMyImageList.
 * Page replies are handled by handler and delete replies by the adapter's handlerDel, so each
 * request first sets its own handler on the shared JsonParseService instance. Item clicks open
 * CommonDetailImageActivity, and each row's delete button removes its image on the server and, on
 * success, from the list.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.CommonDetailImageActivity;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.MyGalleryImgListVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * MyGalleryListFragment 我的画廊列表
 *
 */
public class MyGalleryListFragment extends BaseFragment {

	/**
	 * Outer pull-to-refresh container. Pulling from its end loads the next page, and each reply to
	 * a page request ends its refresh state.
	 */
	@ViewInject(R.id.gridMyUploadedView1)
	private PullToRefreshScrollView gridMyUploadedView1;
	@ViewInject(R.id.gridMyUploadedView2)
	private GridViewForScrollView gridMyUploadedView2;
  
    /**
     * The adapter is built on this same list object, so appended pages, deletions and item clicks
     * all act on one list.
     */
    List<MyGalleryImgListVO> uploadedImgList;  //上传作品列表
    /**
     * 1-based page number sent as "cpage". It is raised before each pull request and lowered again
     * on HTTP failure.
     */
    int cpage = 1;
    int pageSize = 12;
    ImageListAdapter mImageAdapter;
    
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_my_gallery_list,null);  
        // Fills the @ViewInject fields from v. Until this runs, the grid fields are null.
        ViewUtils.inject(this,v);  
        return v;  
    };
    
    /**
     *
     * MyGalleryListFragment 我的画廊列表 初始化
     *
     */
	@Override
	public void init() {
		uploadedImgList = new ArrayList<MyGalleryImgListVO>();   
		mImageAdapter = new ImageListAdapter(uploadedImgList);
		
		// 上拉到底部加载更多
		gridMyUploadedView1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridMyUploadedView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The page number is raised before the request, so after page 1 the first
						// pull asks for page 2.
						cpage++;
						getMyImageList();
					}
		});
		
		gridMyUploadedView2.setAdapter(mImageAdapter);
		gridMyUploadedView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			 @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // Shows the clicked position on every click, even when the double-click check
                     // then blocks the opening.
                     Util.showToast(appContext, ">> "+position);
                     if(Util.isFastDoubleClick()==false){ 
             		   	Intent intent = new Intent(getActivity(),CommonDetailImageActivity.class);
             		   	Bundle b = new Bundle();
             		    // The detail screen gets the raw imgUrl under "imgUrl". The grid, by
             		    // contrast, prefixes SERVICE_URL before loading it.
             		    b.putString("imgUrl", uploadedImgList.get(position).getImgUrl());
             		    intent.putExtras(b) ; 
             		    startActivity(intent);
                     }
             }
		 });
		
		// Clearing and resetting here makes every init start again from page 1, even if rows were
		// already loaded.
		uploadedImgList.clear();
		cpage = 1; 
	
		getMyImageList();
	}
	
	
	/**
	 * getMyImageList 获取用户自己上传的作品列表
	 * * * * * * * *  */
    public void getMyImageList() {
      // Taking the shared handler back is needed because a delete click points it at handlerDel.
      JsonParseService.getInstance().setHandler(handler);
      RequestParams params = new RequestParams();
      params.addQueryStringParameter("cpage",""+cpage);
      params.addQueryStringParameter("pageSize",""+pageSize);
      JsonRequestService.commonHttpRequest(appContext, params,Constants.INTERFACE_GET_MY_GALLERY_IMG_LIST,Constants.USER_GET_MY_GALLERY_IMG_LIST);
	}
	
	
    /**
        *
        * handler 响应消息
        *
        */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideDialog();
			switch (msg.what) {
				 case Constants.USER_GET_MY_GALLERY_IMG_LIST:   // 我上传的作品
					 @SuppressWarnings("unchecked")
					 List<MyGalleryImgListVO> pageList = (List<MyGalleryImgListVO>) msg.obj;
					 // New rows are added only while the list is shorter than the count in arg1.
					 // For example, with arg1 30 and 24 rows, the page is appended; with 30 rows
					 // it is not. "No more data" appears only after page 1, and cpage is not
					 // rolled back here.
					 if(uploadedImgList.size()<msg.arg1){
						 uploadedImgList.addAll(pageList);
						 mImageAdapter.notifyDataSetChanged();
					 }else if(cpage!=1) {
						 Toast.makeText(appContext,"没有更多数据", Toast.LENGTH_SHORT).show();
					 }
					// Ends the refresh after either branch, so the pull indicator always stops.
					gridMyUploadedView1.onRefreshComplete();
				 break;
			
				case Constants.HTTP_FAILURE:
					 Toast.makeText(appContext,R.string.http_fail, Toast.LENGTH_SHORT).show();
					 // The failed page is asked for again on the next pull.
					 cpage--;
					 gridMyUploadedView1.onRefreshComplete();
				 break;
        }
      }
    };
    
      
    /**
        *
        * ImageListAdapter 适配器
        *
        */
	public class ImageListAdapter extends BaseAdapter {

    /**
     * This is the fragment's uploadedImgList, passed in by init.
     */
    private  List<MyGalleryImgListVO> list;
    boolean mixed = false;
   	private BitmapUtils bitmapUtils; 
   	/**
   	 * A single config shared by all rows. It shows default_res both while loading and when loading
   	 * fails.
   	 */
   	private BitmapDisplayConfig bitmapConfig;
   	/**
   	 * Position of the last delete click. handlerDel reads it when the reply arrives, so only the
   	 * latest pending delete is tracked.
   	 */
   	int index;
   	
	public ImageListAdapter(List<MyGalleryImgListVO> list) {
		this.list = list;
		bitmapUtils = BitmapHelp.getBitmapUtils(appContext);
		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setLoadFailedDrawable( appContext.getResources().getDrawable( R.drawable.default_res));
		bitmapConfig.setLoadingDrawable(appContext.getResources().getDrawable(R.drawable.default_res));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
	    	   bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
               // 每次都重新创建条目视图
               ImageResourceViewHolder mImageResourceViewHolder = new ImageResourceViewHolder();
               // A new row is inflated on every call, and any convertView passed in is replaced.
               convertView = LayoutInflater.from(parent.getContext())
                       .inflate(R.layout.item_image_gallery_list_gridview, parent,
                               false);
               Util.applyFont(parent.getContext(), convertView,
                       Constants.TF_SIMHEI);
               ViewUtils.inject(mImageResourceViewHolder, convertView);
               
    			// Each item's width is a third of the screen width after 50dp is taken off. For
    			// example, 1080px minus 150px (50dp at density 3) gives 930 / 3 = 310px.
    			int itemWidth = (Util.getDisplayWidth(appContext) - Util
    					.dip2px(appContext, 50))
        				/ 3;  //item的  宽度
    			// Height keeps a 190:220 width-to-height ratio using integer maths: 310 * 220 /
    			// 190 = 358px.
    			int itemHeight = itemWidth * 220 / 190;
        		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
    					FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
        		mImageResourceViewHolder.img.setLayoutParams(imageLayoutParams);
		
        		convertView.setTag(mImageResourceViewHolder);

		   // The loaded URL is SERVICE_URL followed directly by the item's imgUrl.
		   bitmapUtils.display(mImageResourceViewHolder.img,new StringBuffer().append(Constants.SERVICE_URL).append(list.get(position).getImgUrl()).toString(),bitmapConfig);
		   mImageResourceViewHolder.text.setVisibility(View.GONE);
		   // Every row here shows the delete button and hides the caption text.
		   mImageResourceViewHolder.imgDel.setVisibility(View.VISIBLE);
			mImageResourceViewHolder.imgDel.setOnClickListener(new View.OnClickListener(){		
				@Override
				public void onClick(View v) {				 
					 // The row's position is captured in the listener, so the server gets that
					 // item's imgId and handlerDel later removes that index.
					 delGalleryImg(list.get(position).getImgId(),position);
				}
			});

        } catch (Exception e) { }
          return convertView;
     }
		  
		
	class ImageResourceViewHolder {
		@ViewInject(R.id.image_item_img)
		ImageView img;
		@ViewInject(R.id.image_item_text)
		TextView text;
		@ViewInject(R.id.imgDel)
		ImageView imgDel;
	}


	
	   Handler handlerDel = new Handler() {
			public void handleMessage(Message msg) {
				// progressDialog is shown by delGalleryImg, so this dismisses it for any reply.
				progressDialog.dismiss();
				switch (msg.what) {
				 	case Constants.USER_DELETE_GALLERY_IMG:    //删除我的画廊图片
						 // Success is arg1 equal to 200. Any other value only shows the failure
						 // toast and keeps the row.
						 if(msg.arg1 ==200){
							 Util.showToast(appContext, "删除画廊图片成功！");
							 // Because list is uploadedImgList, the fragment's list shrinks too.
							 list.remove(index);
							 mImageAdapter.notifyDataSetChanged();
						}else{
							 Util.showToast(appContext, "删除画廊图片失败！");
					    }
		    		break;	
				}	
			}
		};
		
	  private void delGalleryImg(int imgId ,int position){
	       // Stored before the request so the reply handler knows which row to drop.
	       index=position;     
		   // Until getMyImageList runs again, replies on the shared service go to handlerDel.
		   JsonParseService.getInstance().setHandler(handlerDel);
		   RequestParams params = new RequestParams();
		   params.addQueryStringParameter("imgId",""+imgId);
		   JsonRequestService.commonHttpRequest(appContext, params,Constants.INTERFACE_DELETE_GALLERY_IMG, Constants.USER_DELETE_GALLERY_IMG);
		   progressDialog.show();
		}
	}		
		
		
}
