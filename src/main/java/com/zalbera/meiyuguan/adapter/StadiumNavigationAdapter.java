/*
 * Grid adapter for the stadium navigation: each cell shows an icon and a name, both taken from two
 * arrays at the same position. getView reuses cells, storing the injected ViewHolder as the view's
 * tag so later calls skip the view lookups.
 */
package com.zalbera.meiyuguan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.common.Constants;

/**
 * 场馆导航adapter。names and images are parallel: position i shows images[i] above names[i].
 */
public class StadiumNavigationAdapter extends BaseAdapter {
	private String[] names;
	private int[] images;

	public StadiumNavigationAdapter(String[] names, int[] images) {
		this.names = names;
		this.images = images;
	}

	@Override
	public int getCount() {
		// The count comes from names alone, so images must have at least as many entries.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is used only for a new cell; for a recycled cell it is replaced by the
		// tagged one.
		ViewHolder mViewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stadium_navigation_gridview, parent, false);
			ViewUtils.inject(mViewHolder, convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.img.setImageResource(images[position]);
		mViewHolder.text.setText(names[position]);
		mViewHolder.text.setTypeface(Constants.TF_SIMHEI);
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.item_img)
		ImageView img;
		@ViewInject(R.id.item_text)
		TextView text;
	}
}
