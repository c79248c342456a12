/*
 * Lists the user's favourites nine per page in a pull-to-refresh ListView, loading further pages
 * when the user pulls from the end. init builds favList and its adapter, sets the pull and click
 * listeners, and loads page 1 through getFavList. Page replies are handled by handler, which
 * appends rows, reports an expired login or an empty page, and lowers cpage on HTTP failure.
 * Clicking a row opens a resource detail view for images or a player for other types. Each row's
 * cancel button sets its own handler on the shared JsonParseService instance, sends the cancel on
 * a background thread, and drops the row on success.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.FavResVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * MyMarkFragment 我的收藏
 *
 */
public class MyMarkFragment extends BaseFragment {

	 /**
	  * Its pull from end triggers the next page, and every page reply ends its refresh state.
	  */
	 @ViewInject(R.id.markList)  
     PullToRefreshListView markList;  //收藏列表
     @ViewInject(R.id.lab)
     TextView lab;
     
	 /**
	  * The adapter holds this same list, so appends and removals here show in the rows.
	  */
	 ArrayList<FavResVO> favList;
	 ListAdapter listAdapter;
     /**
      * Left at 0 until init sets it to 1. It is raised on each pull and lowered on HTTP failure.
      */
     int cpage;

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	 View v=inflater.inflate(R.layout.fragment_mymark, null);  
	 	 ViewUtils.inject(this,v);  
	 	 return v;  
	 };
	 
	/**
	 *
	 * MyMarkFragment 我的收藏 初始化
	 *
	 */
	@Override
	public void  init() {
		// getFavList sets the handler again for each page, since a cancel-favourite click
		// replaces it with its own handler.
		JsonParseService.getInstance().setHandler(handler);
		favList = new ArrayList<FavResVO>();
        listAdapter = new ListAdapter(favList);  
        markList.setAdapter(listAdapter);  
        // 上拉到底部加载更多
 		markList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
 		markList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
 				@Override
 				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
 					cpage++;
					getFavList(cpage);  
 				}
 		});
		markList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //列表项 点击监听 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	// Click positions are one above favList indexes, so position-1 is the clicked
            	// item. Audio opens in the audio player, any other type but "image" as a video.
            	if(favList.get(position-1).getResource().getResourceType().equals("image")){ //图片
                    // Assumes appContext is the MainActivity at runtime. Otherwise this cast
                    // throws.
                    MainActivity activity = (MainActivity)appContext; 
               	    // Passes the resource name and resourceId so MainActivity can switch to the
               	    // resource detail view.
               	    activity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL),favList.get(position-1).getResource().getResourceName(),favList.get(position-1).getResourceId());
               	 }else{ //音频或视频
            		 // Only the type "audio" picks AudioPlayerActivity. Every other non-image
            		 // type, including null, falls to VideoPlayerActivity.
            		 Intent intent = new Intent(getActivity(), "audio".equals(favList.get(position-1).getResource().getResourceType()) ? AudioPlayerActivity.class : VideoPlayerActivity.class);
          		     intent.putExtra( "id",favList.get(position-1).getResourceId());   //视频ID
          		     startActivity(intent);
               	 }
        	
            }
         });
		 // Resets to page 1 so a repeated init does not keep old rows.
		 favList.clear();
		 cpage=1;
		 getFavList(cpage);   
	}

	 
	/**
	 * getFavList 获取收藏列表
	 * * * * * * * *  */
    private void getFavList(int page){
        // The dialog shown here is hidden at the start of handler for every reply.
        showDialog();
        JsonParseService.getInstance().setHandler(handler);
    	 RequestParams params = new RequestParams();
         params.addQueryStringParameter("cpage",""+page);
	     // The page size is fixed at 9 here. It is a separate value from the ones the adapter
	     // uses.
	     params.addQueryStringParameter("pageSize","9");
	     // The current time in milliseconds is added so each request URL differs.
	     params.addQueryStringParameter("time", ""+String.valueOf(System.currentTimeMillis()));
	     JsonRequestService.commonHttpRequest(appContext, params,Constants.INTERFACE_FAV_LIST,Constants.USER_FAV_LIST);
	 }
    
    
    
	/**
     *
     * handler 响应消息
     *
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
	Handler handler = new Handler() {
	   public void handleMessage(Message msg) {
	    	hideDialog();
	    	switch (msg.what) {
			   case Constants.USER_FAV_LIST: //收藏列表
			
			    LogUtils.v(">>>>>>>>> msg.obj : "+msg.obj);
			    LogUtils.v(">>>>>>>>> msg.arg1 : "+msg.arg1);
			    LogUtils.v(">>>>>>>>> msg.arg2 : "+msg.arg2);
			
		        // arg2 401 is treated as an expired login. The user is logged out and the stored
		        // user removed, but only when one is stored; no rows are added.
		        if(msg.arg2 == 401){
		    	  Util.showToast(appContext, "您的登录已经过期，请重新登录");
		    	  if(AppConfig.getUser(appContext)!=null){
		    	         UserHelper.getInstance().logout(appContext);
						 AppConfig.removeUser(appContext);
					  }
					  markList.onRefreshComplete();
				}else{
		        
				 ArrayList<FavResVO> favResourceList = (ArrayList<FavResVO>) msg.obj;

				 if(favResourceList!=null && favResourceList.size()!=0){
					 // Rows are appended only while favList is shorter than the count in arg1. For
					 // example, with arg1 20 and 18 rows, the page is added; with 20 rows only "no
					 // more data" shows.
					 if(favList.size()<msg.arg1){
						 favList.addAll(favResourceList);
						 listAdapter.notifyDataSetChanged();
					 }else{
						 Toast.makeText(appContext,"没有更多数据", Toast.LENGTH_SHORT).show();
					 }
					 markList.onRefreshComplete();
				 }else{
					 // An empty or null page shows "no data", and cpage is not lowered.
					 Toast.makeText(appContext,"无数据", Toast.LENGTH_SHORT).show();
					 markList.onRefreshComplete();
			 	}
			     
			 }
			 break;
			   case Constants.HTTP_FAILURE:
				 Toast.makeText(appContext,R.string.http_fail, Toast.LENGTH_SHORT).show();
				 // The failed page is asked for again on the next pull.
				 cpage--;
				 markList.onRefreshComplete();
				 break;
	    }
	  }
    };
	 
    /**
     *
     * favList 收藏列表 
     *
     */
	 class ListAdapter extends BaseAdapter{ 
    	/**
    	 * The fragment's favList, handed in by init.
    	 */
    	List<FavResVO> list;
    	BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(appContext);

    	private int itemHeight;
    	private int itemWidth;

    	 public ListAdapter(List<FavResVO> list){
    		  this.list=list;  
        }
    		 
	  	 @Override
	  	 public int getCount() {
	  		 // Guards against a null list by reporting zero rows.
	  		 return list == null ? 0 : list.size();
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
		 public View getView(int position, View convertView, ViewGroup parent) {
		   	 ViewHolder holder = null;
          	
			   // Rows are reused. The holder is injected once per new view and later read back
			   // from the tag.
			   if (convertView == null) {
				  holder = new ViewHolder();
			      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mymark_listview, null);
			      ViewUtils.inject(holder,convertView);
			      convertView.setTag(holder);
			   } else {
			      holder = (ViewHolder)convertView.getTag();
		      }
		
		      // Re-tagged on every bind, so a recycled row's cancel button points at its current
		      // position.
		      holder.imgCancleFav.setTag(position); //当前项索引
			
	          holder.title.setText(list.get(position).getResource().getResourceName());
	          // The default images are set on the shared BitmapUtils for every row, before each
	          // display call.
	          bitmapUtils.configDefaultLoadingImage(R.drawable.default_res);
	          bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_res);
	          // The thumbnail URL is SERVICE_URL + "/resource/img/" + the image path with ".jpg"
	          // replaced by "_mobile_thumb.jpg". For example, "art/cat.jpg" becomes
	          // "/resource/img/art/cat_mobile_thumb.jpg".
	          bitmapUtils.display(holder.img,Constants.SERVICE_URL+"/resource/img/"+list.get(position).getResource().getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg") );
              
	          return convertView;
	     }
	   	 
		  class ViewHolder {
			@ViewInject(R.id.img)
			ImageView img;
			@ViewInject(R.id.title)
			TextView title;
			@ViewInject(R.id.imgCancleFav)
			ImageView imgCancleFav;
			/**
			 * Hold the result code and message of this row's latest cancel reply.
			 */
			int resultCode = -1;
			String resultMsg = "";

     	 /**
     	  * Bound when ViewUtils.inject runs on the holder in getView, so the holder itself
     	  * receives the click.
     	  */
     	 @OnClick(R.id.imgCancleFav) 
         public void imgCancleFav(View v){
     		 // Reads the position that getView stored on the button's tag.
     		 final int index = (Integer)v.getTag(); 
       		    // Replaces the shared handler, so later page replies land here until getFavList
       		    // sets handler again.
       		    JsonParseService.getInstance().setHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    	hideDialog();
                     switch (msg.what){
                       case Constants.HTTP_FAILURE:
                    	   Toast.makeText(appContext,R.string.http_fail, Toast.LENGTH_SHORT).show();
 	     		        break;

                       case Constants.USER_CANCEL_FAV: //cancel fav 
 	     			   resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
 	     		       resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
 	     		       LogUtils.v(">>>>>>>>> cancel fav : "+msg.obj);
 	     		
 	     		       // A 401 result logs out a stored user and keeps the row.
 	     		       if(resultCode == 401){    //token过期
 	     		    	    Util.showToast(appContext, "您的登录已经过期，请重新登录");
 	     		    	    if(AppConfig.getUser(appContext)!=null){
 	     		    	         UserHelper.getInstance().logout(appContext);
 	     		    	         AppConfig.removeUser(appContext);
 	     					}
 	     		    	   break;
 	     		       } 
 	     		    // Any other non-200 result shows the server's resultMsg and keeps the row.
 	     		    if(resultCode != 200){
 	     		   	    Util.showToast(appContext, resultMsg);
 	     		   	  break;
 	     		    }
 	     		    
 	     		    if(resultCode ==200) {  //取消收藏 
 		     		    Util.showToast(appContext, "已取消收藏");
 			     		// Removes by the tagged index from the same list the fragment holds.
 			     		list.remove(index);
 				        listAdapter.notifyDataSetChanged();  
 				        markList.onRefreshComplete();
 		     		}
 	     		    
 	     			break;
                       }
	     		   } 
 	     		 });
       	
             // The cancel request is sent from a new thread. Its reply comes back to the handler
             // set above.
             new Thread(){  //请求数据
               public void run() {
                 try {
            			    RequestParams paramsMark = new RequestParams();
            			    LogUtils.v(">>>>> mymarkFg :　" + list.get(index).toString());
            			    // Reads the resourceId at the tagged index when the thread runs.
            			    paramsMark.addQueryStringParameter("resourceId",""+list.get(index).getResourceId()); //资源ID    
            		        paramsMark.addQueryStringParameter("time", ""+String.valueOf(System.currentTimeMillis()));
            			    JsonRequestService.commonHttpRequest(appContext, paramsMark,Constants.INTERFACE_CANCEL_FAV, Constants.USER_CANCEL_FAV);
                } catch (Exception e) {
         		   e.printStackTrace();        
         	     } 
               }
            }.start();
 	     }
		  }
       }
}
