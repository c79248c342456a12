/*
 * Settings screen with two actions: deleting cached files and images, and deleting every saved
 * search keyword. init does nothing, and the custom font is applied to the view in onStart.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.SearchKey;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.DataCleanManager;
import com.zalbera.meiyuguan.utiles.Util;

public class SettingsFragment extends BaseFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, null);
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	public void init() {

	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, after onCreateView has produced the view that getView returns.
		Util.applyFont(appContext,getView());
	}
	@OnClick({R.id.clearCache,R.id.clearSearchHistory})
	public void onItemClick(View v){
		switch(v.getId()){
		case R.id.clearCache:
			// Clears files under Constants.CACHE_PATH and then the xUtils bitmap cache; the toast
			// is shown afterwards without checking either result.
			DataCleanManager.cleanApplicationData(appContext, Constants.CACHE_PATH);
			BitmapUtils b = BitmapHelp.getBitmapUtils(appContext);
			b.clearCache();
			Toast.makeText(appContext, "清空缓存成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.clearSearchHistory:
			
			// Deleting every SearchKey row empties the history grid that SearchFragment loads; the
			// success toast shows only when the delete throws no DbException.
			DbUtils db = DbUtils.create(appContext);
			try {
				db.deleteAll(SearchKey.class);
				Toast.makeText(appContext, "清空搜索历史记录成功", Toast.LENGTH_SHORT).show();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
