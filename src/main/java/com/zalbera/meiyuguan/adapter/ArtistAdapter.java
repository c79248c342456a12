/*
 * Fills a grid of artist cards from a list of AuthorVO, each showing name, nationality, period and
 * a portrait fetched from the server. The constructor computes one portrait size from the screen
 * width. getView recycles rows through a ViewHolder and rebinds all four views on every call, so a
 * reused row never keeps a previous artist.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.List;

public class ArtistAdapter extends BaseAdapter {

	/**
	 * Kept as given, without a copy or a null check, so a null list makes getCount throw.
	 */
	List<AuthorVO> list;
	BitmapUtils bitmapUtils;
	private int itemWidth;
	private int itemHeight;

	public ArtistAdapter(Context context, List<AuthorVO> list) {
		this.list = list;
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_artist);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_artist);
		// Three columns share the width left after 50 dp of margins. If the screen is 1080 px and
		// dip2px returns 150, each item is (1080 - 150) / 3 = 310 px wide and 310 * 220 / 190 =
		// 358 px tall, with integer division truncating.
		itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 3;
		// 根据Adapter的大小设置图片的宽度=屏幕宽度-view左右margin之和-每个view之间的margin之和
		itemHeight = itemWidth * 220 / 190;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_artist_gridview, parent, false);
			ViewUtils.inject(mViewHolder, convertView);
			// 设置ImageView的大小根据Adapter的大小设置
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
			// Fixes every portrait at the computed size whatever the downloaded image size, so all
			// cards keep the 190:220 shape.
			mViewHolder.img.setLayoutParams(layoutParams);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.name.setText(list.get(position).getAuthorName());
		mViewHolder.country.setText(list.get(position).getNationality());
		mViewHolder.time.setText(list.get(position).getPartYear());
		// The image is bound on every call so the loader replaces whatever a recycled row showed.
		// The item's path is appended to the server base URL.
		bitmapUtils.display(mViewHolder.img, Constants.SERVICE_URL + list.get(position).getAuthorImgUrl());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.home_artist_item_img)
		ImageView img;
		@ViewInject(R.id.home_artist_name_text)
		TextView name;
		@ViewInject(R.id.home_artist_country_text)
		TextView country;
		@ViewInject(R.id.home_artist_time_text)
		TextView time;
	}
}
