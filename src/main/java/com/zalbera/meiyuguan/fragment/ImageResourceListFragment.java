/*
 * Shows one catalog as a header (thumbnail, title and a description that can be opened) above a
 * grid of its resources, loaded nine items per page. init starts a background thread that requests
 * the catalog and page 1. Both replies come back through handler, which JsonParseService is
 * pointed at. handler fills the header, or appends to relatedList, the list the adapter reads.
 * Pulling up from the grid's end asks for the next page, and tapping an item opens its detail
 * view.
 */
package com.zalbera.meiyuguan.fragment;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;

/**
 * 图片资源列表
 * 
 */
public class ImageResourceListFragment extends BaseFragment {

	/**
	 * Set from the PARSE_CATALOG reply and null until then; showDetailIntro treats null as having
	 * no description.
	 */
	private CatalogVO catalog;

	/**
	 * The same list object is handed to mAdapter; init clears it for a new catalog and the handler
	 * appends each page before calling notifyDataSetChanged.
	 */
	ArrayList<ResourceVO> relatedList;
	ResourceListAdapter mAdapter;

	@ViewInject(R.id.catalog_gridview)
	private PullToRefreshGridView mRelatedTopicGridView;

	@ViewInject(R.id.detail_thumb)
	private ImageView detailThumb;
	@ViewInject(R.id.detail_title)
	private TextView detailTitle;

	@ViewInject(R.id.detail_intro)
	private TextView detailIntro;

	@ViewInject(R.id.arrow_icon)
	private ImageView arrowIcon;

	private BitmapUtils bitmap;

	/**
	 * Passed to the adapter and used by the item-click check; at -1 that check compares against
	 * -2, which no grid position equals, so every item opens its detail.
	 */
	private int limitNum = -1;

	/**
	 * 1 means the next arrow click shows the description, 0 means it hides it; showDetailIntro
	 * flips it on each click that has text to show.
	 */
	int flage = 1;

	int tempId;

	/**
	 * Page number last requested: init resets it to 1 and each pull-up increments it before
	 * requesting.
	 */
	int cpage;

	/**
	 * Thumbnail size, worked out in onCreateView and applied in loadCatalog.
	 */
	private int itemHeight;
	private int itemWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View detailLayout = inflater.inflate(R.layout.stadium_resource_layout,
				container, false);
		ViewUtils.inject(this, detailLayout);

		relatedList = new ArrayList<ResourceVO>();

		// Only pulling up from the bottom triggers a refresh, and here that loads the next page
		// rather than reloading.
		mRelatedTopicGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mRelatedTopicGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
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
				if (position != (limitNum - 1)) {
					((MainActivity) appContext)
							.changeView(
									ViewIndex
											.getView(ViewIndex.VIEW_RESOURCE_DETAIL),
									relatedList.get(position).getResourceName(),
									relatedList.get(position).getResourceId());

				}
			}
		});

		bitmap = BitmapHelp.getBitmapUtils(appContext);
		bitmap.configDefaultLoadingImage(R.drawable.default_stadium);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_stadium);

		// Half the screen width after a 6dp margin, with height at a 231:344 ratio; e.g. a 1080px
		// screen where 6dp is 18px gives (1080-18)/2 = 531 wide and 531*231/344 = 356 high after
		// integer division.
		itemWidth = (Util.getDisplayWidth(appContext) - Util.dip2px(appContext,
				6.0F)) / 2;
		itemHeight = itemWidth * 231 / 344;
		return detailLayout;
	}

	@OnClick(R.id.arrow_icon)
	public void showDetailIntro(View v) {
		// A missing catalog or empty description shows a toast instead, so flage and the arrow
		// only change when there is text.
		if (catalog == null || TextUtils.isEmpty(catalog.getCatalogDesc())) {
			Toast.makeText(appContext, "该资源没有信息", Toast.LENGTH_SHORT).show();
		} else {
			if (flage == 1) {
				detailIntro.setVisibility(View.VISIBLE);
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
				flage = 0;
			} else {
				detailIntro.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.arrow_up_icon);
				flage = 1;
			}
		}
	}
	
	@OnClick(R.id.transfer_to_library)
	public void transferToLibrary(View v) {
		((MainActivity) appContext)
				.changeView(ViewIndex
								.getView(ViewIndex.VIEW_STADIUM_LIBRARY),
						Constants.TITLE_LIB, id);
	}

	@Override
	public void onStart() {
		super.onStart();

		detailTitle.setTypeface(Constants.TF_SIMFANG);
	}

	@Override
	public void init() {
		// Nothing loads without arguments; the handler is registered before any request so the
		// replies reach this fragment.
		if (arguments != null) {
			JsonParseService.getInstance().setHandler(handler);
			showDialog();
			// Requests start off the main thread; their results arrive later as messages on
			// handler, which runs on the Looper of the thread that built the fragment.
			new Thread() {
				public void run() {
					try {
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("catalogId", "" + id);
						JsonRequestService.getCatalog(appContext, params);
						// The list is emptied and the page reset before asking for page 1, so a
						// reused fragment does not mix in the previous catalog's items.
						relatedList.clear();
						cpage = 1;
						loadRelatedResource(cpage);
						tempId = id;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadCatalog(CatalogVO catalog) {
		if (catalog != null) {

			// The thumbnail is only sized and loaded when the catalog has an image path, which is
			// appended to SERVICE_URL.
			if (catalog.getCatalogImg() != null) {

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						itemWidth, itemHeight);
				detailThumb.setLayoutParams(layoutParams);
				bitmap.display(detailThumb, Constants.SERVICE_URL
						+ catalog.getCatalogImg());
			}
			detailTitle.setText(catalog.getCatalogName());
			if (!TextUtils.isEmpty(catalog.getCatalogDesc())) {
				// Four non-breaking spaces indent the first line; the description is parsed as
				// HTML so its markup renders.
				detailIntro.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"
						+ catalog.getCatalogDesc()));
			}
			detailIntro.setTypeface(Constants.TF_SIMFANG);
			// Lets a long description scroll inside its TextView.
			detailIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
	}

	private void loadRelatedResource(int cpage) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("catalogId", "" + id);
		params.addQueryStringParameter("cpage", "" + cpage);
		// Pages are fixed at nine items.
		params.addQueryStringParameter("pageSize", "9");
		try {
			JsonRequestService.getAuthorRelateResources(appContext, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is hidden on any message, so whichever reply arrives first closes
			// it.
			hideDialog();

			switch (msg.what) {

			// 获取目录信息
			case Constants.PARSE_CATALOG: {
				catalog = (CatalogVO) msg.obj;
				loadCatalog(catalog);
				break;
			}
			// 获取艺术家的相关资源
			case Constants.PARSE_RESOURCE_LIST: {
				ArrayList<ResourceVO> relateResourceLists = (ArrayList<ResourceVO>) msg.obj;
				if (relateResourceLists == null
						|| relateResourceLists.size() == 0) {
					// An empty page still ends the pull-to-refresh spinner so the grid can be
					// pulled again.
					Toast.makeText(appContext, "无数据", Toast.LENGTH_SHORT).show();
					mRelatedTopicGridView.onRefreshComplete();
				}

				else {
					// 判断所要显示的条目是否大于当前adapter中数据数
					if (relatedList.size() < msg.arg1) {
						// Items are added only while the list holds fewer than msg.arg1; e.g. with
						// arg1 20 and 18 items held the page is appended, while at 20 held the
						// toast reports no more data.
						relatedList.addAll(relateResourceLists);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(appContext, "没有更多数据",
								Toast.LENGTH_SHORT).show();
					}
					mRelatedTopicGridView.onRefreshComplete();

				}
				break;
			}

			// Failures only show a toast; the dialog was already hidden above.
			case Constants.HTTP_FAILURE: {
				Toast.makeText(appContext, R.string.http_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}

			default:
				break;
			}
		}
	};

}
