/*
 * Builds resource-list cells whose look depends on each item's type. Image items get a
 * three-column picture cell. Video and audio items get a cell with a play cover in two or three
 * columns. Mixed mode uses one search-history cell for every type and shows a play icon only for
 * media. getCount caps the visible items through limitNum, and getView sizes the cell from the
 * item's type before choosing a layout.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.List;

public class ResourceListAdapter extends BaseAdapter {
	/**
	 * Stored without a copy. getCount treats null as an empty list.
	 */
	private List<ResourceVO> list;
	private Context context;
	/**
	 * Starts as "image" and is overwritten with the current item's type at the top of each
	 * getView, so it only holds the type of the row bound last.
	 */
	private String resourceType;
	/**
	 * A negative value shows every item. Zero or more caps the count, and exactly 3 also selects
	 * three columns for video and audio cells.
	 */
	int limitNum;
	private BitmapUtils bitmap;
	private BitmapDisplayConfig bitmapConfig;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Only the four-argument constructor sets this. When it is true, every item uses the
	 * search-history cell.
	 */
	boolean mixed = false;

	public ResourceListAdapter(Context context, List<ResourceVO> list, int limitNum) {
		this.list = list;
		this.limitNum = limitNum;
		this.context = context;
		resourceType = "image";
		bitmap = BitmapHelp.getBitmapUtils(context);

		bitmapConfig = new BitmapDisplayConfig();
		// The placeholder for both loading and failure is passed with each display call through
		// this config, instead of being set as a default on the loader.
		bitmapConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_res));
		bitmapConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_res));
	}

	/**
	 * Same setup as the first constructor, plus the mixed flag.
	 */
	public ResourceListAdapter(Context context, List<ResourceVO> list, int limitNum, boolean mixed) {
		this.list = list;
		this.mixed = mixed;
		this.limitNum = limitNum;
		this.context = context;
		resourceType = "image";
		bitmap = BitmapHelp.getBitmapUtils(context);

		bitmapConfig = new BitmapDisplayConfig();
		bitmapConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_res));
		bitmapConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_res));
	}

	@Override
	public int getCount() {
		if (null == list) {
			return 0;
		} else {
			if (limitNum < 0) {
				return list.size();
			} else {
				// For example, 12 items with limitNum 9 gives 9, 5 items with limitNum 9 gives 5,
				// and limitNum 0 gives 0.
				return (list.size() > limitNum) ? limitNum : list.size();
			}
		}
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
		try {
			resourceType = list.get(position).getResourceType();
			if (resourceType.equals("image")) {// 3列展示信息
				// Image cells use three columns. With a 1080 px screen and 150 px of margins:
				// (1080 - 150) / 3 = 310 px wide and 310 * 220 / 190 = 358 px tall.
				itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 3;
				itemHeight = itemWidth * 220 / 190;
			} else {
				if (3 == limitNum) {// 3列展示信息
					itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 3;
					// Three media columns at 183:148 give 310 * 148 / 183 = 250 px tall.
					itemHeight = itemWidth * 148 / 183;
				} else {// 2列展示信息
					// Any limitNum other than 3, including a negative one, uses two media columns:
					// (1080 - 150) / 2 = 465 px wide and 465 * 148 / 183 = 376 px tall.
					itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 2;
					itemHeight = itemWidth * 148 / 183;
				}
			}

			// The config object is shared by all rows, so this setting carries into every later
			// display call.
			bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);

			if (mixed) {
				// Mixed mode replaces the size chosen above with a three-column 195:210 cell: 310
				// px wide and 310 * 210 / 195 = 333 px tall.
				itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50)) / 3;
				// 根据Adapter的大小设置图片的宽度=屏幕宽度-view左右margin之和-每个view之间的margin之和
				itemHeight = itemWidth * 210 / 195;

				SearchHistoryResourceViewHolder mSearchHistoryResourceViewHolder = new SearchHistoryResourceViewHolder();
				// A new row is inflated on every call and its holder is set as the tag. The
				// convertView passed in is not reused.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history_resourcelist_gridview, parent, false);
				Util.applyFont(parent.getContext(), convertView, Constants.TF_SIMHEI);
				ViewUtils.inject(mSearchHistoryResourceViewHolder, convertView);
				convertView.setTag(mSearchHistoryResourceViewHolder);
				// 设置ImageView的大小根据Adapter的大小设置
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
				mSearchHistoryResourceViewHolder.img.setLayoutParams(layoutParams);
				String url = list.get(position).getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg");
				bitmap.display(mSearchHistoryResourceViewHolder.img, Constants.SERVICE_URL + url, bitmapConfig);
				mSearchHistoryResourceViewHolder.text.setText(list.get(position).getResourceName().trim());
				// The play icon shows only for video and audio. Other types hide it, and GONE also
				// frees its space.
				if (resourceType.equals("video") || resourceType.equals("audio")) {
					mSearchHistoryResourceViewHolder.playIcon.setVisibility(View.VISIBLE);
				} else {
					mSearchHistoryResourceViewHolder.playIcon.setVisibility(View.GONE);
				}
			} else {
				if (resourceType.equals("image")) {
					ImageResourceViewHolder mImageResourceViewHolder = new ImageResourceViewHolder();
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_resourcelist_gridview, parent, false);
					Util.applyFont(parent.getContext(), convertView, Constants.TF_SIMHEI);
					ViewUtils.inject(mImageResourceViewHolder, convertView);
					// 设置ImageView的大小根据Adapter的大小设置
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
					mImageResourceViewHolder.img.setLayoutParams(layoutParams);
					convertView.setTag(mImageResourceViewHolder);
					String url = list.get(position).getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg");
					bitmap.display(mImageResourceViewHolder.img, Constants.SERVICE_URL + url, bitmapConfig);
					mImageResourceViewHolder.text.setText(list.get(position).getResourceName().trim());
				} else {// video   audio
					// Types other than image, video and audio build nothing here, so the
					// convertView passed in is returned unchanged.
					if (resourceType.equals("video") || resourceType.equals("audio")) {
						VideoResourceViewHolder mVideoResourceViewHolder = new VideoResourceViewHolder();
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_resourcelist_gridview, parent, false);
						Util.applyFont(parent.getContext(), convertView, Constants.TF_SIMHEI);
						ViewUtils.inject(mVideoResourceViewHolder, convertView);
						convertView.setTag(mVideoResourceViewHolder);
						// 设置ImageView的大小根据Adapter的大小设置
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
						mVideoResourceViewHolder.img.setLayoutParams(layoutParams);
						String url = list.get(position).getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg");
						bitmap.display(mVideoResourceViewHolder.img, Constants.SERVICE_URL + url, bitmapConfig);
						mVideoResourceViewHolder.text.setText(list.get(position).getResourceName().trim());
						if (resourceType.equals("video")) {
							// Video and audio cells differ only in this cover drawable.
							mVideoResourceViewHolder.playIcon.setImageResource(R.drawable.video_play_cover);
						} else {
							mVideoResourceViewHolder.playIcon.setImageResource(R.drawable.audio_play_cover);
						}
					}
				}
			}
		} catch (Exception e) {
			// 忽略异常
		}
		// An exception while binding, for example from a null type, image path or name, stops the
		// bind. The row returned is whatever convertView held at that point.
		return convertView;
	}

	/**
	 * Holders are created for each row and stored as the tag, but getView never reads the tag
	 * back.
	 */
	class ImageResourceViewHolder {
		@ViewInject(R.id.image_item_img)
		ImageView img;
		@ViewInject(R.id.image_item_text)
		TextView text;
	}

	class VideoResourceViewHolder {
		@ViewInject(R.id.video_item_img)
		ImageView img;
		@ViewInject(R.id.video_item_text)
		TextView text;
		@ViewInject(R.id.play_icon_iv)
		ImageView playIcon;
	}
	
	class SearchHistoryResourceViewHolder {
        @ViewInject(R.id.res_item_img)
        ImageView img;
        @ViewInject(R.id.res_play_icon_iv)
        ImageView playIcon;
        @ViewInject(R.id.res_item_text)
        TextView text;
    }
}
