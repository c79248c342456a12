/*
 * Renders a ranked hot grid of resources. Each card shows a thumbnail, the resource name and a
 * numeral label for its place in the list. Rows are inflated once and recycled through a
 * ViewHolder. Each bind requests the mobile thumbnail of the image and sets the name's typeface.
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
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.ArrayList;

public class HomeHotAdapter extends BaseAdapter {
	
	/**
	 * Holds one label for each position from 0 to 8, so every row has a label only while the list
	 * holds at most nine items.
	 */
	private String[] hotLableArr = {"壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};

	private BitmapUtils bitmap;
	private int itemWidth;
	private int itemHeight;
	private ArrayList<ResourceVO> list;

	public HomeHotAdapter(Context context, ArrayList<ResourceVO> list, int limitNum) {
		this.list = (list == null ? new ArrayList<ResourceVO>() : list);
		bitmap = BitmapHelp.getBitmapUtils(context);
		bitmap.configDefaultLoadingImage(R.drawable.default_res);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_res);
		// 根据Adapter的大小设置图片的宽度=屏幕宽度-view左右margin之和-每个view之间的margin之和
		itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 3;
		// With a 1080 px screen and 150 px of margins: (1080 - 150) / 3 = 310 px wide and 310 *
		// 220 / 190 = 358 px tall.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_hot_gridview, parent, false);
			Util.applyFont(parent.getContext(), convertView);
			// 设置ImageView的大小根据Adapter的大小设置
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			ViewUtils.inject(mViewHolder, convertView);
			// The frame around the image is the view that gets sized. LinearLayout parameters fit
			// a LinearLayout parent in the row layout.
			mViewHolder.item_img.setLayoutParams(layoutParams);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Requests the thumbnail by rewriting every ".jpg" in the path, so "img/a.jpg" becomes
		// "img/a_mobile_thumb.jpg". A path without ".jpg" is requested unchanged.
		String url = list.get(position).getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg");
		bitmap.display(mViewHolder.img, Constants.SERVICE_URL + url);
		mViewHolder.text.setText(list.get(position).getResourceName());
		// The label is chosen by position, not by any field of the item.
		mViewHolder.lable.setText(hotLableArr[position]);
		// The name's typeface is set on every bind. At inflate time only the one-argument
		// applyFont was applied.
		mViewHolder.text.setTypeface(Constants.TF_SIMHEI);
		return convertView;
	}

	class ViewHolder {
	    @ViewInject(R.id.item_img)
	    FrameLayout item_img;
		@ViewInject(R.id.home_hot_item_img)
		ImageView img;
		@ViewInject(R.id.home_hot_item_text)
		TextView text;
		@ViewInject(R.id.home_hot_item_lable)
		TextView lable;
	}
}
