/*
 * A fragment that shows promotions in two swipeable tabs, an artist tab and a people tab, kept in
 * step with two radio buttons. init builds one page view and one ListAdapter per tab, registers
 * the handler with JsonParseService and requests the current tab's data. loadData tags each
 * request with BINDARTIST or BINDPEOPLE. The handler appends the returned list to that tab, writes
 * it to a cache file and refreshes the tab. On HTTP_FAILURE it fills any still-empty tab from
 * those cache files. Index 0 means the artist tab and index 1 the people tab in viewList,
 * adapterList and the pager.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.PromotionVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PromotionFragmentV2 extends BaseFragment {
	/**
	 * These codes serve both as the request tag passed to JsonRequestService and as the msg.what
	 * the handler switches on.
	 */
	public static final int BINDARTIST = 1010;
	public static final int BINDPEOPLE = 1011;

	@ViewInject(R.id.artistBtn)
	RadioButton artistBtn;
	@ViewInject(R.id.peopleBtn)
	RadioButton peopleBtn;

	@ViewInject(R.id.list_pager)
	ViewPager mPager;
	/**
	 * The pager reuses these two prebuilt page views instead of inflating new ones, so each tab
	 * keeps its list and scroll state while it is off screen.
	 */
	List<View> viewList;

	/**
	 * These lists are handed by reference to the ListAdapter instances. The handler must add to
	 * them in place and then notify the adapter; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	List<PromotionVO> artistList;
	List<PromotionVO> peopleList;
	List<ListAdapter> adapterList;

	BitmapUtils bitmapUtils;

	/**
	 * Every message first calls hideDialog, which closes the dialog opened by loadData whether the
	 * request succeeded or failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideDialog();
			switch (msg.what) {
				case Constants.HTTP_FAILURE:
					Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
					/*************************** 本地加载 *****************************/
					// 获得艺术家和空间从本地加载
					ArrayList<PromotionVO> localArtistLists = null;
					ArrayList<PromotionVO> localPeoplesLists = null;

					File artistLists = new File(Constants.CACHE_PATH + "artistPromotionLists");
					File peopleLists = new File(Constants.CACHE_PATH + "peoplePromotionLists");

					// The file names match those written in the BINDARTIST and BINDPEOPLE cases.
					// If only one file exists, the other tab's local list stays null and that tab
					// is left untouched below.
					if (artistLists.exists() || peopleLists.exists()) {
						try {
							// each cache file is optional; read whichever exists
							InputStream instream1 = artistLists.exists() ? new FileInputStream(artistLists) : null;
							InputStream instream2 = peopleLists.exists() ? new FileInputStream(peopleLists) : null;
							byte[] buff1 = instream1 != null ? Util.InputStreamToByte(instream1) : null;
							byte[] buff2 = instream2 != null ? Util.InputStreamToByte(instream2) : null;
							if (buff1 != null) {
								String res1 = new String(buff1, "utf-8");
								localArtistLists = (ArrayList<PromotionVO>) JSONArray.parseArray(res1, PromotionVO.class);
							}
							if (buff2 != null) {
								String res2 = new String(buff2, "utf-8");
								localPeoplesLists = (ArrayList<PromotionVO>) JSONArray.parseArray(res2, PromotionVO.class);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					// Index 0 of adapterList and viewList is always the artist tab and index 1 the
					// people tab, matching the pager positions.
					// The cache stands in only for a tab that has nothing yet.
					if (localArtistLists != null && artistList.isEmpty()) {
						artistList.addAll(localArtistLists);
						adapterList.get(0).notifyDataSetChanged();
						((PullToRefreshListView) viewList.get(0).findViewById(R.id.refreshListView)).onRefreshComplete();
					}

					if (localPeoplesLists != null && peopleList.isEmpty()) {
						peopleList.addAll(localPeoplesLists);
						adapterList.get(1).notifyDataSetChanged();
						((PullToRefreshListView) viewList.get(1).findViewById(R.id.refreshListView)).onRefreshComplete();
					}

					break;
				case BINDARTIST:
					// 获取艺术家的展览数据
					artistList.addAll((List<PromotionVO>) msg.obj);

					// The cache gets only this response's items (msg.obj), not the whole
					// accumulated list.
					String artistsPromotionCacheData = JSON.toJSONString((List<PromotionVO>) msg.obj);
					Util.writeStringToDisk("artistPromotionLists", artistsPromotionCacheData);
					LogUtils.v(">>>>>>>>> case bindartist msg.obj : " + artistsPromotionCacheData);

					adapterList.get(0).notifyDataSetChanged();
					((PullToRefreshListView) viewList.get(0).findViewById(R.id.refreshListView)).onRefreshComplete();
					break;
				case BINDPEOPLE:
					// 获取空间的展览数据
					peopleList.addAll((List<PromotionVO>) msg.obj);

					String peoplePromotionCacheData = JSON.toJSONString((List<PromotionVO>) msg.obj);
					LogUtils.v(">>>>>>>>> case BINDPEOPLE msg.obj : " + peoplePromotionCacheData);
					Util.writeStringToDisk("peoplePromotionLists", peoplePromotionCacheData);

					adapterList.get(1).notifyDataSetChanged();
					((PullToRefreshListView) viewList.get(1).findViewById(R.id.refreshListView)).onRefreshComplete();
					break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotion_v2, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void init() {
		LogUtils.v(">>>>>>>>>>>> zhanlan init()");
		JsonParseService.getInstance().setHandler(handler);

		bitmapUtils = BitmapHelp.getBitmapUtils(appContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_promotion);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_promotion);

		artistList = new ArrayList<>();
		peopleList = new ArrayList<>();

		viewList = new ArrayList<>();
		adapterList = new ArrayList<>();
		// A raw array lets each click listener reach its own tab's list through the captured
		// index.
		final List[] lists = {artistList, peopleList};
		for (int i = 0; i < 2; i++) {
			final int index = i;
			ListAdapter listAdapter = new ListAdapter(lists[i]);
			View view = LayoutInflater.from(appContext).inflate(R.layout.item_promotion_viewpager, null);
			PullToRefreshListView refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
			// With the mode set to DISABLED, pull gestures are off, so the refresh listener below
			// only shows a short toast if a refresh is ever triggered.
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			refreshListView.setAdapter(listAdapter);
			refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					Toast.makeText(appContext, "没有更多", Toast.LENGTH_SHORT).show();
				}
			});

			// The clicked item is read at position - 1 to skip the header row that the
			// pull-to-refresh list adds above the items. For example, the first promotion arrives
			// as position 1 and is read at index 0.
			refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_PROMOTION_DETAIL_LIST), Constants.TITLE_PROMOTION, (PromotionVO) lists[index].get(position - 1));
				}
			});


			adapterList.add(listAdapter);
			viewList.add(view);
		}

		mPager.setAdapter(new PromotionAdapter());
		// Selecting a page checks the matching radio button. That calls onCheckedChanged, which
		// sets the pager to the page already shown, so the two do not loop. A tab fetches only
		// while its list is empty, so coming back to a filled tab does not request again.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					artistBtn.setChecked(true);
					if (artistList.isEmpty()) {
						loadData("0");
					}
				} else {
					peopleBtn.setChecked(true);
					if (peopleList.isEmpty()) {
						loadData("1");
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// init data
		loadData(mPager.getCurrentItem() + "");
	}

	/**
	 * Only "0" maps to BINDARTIST; any other value, including "1", is sent as BINDPEOPLE. On a new
	 * pager getCurrentItem is 0, so the first call from init loads the artist tab.
	 */
	private void loadData(String data) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", data);
		showDialog();
		JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_PROMOTION_LIST, "0".equals(data) ? BINDARTIST : BINDPEOPLE);
	}

	@OnRadioGroupCheckedChange(R.id.promotion_radio_group)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Moving the pager fires onPageSelected, which loads the chosen tab if it is still empty.
		switch (checkedId) {
			case R.id.artistBtn:
				mPager.setCurrentItem(0);
				break;
			case R.id.peopleBtn:
				mPager.setCurrentItem(1);
				break;
		}
	}

	/**
	 * There are always exactly two pages. instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject compares by identity.
	 */
	class PromotionAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added and removed, so destroyItem must detach it before
			// the pager adds it again.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

	}

	class ListAdapter extends BaseAdapter {
		List<PromotionVO> list;

		public ListAdapter(List<PromotionVO> list) {
			this.list = list;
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

		/**
		 * These sizes are worked out again on every getView call. Two images fit across the screen
		 * after a 20 dp margin, with a 3:2 aspect ratio.
		 */
		private int itemWidth;
		private int itemHeight;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated, styled with the font and injected once. Recycled rows get
			// their holder back from the view tag.
			if (convertView == null) {
				holder = new ViewHolder(); // 创建ViewHolder 持有者
				convertView = LayoutInflater.from(appContext).inflate(R.layout.item_promotion_listview, null);

				Util.applyFont(parent.getContext(), convertView);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Worked example: a 1080 px wide display at a density where 20 dp is 60 px gives (1080
			// - 60) / 2 = 510 px wide and 510 * 200 / 300 = 340 px high. Integer division drops
			// any remainder.
			itemWidth = (Util.getDisplayWidth(appContext) - Util.dip2px(appContext, 20)) / 2;
			itemHeight = itemWidth * 200 / 300;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

			holder.img.setLayoutParams(layoutParams);

			holder.name.setText(list.get(position).getPromotionName());
			holder.desc.setText(list.get(position).getPromotionDesc());
			// The image URL is SERVICE_URL joined with the item's path. The default_promotion
			// drawable set up in init is shown while the image loads and if loading fails.
			bitmapUtils.display(holder.img, Constants.SERVICE_URL + list.get(position).getPromotionImgUrl());

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.img)
			ImageView img;
			@ViewInject(R.id.name)
			TextView name;
			@ViewInject(R.id.desc)
			TextView desc;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so each visit is timed
		// as one matched pair.
		MobclickAgent.onPageStart("PromotionFragment"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PromotionFragment");
	}
}
