/*
 * Shows the child catalogs of the current catalog id in a grid and, for most ids, a drop-down of
 * browse modes. init builds the drop-down and either fetches the child list on a worker thread or
 * rebinds the cached list when the id has not changed. The parsed list comes back through handler,
 * which reverses it and hands it to loadCatlogList. Under id 11, loadCatlogList appends one fixed
 * library entry. Item taps route by the id-derived resource type to an image catalog, a video
 * catalog or the library view. tempId remembers which id the cache was fetched for.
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
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.StadiumAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.view.MultiTypesPopMenus;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * @Type : StadiumCatalogFragment
 * @Uses : 小剧场栏目
 * 
 */
public class StadiumCatalogFragment extends BaseFragment {

	/*
	 * 多分类数组
	 */
	public static String[] mutilTypeArr = { "随机浏览", "最新资源", "热门资源", "时间轴" };
	/**
	 * Drop-down items used for ids 12 and 4. They are the first three entries of mutilTypeArr, so
	 * an index from either list maps to the same title.
	 */
	public static String[] mutilTypeArrShot = { "随机浏览", "最新资源", "热门资源" };
	@ViewInject(R.id.gridview)
	private GridView mGridView;
	@ViewInject(R.id.pop_bar)
	private View popBar;
	ArrayList<CatalogVO> catalogList;
	MultiTypesPopMenus stadiumPopMenus;
	/**
	 * Fixed "美术知识库" entry appended under id 11. Its catalog id also marks it as the library entry
	 * when tapped.
	 */
	CatalogVO constCatalog;
	String resourceType;
	/**
	 * Set once the fixed entry is in the list, so rebinding does not append it again.
	 */
	private boolean isAdded = false;
	private int limitNum = -1;
	/**
	 * Catalog id read from the "id" argument and sent as catalogId when a browse mode is picked.
	 */
	private int navIndex = 1;
	/**
	 * The id whose child catalogs are cached in catalogList. It is set on the worker thread once
	 * the request has been sent.
	 */
	private int tempId;
	View stadiumLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		stadiumLayout = inflater.inflate(R.layout.stadium_catalog_layout,
				container, false);
		ViewUtils.inject(this, stadiumLayout);
		constCatalog = new CatalogVO();
		return stadiumLayout;
	}

	@Override
	public void init() {

		if (arguments != null) {
			navIndex = arguments.getInt("id");
		}
		// The menu is rebuilt on every init, so items from an earlier id do not carry over.
		stadiumPopMenus = new MultiTypesPopMenus(appContext, -1);
		// Id 11 gets no mode bar. Ids 12 and 4 get three modes without the timeline, and every
		// other id gets all four.
		if (id != 11) {
			popBar.setVisibility(View.VISIBLE);
			if (id == 12 || id == 4) {
				stadiumPopMenus.addItems(mutilTypeArrShot);
			} else {
				stadiumPopMenus.addItems(mutilTypeArr);
			}
		} else {
			popBar.setVisibility(View.GONE);
		}

		stadiumPopMenus
				.setOnPopMenusItemClickListener(new MultiTypesPopMenus.OnPopMenusItemClickListener() {

					@Override
					public void onItemClick(int index) {
						Bundle arg = new Bundle();
						arg.putInt("mutilType", index);
						arg.putInt("catalogId", navIndex);
						// Index 3, the timeline, has its own view. Every other index opens the
						// generic browse view with the same arguments.
						if (index != 3) {
							MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_BROWSE),
									mutilTypeArr[index], arg);

						} else {
							MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_BROWSE_TIMELINE),
									mutilTypeArr[index], arg);
						}

					}
				});

		// The list is refetched only on first use or after the id changes; otherwise the cached
		// list is rebound without a request.
		if (catalogList == null || tempId != id) {
			catalogList = new ArrayList<CatalogVO>();
			JsonParseService.getInstance().setHandler(handler);
			showDialog();
			new Thread() {
				public void run() {
					try {
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("parentCatalogId", ""
								+ id);
						JsonRequestService.getCatalogList(appContext, params);
						tempId = id;
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			loadCatlogList(catalogList);
		}
	}

	@OnClick({ R.id.pop_bar })
	public void showPopMenu(View v) {
		stadiumPopMenus.showAsDropDown(popBar);
	}

	/**
	 * Ids 11 and 12 count as video catalogs and every other id as image catalogs. The result is
	 * recomputed from id on each call.
	 */
	private String getResourceType() {
		if (id == 11 || id == 12) {
			resourceType = "video";
		} else {
			resourceType = "image";
		}
		return resourceType;
	}

	private void loadCatlogList(final ArrayList<CatalogVO> arrayList) {
		// Leaving id 11 clears the flag so the fixed entry may be added again later.
		if (id != 11) {
			isAdded = false;
		}
		// The third check also blocks a repeat when the same constCatalog already carries the
		// library id. The cached list keeps the entry it already holds, so rebinding under id 11
		// does not duplicate it.
		if (id == 11 && !isAdded && (constCatalog.getCatalogId() != Constants.CONST_STADIUM_LIBARY_ID)) {
			constCatalog.setCatalogId(Constants.CONST_STADIUM_LIBARY_ID);
			constCatalog.setCatalogName("美术知识库");
			arrayList.add(constCatalog);
			isAdded = true;
		}
		mGridView.setAdapter(new StadiumAdapter(appContext, arrayList, limitNum));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// limitNum is -1, so this compares against -2, and every real position passes.
				if (position != limitNum-1) {
					// getResourceType reads the fragment's id field, not the click's id parameter.
					if (getResourceType().equals("image")) {
						MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_IMAGE),
								arrayList.get(position).getCatalogName(),
								arrayList.get(position).getCatalogId());
					} else if (getResourceType().equals("video")
							&& (arrayList.get(position).getCatalogId() != Constants.CONST_STADIUM_LIBARY_ID)) {

						// A video catalog other than the library entry opens its video list. Under
						// id 11 the library entry falls through to the library view below.
						MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO),
								arrayList.get(position).getCatalogName(),
								arrayList.get(position).getCatalogId());
					} else {
						MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_STADIUM_LIBRARY),
								Constants.TITLE_LIB);
					}
				}
			}

		});

	}

	/**
	 * 栏目为空或已切换栏目时重新请求栏目信息
	 */
	private void loadCatalogCoverImage(CatalogVO cat) {
		// Requests the catalog again when none was parsed or the id has moved on since tempId was
		// stored. Otherwise the parsed catalog is left unused.
		if (cat == null || (tempId != id)) {
			JsonParseService.getInstance().setHandler(handler);
			showDialog();
			new Thread() {
				public void run() {
					try {
						RequestParams params = new RequestParams();
						JsonRequestService.getCatalog(appContext, params);
						tempId = id;
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Every reply closes the dialog first. A failure only shows a toast, and the grid keeps
	 * whatever it last showed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideDialog();
			switch (msg.what) {
			case Constants.HTTP_FAILURE:
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			case Constants.PARSE_CATALOG_LIST:
				catalogList = (ArrayList<CatalogVO>) msg.obj;
				// The list is reversed before binding, so the grid shows it in the opposite order
				// to the parsed reply.
				Collections.reverse(catalogList);
				LogUtils.v(">>>>>>>>>> StadiumCatalogFg : "
						+ catalogList.toString());
				loadCatlogList(catalogList);
				break;
			case Constants.PARSE_CATALOG:
				CatalogVO catalog = (CatalogVO) msg.obj;
				loadCatalogCoverImage(catalog);
				break;
			default:
				break;
			}
		};
	};
}
