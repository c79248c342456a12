/*
 * Makes a GridView measure every row by giving it a very large AT_MOST height, so its full height
 * is laid out inside a scrolling parent.
 */
package com.zalbera.meiyuguan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it measures all its rows, so the outer ScrollView does
 * the scrolling.
 */
public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，展开全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Two bits of a MeasureSpec hold the mode, so the size is shifted right by 2 to fit in the
		// remaining bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
