/*
 * Pager adapter whose pages are the supplied views themselves: each is added to the pager when
 * instantiated and removed when destroyed.
 */
package com.zalbera.meiyuguan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页精品推荐ViewPager的adapter：one page per banner view.
 */
public class HomeCompetitiveAdapter extends PagerAdapter {
	private List<View> list;

	public HomeCompetitiveAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as its key, so identity is enough to match them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
