/*
 * Shows one art resource on a tablet layout: its thumbnail, title, an author/year/region line,
 * description, tags and a grid of related resources. init reads the resource id from the arguments
 * and registers this fragment's handler with the JsonParseService singleton. It then starts a
 * background thread that requests the detail and page 1 of related items. Parsed replies come back
 * as messages to handler, which fills the views through loadResourceDetail or appends to the
 * grid's list. Favourite and like taps send their own background requests, whose replies arrive on
 * the same handler, and tapping a related item reloads this same view for the new id.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceFileVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.DisableMoveGridViewForScrollView;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;

public class ImageResourceDetailPadFragment extends BaseFragment {
	@ViewInject(R.id.detail_thumb)
	private ImageView resourceDetailThumb;
	@ViewInject(R.id.detail_title)
	private TextView resourceDetailTitle;
	@ViewInject(R.id.detail_intro)
	private TextView resourceDetailIntro;
	@ViewInject(R.id.detail_text_ll)
	private TextView resourceDetailText;
	@ViewInject(R.id.detail_tag_text_ll)
	private TextView resourceDetailTagText;	
	@ViewInject(R.id.related_topic_gridview)
	private DisableMoveGridViewForScrollView mRelatedTopicGridView;//相关主题展示
	@ViewInject(R.id.arrow_icon)
	private ImageView arrowIcon;
	@ViewInject(R.id.detail_scrollview)
	private ScrollView detailSrcollView;
	private BitmapUtils bitmap;
	private BitmapDisplayConfig bitmapConfig;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Passed to ResourceListAdapter and used in the grid click test; at -1 that test compares the
	 * position against -2, which no item has, so every related-item tap reloads.
	 */
	private int limitNum = -1;
	/**
	 * tempId holds the id whose requests init last sent, so init can tell whether the resource
	 * changed; cpage is the related-items page number, set to 1 before each load.
	 */
	int tempId,cpage;
	ResourceVO resourceDetail;
	ArrayList<ResourceVO> relatedList;
	ResourceListAdapter mAdapter;
	String audioUrl;
	String fileUrl;
	/**
	 * 0 while the description is shown, 1 while it is hidden; showDetailIntro flips it.
	 */
	int flage = 0;
	int markFlag = 1;
	/**
	 * 1 allows a like request; handler sets it to 0 after a 200 reply, and init sets it back to 1
	 * when a different id is loaded.
	 */
	int likeFlag = 1;
	String resourceDetailAuthor = "";
	String resourceDetailTime = "";
	String resourceDetailCountry = "";
	String resourceDetailTag = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.detail_layout_pad, container, false);
		ViewUtils.inject(ImageResourceDetailPadFragment.this,detailLayout);
		// 新视图的作品简介是展开的
		flage = 0;
		relatedList = new ArrayList<ResourceVO>();
		mAdapter = new ResourceListAdapter(appContext, relatedList, limitNum);
		mRelatedTopicGridView.setAdapter(mAdapter);
		mRelatedTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != limitNum-1) {
					// init reads the id from the shared arguments bundle each time it runs, so
					// writing the tapped item's id there is how the reload picks it up.
					arguments.putInt("id", relatedList.get(position).getResourceId());
					init();
				}
			}
		});
		bitmap = BitmapHelp.getBitmapUtils(appContext);
		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setLoadFailedDrawable(appContext.getResources().getDrawable(R.drawable.default_res));
		bitmapConfig.setLoadingDrawable(appContext.getResources().getDrawable(R.drawable.default_res));
		// The thumbnail is a third of the screen width plus 20dp wide, with height at a 190:220
		// ratio using integer division. For example, a 1200 px screen where 20dp is 40 px gives
		// (1200+40)/3 = 413 wide and 413*220/190 = 478 tall.
		itemWidth = (Util.getDisplayWidth(appContext)+Util.dip2px(appContext, 20))/3;
		itemHeight = itemWidth*220/190;
		return detailLayout;
	}
	
	@OnClick(R.id.detail_img_intro)
	public void showDetailIntro(View v){
		// The toggle only applies when a description exists; with none, the section is left as it
		// is and a toast says there is no introduction.
		if(resourceDetail!=null && !TextUtils.isEmpty(resourceDetail.getResourceDesc())){
			if(flage == 1){
				resourceDetailIntro.setVisibility(View.VISIBLE);
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
				flage = 0;
			}else{
				resourceDetailIntro.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.arrow_up_icon);
				flage = 1;
				}
		}else{
			Toast.makeText(appContext, "抱歉！该资源没有作品简介。", Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick(R.id.detail_thumb)
	public void showDetailImage(View v){
		// The double-click guard keeps a quick second tap from launching two viewers. The current
		// resourceDetail goes along as a Serializable extra and is still null until the first
		// detail reply.
		if(!Util.isFastDoubleClick()){
		Intent intent = new Intent(getActivity(),DetailImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializeArg", resourceDetail);
		intent.putExtras(bundle);
		startActivity(intent);		
		}
	}
	
	//收藏 
	@OnClick(R.id.detail_mark)
	public void markResourceDetail(View v){
		// Only a logged-in user sends the request. The reply reaches handler under USER_DO_FAV,
		// the code passed as the last argument, where a 401 logs the user out.
		if(AppConfig.getUser(appContext) == null){
			Util.showToast(appContext, "未登录");
		} else {
		//添加 收藏
		if(markFlag == 1){
			new Thread(){
				public void run() {
					try {
						RequestParams paramsMark = new RequestParams();
						paramsMark.addQueryStringParameter("resourceId", id + "");
						paramsMark.addQueryStringParameter("time", String.valueOf(System.currentTimeMillis()) + "");
						JsonRequestService.commonHttpRequest(appContext, paramsMark, Constants.INTERFACE_ADD_FAV, Constants.USER_DO_FAV);
					} catch (Exception e) {
						e.printStackTrace();
					}						
				};
			}.start();
			}
		}
	}
	
	/**
	 * Shared by the favourite and like branches of handler, and each reply overwrites them.
	 */
	int resultCode = -1;
	String resultMsg = "";
	
	//点赞
	@OnClick(R.id.detail_like)
	public void likeResourceDetail(View v){
		if(AppConfig.getUser(appContext) == null){
			Util.showToast(appContext, "未登录");
		} else {
		//添加 喜欢 
		if(likeFlag == 1){
			// The call runs off the main thread, and only the USER_LIKE reply in handler changes
			// likeFlag. Repeated taps made before that reply therefore each send another request.
			new Thread(){
				public void run() {
					try {
						RequestParams paramsLike = new RequestParams();
						paramsLike.addQueryStringParameter("resourceId", id + "");
						paramsLike.addQueryStringParameter("time", String.valueOf(System.currentTimeMillis()) + "");			
						JsonRequestService.commonHttpRequest(appContext, paramsLike, Constants.INTERFACE_ADD_LIKE, Constants.USER_LIKE);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}.start();
		} else {
			Util.showToast(appContext, "已点赞");
		}				
		}
	}
	
	//查看更多相关作品
	@OnClick(R.id.more_related_resource)
	public void moreReleateDetail(View v){
		if (resourceDetail == null) {
			return;
		}
		((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL_MORE), resourceDetail.getResourceName(),resourceDetail.getResourceId());
		
	}
	
	//分享
	@OnClick(R.id.detail_share)
	public void shareResourceDetail(View v){
		if (resourceDetail == null) {
			return;
		}
		Intent  intent=new Intent(Intent.ACTION_SEND);  
		// The chooser receives an HTML link built from the resource id and name, sent as plain
		// text.
		String content = "<a href='http://share.example/imageDetail.do?resourceId="+resourceDetail.getResourceId()+"'>"+"示例机构-示例展馆-"+resourceDetail.getResourceName()+"</a>";
		intent.setType("text/plain"); //纯文本    
		intent.putExtra(Intent.EXTRA_TEXT,content);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getString(R.string.shareto)));
	}

	@Override
	public void init() {	
		// Focusing the thumbnail and posting fullScroll(FOCUS_UP) brings the scroll view back to
		// the top when a new resource replaces the old one. Posting runs the scroll on a later
		// turn of the main loop rather than immediately.
		resourceDetailThumb.setFocusable(true);
		resourceDetailThumb.setFocusableInTouchMode(true);
		resourceDetailThumb.requestFocus();	
		handler.post(new Runnable() {
			public void run() {
				detailSrcollView.fullScroll(ScrollView.FOCUS_UP); //返回头部
			}
		});
		if (arguments != null) {
			id = arguments.getInt("id");
		}
		// likeFlag is reset only when the id differs from the last one loaded, so reopening the
		// same resource keeps a like made earlier in this fragment.
		if (id != tempId) {
			likeFlag = 1;
		}
		// The handler is set on the parse service before any request is sent, so it is in place
		// when replies are parsed.
		JsonParseService.getInstance().setHandler(handler);
		showDialog();
		// the grid's list is emptied here, on the main thread, and the grid told of it
		relatedList.clear();
		mAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				try {
					RequestParams params1 = new RequestParams();
					params1.addQueryStringParameter("resourceId", id + "");
					// The detail and related requests are sent one after the other on this thread,
					// and tempId is updated only if neither throws.
					JsonRequestService.getResourceDetail(appContext, params1);
					//相关作品
					cpage = 1;
					loadRelatedResource(cpage);
					tempId = id;
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message dismisses the loading dialog first, whether it reports success or
			// failure.
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
				break;		
			
			case Constants.USER_DO_FAV: //收藏
				resultCode = ((JSONObject) msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject) msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> dofav : " + msg.obj);
				// A 401 means the login has expired. The user is logged out and removed from
				// AppConfig, so later favourite and like taps see no user.
				if (resultCode == 401) {
					Util.showToast(appContext, "您的登录已经过期，请重新登录");
					if(AppConfig.getUser(appContext)!=null){
						UserHelper.getInstance().logout(appContext);
						AppConfig.removeUser(appContext);
					}
				} else if (resultCode != 200) {
					Util.showToast(appContext,"收藏失败");
				} else {
					if (resultCode == 200) {
						Util.showToast(appContext, "已收藏");
					}
				}
				break;
				
			case Constants.USER_LIKE: //点赞
				resultCode = ((JSONObject) msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject) msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> user like : " + msg.obj);
				if (resultCode == 401) {
					Util.showToast(appContext, "您的登录已经过期，请重新登录");
					if(AppConfig.getUser(appContext)!=null){
						UserHelper.getInstance().logout(appContext);
						AppConfig.removeUser(appContext);
					}
				} else if (resultCode != 200) {
					// On a non-200 reply the server's resultMsg is shown, and likeFlag returns to
					// 1 so the user can try again.
					Util.showToast(appContext,resultMsg);
					likeFlag = 1;
				} else {
					if (resultCode == 200) {
						Util.showToast(appContext, "已点赞");
						likeFlag = 0;
					}
				}
				break;
				
			case Constants.PARSE_RESOURCE:
				resourceDetail = (ResourceVO) msg.obj;
				// A null parse result leaves the previously shown views untouched.
				if(resourceDetail != null)
				loadResourceDetail(resourceDetail);
				break;

			case Constants.PARSE_RESOURCE_LIST:		
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				if (relateResourceLists != null && relateResourceLists.size() != 0) {
					// Items are appended only while the list holds fewer than msg.arg1 entries.
					// After init clears the list, size 0 < 9 lets a reply with arg1 9 append; a
					// list already holding 9 against arg1 9 gets the no-more-data toast instead.
					if (relatedList.size() < msg.arg1) {
						relatedList.addAll(relateResourceLists);
						mAdapter.notifyDataSetChanged();
					}else{
					Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT)
					.show();
						
					}
				} else {
					Toast.makeText(appContext, "抱歉！没有相关主题作品。", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			}

		}
	};
	
	public void loadResourceDetail(ResourceVO resource) {
		// Only the first file entry supplies audioUrl and fileUrl; with no files, the previous
		// values are kept.
		if (resource.getResourceFileList() != null&&resource.getResourceFileList().size()!=0) {
			ResourceFileVO resourceFile = resource.getResourceFileList().get(0);
			audioUrl = resourceFile.getAudioUrl();
			fileUrl = resourceFile.getFileUrl();
		}
		
		if (resource.getAuthorList() != null&&resource.getAuthorList().size() > 0) {
			// Only the first author is named; with no authors, a fixed anonymous placeholder is
			// used.
			resourceDetailAuthor = "<b>作者: </b>"+resource.getAuthorList().get(0).getAuthorName();
		} else {
			resourceDetailAuthor = "<b>作者: </b>佚名";
		}
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE );
		resourceDetailThumb.setLayoutParams(layoutParams);
		
		bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		// The URL is SERVICE_URL plus the image path with every ".jpg" replaced, so "img/a.jpg"
		// becomes "img/a_mobile_thumb.jpg". default_res is shown while loading and on failure.
		bitmap.display(resourceDetailThumb, Constants.SERVICE_URL+ resource.getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg"),bitmapConfig);
		resourceDetailTitle.setText(resource.getResourceName());
			
			if (!TextUtils.isEmpty(resource.getPartYear())) {	
				// A year given as just "/" is shown as an empty year field.
				if(!resource.getPartYear().trim().equals("/")){
					resourceDetailTime = "<b>年代: </b>"+resource.getPartYear().trim();
				} else {
					resourceDetailTime = "<b>年代: </b>";
				}
			}else{
				resourceDetailTime = "<b>年代: </b>";
			}
			
			if (!TextUtils.isEmpty(resource.getNationality())) {
				resourceDetailCountry = "<b>地域: </b>"+resource.getNationality().trim();
			}else{
				resourceDetailCountry = "<b>地域: </b>";
			}
		
		if (!TextUtils.isEmpty(resource.getResourceDesc())) {
			resourceDetailIntro.setText(Html.fromHtml("<b>作品简介：</b>"+ resource.getResourceDesc()));
		}else{
			resourceDetailIntro.setText(Html.fromHtml("<b>作品简介：</b>暂无"));
		}
		
		// The scrolling movement method lets a long description scroll inside its own TextView.
		resourceDetailIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// A missing label still leaves the bold tag heading in place, with nothing after it.
		if (!TextUtils.isEmpty(resource.getLabel())) {
			resourceDetailTag ="<b>标签: </b>"+resource.getLabel().trim(); 
		}else{
			resourceDetailTag = "<b>标签: </b>";
		}
		// The &#160; entities are non-breaking spaces. Html.fromHtml would collapse plain spaces
		// into one, so these keep the gaps between fields.
		resourceDetailText.setText(Html.fromHtml(resourceDetailAuthor+"&#160;&#160;&#160;&#160;"+resourceDetailTime+
				"&#160;&#160;&#160;&#160;"+resourceDetailCountry));
		resourceDetailTagText.setText(Html.fromHtml(resourceDetailTag));
		resourceDetailText.setTypeface(Constants.TF_SIMHEI);
		resourceDetailTagText.setTypeface(Constants.TF_SIMHEI);
	}

	private void loadRelatedResource(int cpage) {
		RequestParams params2 = new RequestParams();
		params2.addQueryStringParameter("resourceId", id + "");
		params2.addQueryStringParameter("cpage", cpage + "");
		// Related items are requested nine per page for the given page. The call runs on init's
		// background thread, not the main thread.
		params2.addQueryStringParameter("pageSize", 9 + "");
		try {
			showDialog();
			JsonRequestService.getResourceRelateResources(appContext, params2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
