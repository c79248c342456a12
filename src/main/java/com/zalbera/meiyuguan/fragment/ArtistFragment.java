/*
 * Lists artists in a grid fetched nine per page, filtered by the fields of an ArtistSelect.
 * Loading starts by posting INITDATA with the current selection to the handler, which resets the
 * page and list and requests page 1. The same handler is handed to PopMenus and registered with
 * the parse service, so INITDATA and response messages all pass through it. Each good page is
 * appended and cached to disk, and on a network failure the cached list can fill the grid. Page
 * views are reported to the analytics agent between onResume and onPause.
 */
package com.zalbera.meiyuguan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.ArtistAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ArtistSelect;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.PopMenus;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 艺术家集合
 */
public class ArtistFragment extends BaseFragment {
	@ViewInject(R.id.refreshGridview)
	private PullToRefreshGridView mGridView;
	@ViewInject(R.id.artist_select_btn)
	private View artistBtn;

	ArtistAdapter artistAdapter;
	List<AuthorVO> authorList;
	View artistLayout;
	PopMenus artistPopMenus;
	/**
	 * Page number, set to 1 by INITDATA and raised by one per pull.
	 */
	int cpage = 1;

	ArtistSelect select = new ArtistSelect();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		artistLayout = inflater.inflate(R.layout.artist_layout, container,
				false);
		// Built before injection and given the handler so it can post messages back to this
		// fragment.
		artistPopMenus = new PopMenus(appContext, -1, handler);
		ViewUtils.inject(this, artistLayout);

		load();

		return artistLayout;
	}

	@Override
	public void init() {
	}

	private void load() {

		// Registers the handler first so responses to the request below reach this fragment.
		JsonParseService.getInstance().setHandler(handler);
		authorList = new ArrayList<AuthorVO>();
		artistAdapter = new ArtistAdapter(appContext, authorList);
		mGridView.setAdapter(artistAdapter);
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				cpage++;
				loadData(cpage);
			}

		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Opens the artist detail view, passing the AuthorVO at the tapped position.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((MainActivity) appContext).changeView(
						ViewIndex.getView(ViewIndex.VIEW_ARTIST_DETAIL), Constants.TITLE_ARTIST, authorList.get(position));
			}
		});
		// The first load takes the same INITDATA path as later resets; the message is handled on
		// the looper after onCreateView returns.
		Message msg = handler.obtainMessage();
		msg.what = INITDATA;
		msg.obj = select;
		handler.sendMessage(msg);
		showDialog();
	}
	@OnClick(R.id.pop_btn)
	public void showPopMenu(View v){
		artistPopMenus.showAsDropDown(artistBtn);
	}

	public static final int INITDATA = 2;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA:
				// Each INITDATA starts over with page 1, an empty grid and msg.obj as the new
				// selection; a null selection makes loadData send nothing.
				cpage = 1;
				authorList.clear();
				artistAdapter.notifyDataSetChanged();
				select = (ArtistSelect) msg.obj;
				loadData(cpage);
				break;
			case Constants.PARSE_HOME_ARTIST:
				// 请求列表返回数据
				hideDialog();
				List<AuthorVO> list = (List<AuthorVO>) msg.obj;
				if (list != null && list.size() != 0) {
					// 缓存数据
					String artistsCacheData = JSON.toJSONString(list);
					// Saves this page's list as JSON under artistLists, the name the failure
					// branch reads back from CACHE_PATH.
					Util.writeStringToDisk("artistLists",
							artistsCacheData);
					// Appends only while the grid holds fewer than msg.arg1 artists; with 20 and
					// pages of 9, pages bring it to 9, 18 and then 27, and a fourth page is
					// refused with a toast.
					if (authorList.size() < msg.arg1) {
						authorList.addAll(list);
						artistAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(appContext, "没有更多数据",
								Toast.LENGTH_SHORT).show();
					}

					mGridView.onRefreshComplete();

				} else {
					Toast.makeText(appContext, "无数据", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case Constants.HTTP_FAILURE:
				// 网络请求失败
				hideDialog();
				Toast.makeText(appContext, R.string.http_fail,
						Toast.LENGTH_SHORT).show();
				/**
				 * 加载本地缓存
				 */
				File f = new File(Constants.CACHE_PATH
						+ "artistLists");
				List<AuthorVO> tempList = null;
				// The file is read whole, decoded as UTF-8 and parsed into AuthorVO objects; a
				// missing file or a caught exception leaves tempList null and the grid unchanged.
				if (f.exists()) {
					try {
						InputStream in = new FileInputStream(f);
						if (in != null) {
							byte[] data = Util.InputStreamToByte(in);
							if (data != null) {
								String cacheData = new String(data, "utf-8");
								tempList = JSONArray.parseArray(cacheData,
										AuthorVO.class);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// The cache stands in only for a list that has nothing yet.
				if (tempList != null && authorList.isEmpty()) {
					/**
					 * 从本地加载到的艺术家信息
					 */
					authorList.addAll(tempList);
					artistAdapter.notifyDataSetChanged();
				}
				mGridView.onRefreshComplete();
				break;
			}
		}

	};

	@SuppressLint("NewApi")
	public void loadData(int cpage) {
		// Without a selection no request is sent.
		if (select != null) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cpage", "" + cpage);
			params.addQueryStringParameter("pageSize", "9");
			// Each filter is added only when non-empty, so a blank field leaves the query
			// unfiltered on that field.
			if (!TextUtils.isEmpty(select.getIsAbroad())) {
				params.addQueryStringParameter("isAbroad", select.getIsAbroad());
			}
			if (!TextUtils.isEmpty(select.getEpoch())) {
				params.addQueryStringParameter("epoch", select.getEpoch());
			}
			if (!TextUtils.isEmpty(select.getField())) {
				params.addQueryStringParameter("field", select.getField());
			}
			if (!TextUtils.isEmpty(select.getInital())) {
				params.addQueryStringParameter("inital", select.getInital());
			}
			// PARSE_HOME_ARTIST is the message type the handler matches for this response.
			JsonRequestService.commonHttpRequest(appContext, params,
					Constants.INTERFACE_ARTIST, Constants.PARSE_HOME_ARTIST);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("ArtistFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ArtistFragment");
	}
}
