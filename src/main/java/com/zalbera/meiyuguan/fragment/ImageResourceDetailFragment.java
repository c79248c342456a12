/*
 * Shows one image resource: it fetches the resource's details and a paged grid of related works,
 * renders them, and lets the user expand the description, open the full image, favourite, like,
 * download and share. init sends the requests on a background thread, and handler's cases render
 * the details, append related pages and update the mark, like and download flags from server
 * result codes. Tapping a related item writes its id into arguments and calls init again, so one
 * instance moves between resources, and init resets the per-resource flags whenever the id
 * changes. A DownloadManager completion receiver is registered in onCreateView and unregistered in
 * onDestroy.
 */
package com.zalbera.meiyuguan.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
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
import com.zalbera.meiyuguan.utiles.NetUtil;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.ArrayList;

/**
 * 图片详情页面Fragment
 */
public class ImageResourceDetailFragment extends BaseFragment {

	/**
	 * These view fields are filled by ViewUtils.inject in onCreateView and stay null until then.
	 */
	@ViewInject(R.id.detail_title) private TextView resourceDetailTitle;
	@ViewInject(R.id.detail_artist_text) private TextView resourceDetailAuthor;
	@ViewInject(R.id.detail_time_text) private TextView resourceDetailTime;
	@ViewInject(R.id.detail_country_text) private TextView resourceDetailCountry;
	@ViewInject(R.id.detail_intro) private TextView resourceDetailIntro;
	@ViewInject(R.id.arrow_icon) private ImageView arrowIcon;
	@ViewInject(R.id.detail_tag_text) private TextView resourceDetailTag;
	
	@ViewInject(R.id.detail_thumb) private ImageView resourceDetailThumb;
	@ViewInject(R.id.related_topic_gridview) private PullToRefreshGridView mRelatedTopicGridView;
	
	private BitmapUtils bitmap;
	private BitmapDisplayConfig bitmapConfig;
	/**
	 * Thumbnail size in pixels, computed once in onCreateView and applied in loadResourceDetail.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * Passed to the adapter and checked in the item click listener; with -1 the click check
	 * compares against -2.
	 */
	private int limitNum = -1;
	ArrayList<ResourceVO> relatedList;
	private CompleteReceiver completeReceiver;
	ResourceListAdapter mAdapter;
	/**
	 * Description toggle state: 1 means collapsed, 0 means expanded.
	 */
	int flage = 1;
	/**
	 * 1 lets markResourceDetail send a favourite request; handler sets it to 0 once the server
	 * answers 200.
	 */
	int markFlag = 1;
	/**
	 * 1 lets likeResourceDetail send a like request; 0 after a 200 reply, when the button only
	 * shows a toast.
	 */
	int likeFlag = 1;
	// downloadCompletFlag: 1 下载完成状态, 0 正在下载未完成，-1 未点击下载状态
	private int downloadCompletFlag = -1;
	/**
	 * 1 means the server has not yet confirmed a download notification for this resource; handler
	 * sets 0 on a 200 reply.
	 */
	int downloadFlag = 1;
	/**
	 * Static, so it is shared by every instance of this fragment; init resets it to false when a
	 * different resource is shown.
	 */
	public static boolean downloaded = false;
	/** 标记本地下载已开始 */
	public static boolean downloadStartFlag = false;
	/**
	 * Page of related works last requested: init sets it to 1 and each pull from the grid's end
	 * adds one.
	 */
	int cpage;
	/**
	 * Id of the resource last requested, written only after both requests have been issued, so
	 * init can tell whether the shown resource changed.
	 */
	int tempId;
	String audioUrl;
	String fileUrl;
	ResourceVO resourceDetail;
	/**
	 * Result of the last server reply, overwritten by every fav, like or download case in either
	 * handler.
	 */
	int resultCode = -1;
	String resultMsg = "";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View detailLayout = inflater.inflate(
				 R.layout.detail_layout, container, false);
		 // Must run before any view field is touched below.
		 ViewUtils.inject(this, detailLayout);
		 // 新视图的作品简介是收起的
		 flage = 1;
		 relatedList = new ArrayList<ResourceVO>();
		 
		 // 相关主题作品
		 mRelatedTopicGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 mRelatedTopicGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Each pull requests the next page, e.g. page 1 after init, then page 2 on the
				// first pull.
				cpage++;
				loadRelatedResource(cpage);
			}
		 });
		 // The adapter holds the same list object, so later addAll and clear calls show up after
		 // notifyDataSetChanged.
		 mAdapter = new ResourceListAdapter(appContext, relatedList, limitNum);
		 mRelatedTopicGridView.setAdapter(mAdapter);

		 mRelatedTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// limitNum - 1 is -2 here and no position equals it, so every tap reloads this
				// fragment with the tapped resource's id.
				if (position != limitNum - 1) {
					arguments.putInt("id", relatedList.get(position).getResourceId());
					init();
				}
			}
		 });
		 
		bitmap = BitmapHelp.getBitmapUtils(appContext);
		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setLoadFailedDrawable(appContext.getResources().getDrawable(R.drawable.default_res));
		bitmapConfig.setLoadingDrawable(appContext.getResources().getDrawable(R.drawable.default_res));
		
		// Three columns: e.g. a 1080 px screen with 20 dp = 60 px gives (1080 + 60) / 3 = 380 px
		// wide, and 380 * 220 / 190 = 440 px high, using integer division.
		itemWidth = (Util.getDisplayWidth(appContext) + Util.dip2px(appContext, 20)) / 3;
		itemHeight = (itemWidth * 220) / 190;
		 
		completeReceiver = new CompleteReceiver(); 
		// Registered on the application context, so onDestroy must unregister it.
		appContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
		 
		 return detailLayout;
	}
	
	@OnClick(R.id.detail_intro_btn)
	public void showDetailIntro(View v) {
		// The toggle runs only for a loaded resource with a non-empty description; otherwise a
		// toast says there is none.
		if (resourceDetail != null && !TextUtils.isEmpty(resourceDetail.getResourceDesc())) {
			if (flage == 1) {
				resourceDetailIntro.setVisibility(View.VISIBLE);
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
				flage = 0;
			} else {
				resourceDetailIntro.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.arrow_up_icon);
				flage = 1;
			}
		} else {
			Toast.makeText(appContext, "抱歉！该资源没有作品简介。", Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick(R.id.detail_cover)
	public void showDetailImage(View v) {
		// The double-click guard keeps rapid taps from launching the image activity twice.
		if (!Util.isFastDoubleClick()) {
			Intent intent = new Intent(getActivity(), DetailImageActivity.class);
			Bundle bundle = new Bundle();
			// resourceDetail may still be null if the details have not arrived.
			bundle.putSerializable("serializeArg", resourceDetail);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.mark_btn)
	public void markResourceDetail(View v) {
		if (AppConfig.getUser(appContext) == null) {
			Util.showToast(appContext, "未登录");
		} else {
			// When markFlag is 0 the tap does nothing and shows no message.
			if (markFlag == 1) {
				new Thread() {
					public void run() {
						try {
							RequestParams paramsMark = new RequestParams();
							// The request runs on its own thread and is tagged USER_DO_FAV, the
							// code handler's favourite case switches on.
							paramsMark.addQueryStringParameter("resourceId", ""+id);
							paramsMark.addQueryStringParameter("time", ""+String.valueOf(System.currentTimeMillis()));
							JsonRequestService.commonHttpRequest(appContext, paramsMark, Constants.INTERFACE_ADD_FAV, Constants.USER_DO_FAV);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}
	}
	
	@OnClick(R.id.like_btn)
	public void likeResourceDetail(View v) {
		if (AppConfig.getUser(appContext) == null) {
			Util.showToast(appContext, "未登录");
		} else {
			if (likeFlag == 1) {
				new Thread() {
					public void run() {
						try {
							RequestParams paramsLike = new RequestParams();
							paramsLike.addQueryStringParameter("resourceId", ""+id);
							paramsLike.addQueryStringParameter("time", ""+String.valueOf(System.currentTimeMillis()));
							JsonRequestService.commonHttpRequest(appContext, paramsLike, Constants.INTERFACE_ADD_LIKE, Constants.USER_LIKE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			} else {
				Util.showToast(appContext, "已点赞");
			}
		}
	}
	
	@OnClick(R.id.download_btn)
	public void downloadImg(View v) {
		// Checks run in order: already downloaded, download in progress, no file to fetch, then
		// storage not mounted; each one stops the method with a toast.
		if (downloaded) {
			Util.showToast(appContext, "该资源已经下载，请在 \"更多->本地下载\" 中查看。");
			return;
		}
		
		if (downloadCompletFlag == 0) {
			Util.showToast(appContext, "该资源正在下载，稍后请在 \"更多->本地下载\" 中查看。");
			return;
		}
		
		if (resourceDetail == null || resourceDetail.getResourceFileList() == null || resourceDetail.getResourceFileList().size() <= 0) {
			Toast.makeText(appContext, "资源不可下载", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 标识：正在下载，未完成
			downloadStartFlag = true;
			// Setting 0 before starting makes a second tap hit the in-progress check until the
			// receiver sets 1.
			downloadCompletFlag = 0;

			// 先下载预览图
			NetUtil.downloadHelper(appContext, Constants.SERVICE_URL+resourceDetail.getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg"), "/.thumbnails/", resourceDetail.getResourceName(), false);
			// 下载资源文件
			NetUtil.downloadHelper(appContext, Constants.SERVICE_URL+resourceDetail.getResourceFileList().get(0).getFileUrl(), "", resourceDetail.getResourceName(), true);

			LogUtils.v(">>>>>>>>>>>>>> download btn");
			// 先判断登陆状态，登陆才调用下载接口
			if (AppConfig.getUser(appContext) != null && downloadFlag == 1) {
				new Thread() {
					public void run() {
						try {
							// 不用等下载完成才调用下载接口
							RequestParams paramsDownload = new RequestParams();
							paramsDownload.addQueryStringParameter("resourceId", ""+id);
							JsonRequestService.commonHttpRequest(appContext, paramsDownload, Constants.INTERFACE_DOWNLOAD_NOTIFY, Constants.USER_DOWNLOAD);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}

		} else {
			Toast.makeText(appContext, "没有检测到SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Listens for every DownloadManager completion broadcast and reacts only when the id matches
	 * NetUtil.downloadId.
	 */
	class CompleteReceiver extends BroadcastReceiver {   
        @Override   
        public void onReceive(Context context, Intent intent) {   
    		// get the download id  
        	long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
    		if (completeDownloadId == NetUtil.downloadId) {
    			downloadCompletFlag = 1;
    			Toast.makeText(appContext, "下载完成，请在 \"更多->本地下载\" 中查看。", Toast.LENGTH_SHORT).show();
    		}
        }   
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView.
		appContext.unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	@OnClick(R.id.share_btn)
	public void shareResourceDetail(View v) {
		// Nothing is shared until the details have loaded.
		if (resourceDetail == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The text is an HTML anchor built from the resource id and name, yet it is sent with type
		// text/plain.
		String content = "<a href='http://meiyu.example/imageDetail.do?resourceId="+resourceDetail.getResourceId()+"'>全国公共文化发展中心-大众美育馆-"+resourceDetail.getResourceName()+"</a>";
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// FLAG_ACTIVITY_NEW_TASK is set on the inner share intent, not on the chooser that is
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getString(R.string.shareto)));		
	}
	
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, including failures, hides the loading dialog first.
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
				mRelatedTopicGridView.onRefreshComplete();
				break;
			case Constants.USER_DO_FAV:
				resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> dofav : " + msg.obj);
				// 401 means the login has expired: the user is logged out and removed from
				// AppConfig, and markFlag stays 1 so the user can retry after logging in again.
				if (resultCode == 401) {
					Util.showToast(appContext, "您的登录已经过期，请重新登录");
					if (AppConfig.getUser(appContext) != null) {
						UserHelper.getInstance().logout(appContext);
						AppConfig.removeUser(appContext);
					}
				} else if (resultCode == 200) {
					if (resultCode == 200) {
						Util.showToast(appContext, "已收藏");
						markFlag = 0;
					}
				}else {
					// Any other code leaves markFlag unchanged.
					Util.showToast(appContext, "收藏失败");
				}
				break;
			case Constants.USER_LIKE:
				resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> user like : " + msg.obj);
				if (resultCode == 401) {
					Util.showToast(appContext, "您的登录已经过期，请重新登录");
					if (AppConfig.getUser(appContext) != null) {
						UserHelper.getInstance().logout(appContext);
						AppConfig.removeUser(appContext);
					}
				} else if (resultCode == 200) {
					if (resultCode == 200) {
						Util.showToast(appContext, "已点赞");
						likeFlag = 0;
					}
				} else {
					// On failure the server's own message is shown and liking is allowed again.
					Util.showToast(appContext, resultMsg);
					likeFlag = 1;
				}
				break;
			case Constants.USER_DOWNLOAD:
				resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> user download : " + msg.obj);
				if (resultCode == 200) {
					if (resultCode == 200) {
						// After a 200 reply later downloads of this resource do not notify the
						// server again until init sees a new id.
						downloadFlag = 0;
					}
				} else {
					downloadFlag = 1;
				}
				break;
			case Constants.PARSE_RESOURCE:
				resourceDetail = (ResourceVO)msg.obj;
				// A null object still clears resourceDetail, which disables download, share and
				// the description toggle.
				if (resourceDetail != null) {
					loadResourceDetail(resourceDetail);
				}
				break;
			case Constants.PARSE_RESOURCE_LIST:
				 ArrayList<ResourceVO> relateLists = (ArrayList<ResourceVO>)msg.obj;
				 if (relateLists == null || relateLists.size() == 0) {
					 Toast.makeText(appContext, "抱歉！没有相关主题作品。", Toast.LENGTH_SHORT).show();
					 mRelatedTopicGridView.onRefreshComplete();
				 } else {
					 // Pages are appended only while the list is shorter than msg.arg1; e.g. with
					 // arg1 10 and 6 items a page of 4 brings the list to 10, and the next pull
					 // only toasts that there is no more data.
					 if (relatedList.size() < msg.arg1) {
						 relatedList.addAll(relateLists);
						 mAdapter.notifyDataSetChanged();
					 } else {
						 Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT).show();
					 }
					 mRelatedTopicGridView.onRefreshComplete();
				 }
				break;
			}
		};
	};

	/**
	 * Handles favourite, cancel-favourite and like replies; on failure it shows the server message
	 * and restores the flag to its value before the request, e.g. a failed cancel leaves markFlag
	 * at 0.
	 */
	Handler userActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideDialog();
			LogUtils.v(">>>>> " + msg);
			switch (msg.what) {
			case Constants.USER_DO_FAV:
				resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> dofav : " + msg.obj);
				if (resultCode == 200) {
					Util.showToast(appContext, "已收藏");
					markFlag = 0;
				} else {
					Util.showToast(appContext, resultMsg);
					markFlag = 1;
				}
				break;
			case Constants.USER_CANCEL_FAV:
				resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> cancel fav : " + msg.obj);
				if (resultCode == 200) {
					Util.showToast(appContext, "已取消收藏");
					markFlag = 1;
				} else {
					Util.showToast(appContext, resultMsg);
					markFlag = 0;
				}
				break;
			case Constants.USER_LIKE:
				resultCode = ((JSONObject)msg.obj).getIntValue("resultCode");
				resultMsg = ((JSONObject)msg.obj).getString("resultMsg");
				LogUtils.v(">>>>>>>>> user like : " + msg.obj);
				if (resultCode == 200) {
					Util.showToast(appContext, "已点赞");
					likeFlag = 0;
				} else {
					Util.showToast(appContext, resultMsg);
					likeFlag = 1;
				}
				break;
			}
		};
	};
	
	@Override
	public void init() {
		if (arguments != null)
			id = arguments.getInt("id");
		// 同一个缓存的实例显示另一件作品时，点赞、收藏、下载的状态从头开始
		if (id != tempId) {
			markFlag = likeFlag = downloadFlag = 1;
			downloadCompletFlag = -1;
			downloaded = false;
		}
		
		// The handler is handed to the shared parse service before the request thread starts.
		JsonParseService.getInstance().setHandler(handler);
		
		showDialog();
		// the grid's list is emptied here, on the main thread, and the grid told of it
		relatedList.clear();
		mAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				try {
					// 资源详情
					RequestParams params1 = new RequestParams();
					params1.addQueryStringParameter("resourceId", ""+id);
					JsonRequestService.getResourceDetail(appContext, params1);
					
					// 加载相关主题作品列表
					cpage = 1;
					loadRelatedResource(cpage);
					
					tempId = id;
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Fills every detail view from resourceDetail; it runs on the main thread from handler's
	 * PARSE_RESOURCE case.
	 */
	public void loadResourceDetail(ResourceVO resourceDetail) {
		
		// Only the first file in the list is used, for both the audio and file URLs.
		if (resourceDetail.getResourceFileList() != null && resourceDetail.getResourceFileList().size() != 0) {
			ResourceFileVO resourceFile = resourceDetail.getResourceFileList().get(0);
			audioUrl = resourceFile.getAudioUrl();
			fileUrl = resourceFile.getFileUrl();
		}
		
		if (resourceDetail.getAuthorList() != null && resourceDetail.getAuthorList().size() > 0) {
			resourceDetailAuthor.setText("作者: " + resourceDetail.getAuthorList().get(0).getAuthorName());
		} else {
			// With no authors, the anonymous-author label is shown.
			resourceDetailAuthor.setText("作者: 佚名");
		}
		
		resourceDetailAuthor.setTypeface(Constants.TF_SIMHEI);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		resourceDetailThumb.setLayoutParams(layoutParams);
		
		bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		// Uses the same "_mobile_thumb.jpg" rewrite as downloadImg, so the thumbnail shown matches
		// the one saved.
		bitmap.display(resourceDetailThumb, Constants.SERVICE_URL + resourceDetail.getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg"), bitmapConfig);
		resourceDetailTitle.setText(resourceDetail.getResourceName());
	
		if (!TextUtils.isEmpty(resourceDetail.getPartYear())) {
			// A lone "/" in the year field is shown as an empty year.
			if (!resourceDetail.getPartYear().trim().equals("/")) {
				resourceDetailTime.setText("年代: " + resourceDetail.getPartYear().trim());
			} else {
				resourceDetailTime.setText("年代: ");
			}
		} else {
			resourceDetailTime.setText("年代: ");
		}
		
		resourceDetailTime.setTypeface(Constants.TF_SIMHEI);
		
		if (!TextUtils.isEmpty(resourceDetail.getNationality())) {
			resourceDetailCountry.setText("地域: "+resourceDetail.getNationality().trim());
		} else {
			resourceDetailCountry.setText("地域: ");
		}
		resourceDetailCountry.setTypeface(Constants.TF_SIMHEI);
		
		
		if (!TextUtils.isEmpty(resourceDetail.getResourceDesc())) {
			// The four non-breaking spaces indent the first line, and Html.fromHtml renders any
			// markup in the description; when the description is empty the previous text is left
			// in place.
			resourceDetailIntro.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + resourceDetail.getResourceDesc()));
		}
		
		// Lets a long description scroll inside its own view.
		resourceDetailIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		if (!TextUtils.isEmpty(resourceDetail.getLabel())) {
			resourceDetailTag.setText("标签: " + resourceDetail.getLabel().trim());
		} else {
			resourceDetailTag.setText("标签: ");
		}
		resourceDetailTag.setTypeface(Constants.TF_SIMHEI);
	}
	
	/**
	 * Requests one page of related works, six items per page, for the current id; it is called
	 * from init's worker thread and from the pull listener on the main thread.
	 */
	private void loadRelatedResource(int page) {
		// 相关主题作品
		RequestParams params2 = new RequestParams();
		params2.addQueryStringParameter("resourceId", ""+id);
		params2.addQueryStringParameter("cpage", ""+page);
		params2.addQueryStringParameter("pageSize", "6");
		try {
			// The dialog is shown before each request, and handler hides it when any reply or
			// failure arrives.
			showDialog();
			JsonRequestService.getResourceRelateResources(appContext, params2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
