/*
 * Feeds catalog entries to a list or grid widget, one item_channel_1 row per entry, showing an
 * image fetched from the server plus the entry's name. The constructor can shorten a long list so
 * that its last slot becomes a "more" entry, and getView renders that entry like any other. Each
 * row keeps its child views in a ChannelHolder stored as the view's tag, so recycled rows skip the
 * lookup and are only rebound.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: CatalogAdapter.java
 * @Package com.zalbera.meiyuguan.adapter
 * @Description: 资源分类adapter
 */
public class CatalogAdapter extends BaseAdapter {

	private List<CatalogVO> list;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmap;

	public CatalogAdapter(Context context, ArrayList<CatalogVO> list, int limitNum) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.list = list == null ? new ArrayList<CatalogVO>() : list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		bitmap = BitmapHelp.getBitmapUtils(context);
		// Both the placeholder and the error image are default_artist, so a slow load and a failed
		// load look the same.
		bitmap.configDefaultLoadingImage(R.drawable.default_artist);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_artist);
		// Show only the first limitNum - 1 entries plus a "more" entry
		if (limitNum > 1 && this.list.size() > limitNum) {
			// With limitNum 4 and 6 entries, entries 0 to 2 are copied and "more" is appended,
			// giving 4 rows. If the list has exactly limitNum entries, or limitNum is 1 or less,
			// nothing is trimmed. The copy keeps the caller's list unchanged.
			this.list = new ArrayList<CatalogVO>(this.list.subList(0, limitNum - 1));
			CatalogVO catalog = new CatalogVO();
			catalog.setCatalogName(context.getString(R.string.more));
			this.list.add(catalog);
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		if (null == view) {
			ChannelHolder holder = new ChannelHolder();
			// Inflating with a null parent ignores the layout params declared on the row's root
			// element.
			view = inflater.inflate(R.layout.item_channel_1, null);
			Util.applyFont(parent.getContext(), view);
			// Injection fills the holder's fields from their @ViewInject ids, so it must come
			// before the holder is used.
			ViewUtils.inject(holder, view);
			bitmap.display(holder.img, Constants.SERVICE_URL + list.get(position).getCatalogImg());
			holder.name.setText(list.get(position).getCatalogName());
			view.setTag(holder);
		} else {
			// A recycled row may have shown another position, so its image and name are always set
			// again.
			ChannelHolder holder = (ChannelHolder) view.getTag();
			bitmap.display(holder.img, Constants.SERVICE_URL + list.get(position).getCatalogImg());
			holder.name.setText(list.get(position).getCatalogName());
		}
		return view;
	}

	/**
	 * Holds the row's image and name views, which ViewUtils.inject fills by id.
	 */
	class ChannelHolder {
		@ViewInject(R.id.channel_img)
		ImageView img;
		@ViewInject(R.id.channel_text)
		TextView name;
	}
}
