/*
 * Shows a fixed grid of eight art halls. When one is tapped, it asks the main activity to switch
 * to the hall list view, passing that hall's name and catalog id. The three arrays are parallel by
 * position: entry i of the names, icons and catalog ids describes the same hall, so they must be
 * edited together. init registers the handler with the shared parse service and builds the grid
 * directly. A PARSE_CATALOG reply only rebuilds the same fixed grid, since the list it carries is
 * not read.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.adapter.StadiumNavigationAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StadiumNavigationFragment extends BaseFragment {
	@ViewInject(R.id.gridview)
	private GridView mGridView;

	/**
	 * Catalog ids by grid position, not in numeric order; position 2, 工艺美术馆, opens catalog 14.
	 */
	int[] catalogIds = new int[] { 1, 2, 14, 13 , 3, 4, 11, 12};

	private String[] stadiumNameArr = { "绘画馆", "书法篆刻馆", "工艺美术馆", "建筑艺术馆",  "雕塑馆", "摄影馆",  "美术知识馆", "少儿美术馆"};

	private int[] stadiumImageArr = { R.drawable.list_icon3, R.drawable.list_icon5, R.drawable.list_icon4,
			R.drawable.list_icon2, R.drawable.list_icon8, R.drawable.list_icon7, R.drawable.list_icon6, R.drawable.list_icon1 };
	
	// Handler 处理消息
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideDialog();
				switch (msg.what) {
				case Constants.HTTP_FAILURE:
					Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case Constants.PARSE_CATALOG:
						loadCatalog((List<CatalogVO>) msg.obj);
					break; 
				default:
					break;
				}
			}
		};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 这里通过inflater加载界面布局文件得到布局对象
		View stadiumNavigationLayout = inflater.inflate(R.layout.stadium_navigation_layout, container, false);
		ViewUtils.inject(this, stadiumNavigationLayout);
		return stadiumNavigationLayout;
	}
	
	@Override
	public void init() {
		JsonParseService.getInstance().setHandler(handler);
		loadCatalog(null);
	}

	public void loadCatalog(List<CatalogVO> list) {
		mGridView.setAdapter(new StadiumNavigationAdapter(stadiumNameArr,
				stadiumImageArr));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes both arrays directly, so their lengths must match the adapter's
				// item count.
				MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_STADIUM_LIST), stadiumNameArr[position],catalogIds[position]);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics times each visit to this page.
		MobclickAgent.onPageStart("StadiumNavigationFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StadiumNavigationFragment");
	}
}
