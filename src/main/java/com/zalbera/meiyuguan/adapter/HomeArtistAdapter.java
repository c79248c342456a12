/*
 * Shows artists in a home-screen grid using the same card layout as the artist list. Here the
 * sizing is applied to the surrounding item_img frame rather than to the image. A null list is
 * swapped for an empty one, so the grid shows nothing instead of failing. Rows are inflated and
 * given the font once, then recycled, and the four fields are bound again in both branches of
 * getView.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.ArrayList;

public class HomeArtistAdapter extends BaseAdapter {

	private BitmapUtils bitmap;
	private int itemWidth;
	private int itemHeight;
	private ArrayList<AuthorVO> list;

	public HomeArtistAdapter(Context context, ArrayList<AuthorVO> list, int limitNum) {
		this.list = (list == null ? new ArrayList<AuthorVO>() : list);
		bitmap = BitmapHelp.getBitmapUtils(context);
		bitmap.configDefaultLoadingImage(R.drawable.default_artist);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_artist);
		// 根据Adapter的大小设置图片的宽度=屏幕宽度-view左右margin之和-每个view之间的margin之和
		itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 3;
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
		if (convertView == null) {
			ViewHolder mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_artist_gridview, parent, false);
			// The font is applied only when the row is inflated, so recycled rows keep it without
			// setting it again.
			Util.applyFont(parent.getContext(), convertView, Constants.TF_SIMHEI);
			ViewUtils.inject(mViewHolder, convertView);
			// 设置ImageView的大小根据Adapter的大小设置
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			// The frame gets LinearLayout parameters, which fit a LinearLayout parent in the row
			// layout. The ImageView inside it is not resized here.
			mViewHolder.item_img.setLayoutParams(layoutParams);
			bitmap.display(mViewHolder.img, Constants.SERVICE_URL + list.get(position).getAuthorImgUrl());
			mViewHolder.name.setText(list.get(position).getAuthorName());
			mViewHolder.country.setText(list.get(position).getNationality());
			mViewHolder.time.setText(list.get(position).getPartYear());
			convertView.setTag(mViewHolder);
		} else {
			// A recycled row still shows the item that used it before, so the holder from its tag
			// is rebound with this position's data.
			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
			bitmap.display(mViewHolder.img, Constants.SERVICE_URL + list.get(position).getAuthorImgUrl());
			mViewHolder.name.setText(list.get(position).getAuthorName());
			mViewHolder.country.setText(list.get(position).getNationality());
			mViewHolder.time.setText(list.get(position).getPartYear());
		}
		return convertView;
	}

	class ViewHolder {
	    @ViewInject(R.id.item_img)
	    FrameLayout item_img;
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
