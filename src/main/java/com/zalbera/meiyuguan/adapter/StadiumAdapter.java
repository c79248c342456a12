/*
 * Supplies the cells of a grid of catalog entries, each showing an image and the entry's name.
 * Every image gets the same size, half the screen width less a margin, kept at a fixed 344 by 231
 * ratio. Images load from the server through xUtils BitmapUtils with one shared display config
 * that shows a placeholder while loading or on failure, but one catalog id shows a bundled
 * drawable instead. Cells are recycled, with their views kept in a ViewHolder that annotation
 * injection fills and the cell's tag stores.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.ArrayList;

public class StadiumAdapter extends BaseAdapter {
	private ArrayList<CatalogVO> list;
	private Context context;
	private BitmapUtils bitmap;
	private BitmapDisplayConfig bitmapConfig;
	private int itemWidth;
	private int itemHeight;

	public StadiumAdapter(Context appContext, ArrayList<CatalogVO> list, int limitNum) {
		this.list = list;
		this.context = appContext;
		bitmap = BitmapHelp.getBitmapUtils(context);
		// One config object serves every cell, so any change made to it applies to all later image
		// loads.
		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_stadium));
		bitmapConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_stadium));
		// 344*231
		itemWidth = (Util.getDisplayWidth(appContext) - Util.dip2px(appContext, 50.0F)) / 2;
		// Multiplying before dividing keeps integer precision: 465 * 231 / 344 truncates to 312 px
		// tall.
		itemHeight = itemWidth * 231 / 344;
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
		// On a recycled view this fresh holder is thrown away and replaced by the one stored in
		// the tag.
		ViewHolder mViewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stadium_navigation_gridview, parent, false);
			// Injection finds img and text by their @ViewInject ids, and storing the holder as the
			// tag lets reuse skip that lookup.
			ViewUtils.inject(mViewHolder, convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		// These are LinearLayout params, so the size applies as intended only when the image's
		// parent in the inflated layout is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		mViewHolder.img.setLayoutParams(layoutParams);
		// The library entry uses a local drawable and makes no network request.
		if (list.get(position).getCatalogId() == Constants.CONST_STADIUM_LIBARY_ID) {
			mViewHolder.img.setImageResource(R.drawable.stadium_lib);
		} else {
			// The full URL is the service base URL followed directly by the entry's image path.
			bitmap.display(mViewHolder.img, Constants.SERVICE_URL + list.get(position).getCatalogImg(), bitmapConfig);
		}
		mViewHolder.text.setText(list.get(position).getCatalogName());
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
