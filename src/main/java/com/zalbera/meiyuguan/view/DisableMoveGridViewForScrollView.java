/*
 * Extends the fully measured grid so that every move event is swallowed before the grid or its
 * items see it. Down and up events still pass through, so tapping an item works.
 */
package com.zalbera.meiyuguan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Fully expanded GridView (see GridViewForScrollView) that ignores move events, so it never
 * scrolls itself. Taps still reach the items; a drag is left to the outer ScrollView.
 */
public class DisableMoveGridViewForScrollView extends GridViewForScrollView {

	public DisableMoveGridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 禁止滑动
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Returning true marks the move as handled, so GridView never scrolls and items get no
			// move events.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
