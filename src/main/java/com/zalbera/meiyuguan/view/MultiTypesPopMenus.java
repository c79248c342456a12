/*
 * Builds a PopupWindow around an inflated LinearLayout, and addItems appends one TextView row per
 * string. Each row's click handler captures its position, dismisses the popup, then calls the
 * listener stored through the setter. Rows may be added before or after the listener is set,
 * because the handler reads the field when clicked. The constructor fixes the width, and
 * showAsDropDown places the popup under an anchor using a y offset taken from resources.
 */
package com.zalbera.meiyuguan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.Util;

/**
 * Popup list of text items shown under an anchor. Tapping item i dismisses the popup and calls
 * onItemClick(i) on the listener.
 */
public class MultiTypesPopMenus {
	private PopupWindow popupWindow;
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout view;
	private int width;
	private OnPopMenusItemClickListener listener;

	public interface OnPopMenusItemClickListener {
		void onItemClick(int index);
	}

	/**
	 * width is in px; -1 is MATCH_PARENT and 0 falls back to the popmenu_width dimension.
	 */
	public MultiTypesPopMenus(Context cx, int width) {
		this.context = cx;
		this.width = width;

		inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = (LinearLayout) inflater.inflate(R.layout.multi_types_popmenu, null);
		if (this.width == 0) {
			// The fallback replaces only 0. Any other value, including -1 for MATCH_PARENT, goes
			// to PopupWindow unchanged.
			this.width = context.getResources().getDimensionPixelSize(R.dimen.popmenu_width);
		}
		popupWindow = new PopupWindow(view, this.width, LayoutParams.WRAP_CONTENT);

		// A non-null background is what lets an outside touch dismiss the popup. Transparent keeps
		// it invisible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
		// Focusable lets the back key dismiss the popup before it reaches the screen below.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Appends one item per string, in order; the index passed to onItemClick is the item's position
	 * in the menu.
	 */
	public void addItems(String[] items) {
		for (int i = 0; i < items.length; i++) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params,
			// without adding it yet.
			TextView item = (TextView) inflater.inflate(R.layout.multi_types_popmenu_item, view, false);
			item.setText(items[i]);
			Util.applyFont(context, item, Constants.TF_SIMHEI);
			// The index is read before addView, so it is the row's position across all addItems
			// calls. Two items and then one more are numbered 0, 1 and 2.
			final int index = view.getChildCount();
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed before the listener runs, so the listener may open
					// another popup or change screens.
					popupWindow.dismiss();
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});
			view.addView(item);
		}
	}

	public void setOnPopMenusItemClickListener(OnPopMenusItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View anchor) {
		// y 偏移取 popmenu_yoff
		popupWindow.showAsDropDown(anchor, 0, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}
}
