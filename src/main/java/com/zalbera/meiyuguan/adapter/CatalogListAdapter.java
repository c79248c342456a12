/*
 * Supplies the category cells of a grid, each an item_resourcelist_gridview with a fixed-size
 * image and a name. The cell size is computed once in the data constructor from the screen width.
 * getView gives each newly inflated image that size, then binds the image, loaded from the server
 * URL plus the catalog image path, and the catalog name. Cells are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * @Title: CatalogListAdapter.java
 * @Package com.zalbera.meiyuguan.adapter
 * @Description: 资源列表页，分类的gridView
 */
public class CatalogListAdapter extends BaseAdapter {
	private ArrayList<CatalogVO> list;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmap;
	/**
	 * Width and height of each cell's image, in pixels.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * Defaults to true and is changed only by the boolean constructor.
	 */
	private boolean isServerAvaiable = true;

	public CatalogListAdapter(Context context, ArrayList<CatalogVO> list,
			int limitNum) {
		this.list = list == null ? new ArrayList<CatalogVO>() : list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		bitmap = BitmapHelp.getBitmapUtils(context);
		bitmap.configDefaultLoadingImage(R.drawable.default_artist);
		bitmap.configDefaultLoadFailedImage(R.drawable.default_artist);
		// Splits the screen width, less 50dp of margins, into three columns. For example, at
		// 1080px wide and density 3, 50dp is 150px, giving (1080 - 150) / 3 = 310.
		itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 50.0F)) / 3;
		// Keeps a 190:220 width-to-height ratio. Multiplying before dividing keeps precision: 310
		// * 220 / 190 = 358.
		itemHeight = itemWidth * 220/ 190;
	}
	/**
	 * Sets only the flag; list, inflater, bitmap and the item sizes are assigned only by the other
	 * constructor.
	 */
	public CatalogListAdapter(boolean isServerAvaiable){
		this.isServerAvaiable = isServerAvaiable;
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
		if (view == null) {
			ViewHolder mViewHolder = new ViewHolder();
			// Passing the parent with attachToRoot false resolves the root's layout params against
			// the grid without adding the cell to it.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resourcelist_gridview, parent, false);
			Util.applyFont(parent.getContext(), view);
			// The fixed size is applied only to newly inflated cells; recycled cells keep the size
			// set when they were created.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			ViewUtils.inject(mViewHolder, view);
			mViewHolder.img.setLayoutParams(layoutParams);
			bitmap.display(mViewHolder.img,Constants.SERVICE_URL + list.get(position).getCatalogImg());
			mViewHolder.text.setText(list.get(position).getCatalogName());
			view.setTag(mViewHolder);
		} else {
			// Recycled cells reuse the stored holder, and their image and text are rebound for the
			// new position.
			ViewHolder mViewHolder = (ViewHolder) view.getTag();
			bitmap.display(mViewHolder.img,Constants.SERVICE_URL + list.get(position).getCatalogImg());
			mViewHolder.text.setText(list.get(position).getCatalogName());
		}
		return view;
	}

	class ViewHolder {
		@ViewInject(R.id.item_img)
		ImageView img;
		@ViewInject(R.id.item_text)
		TextView text;
	}
}
