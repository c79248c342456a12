/*
 * Draws the image normally into an offscreen layer, then erases everything outside an inscribed
 * circle, leaving a round avatar. The mask path is rebuilt in onSizeChanged whenever the view is
 * resized, and onDraw only uses it. Before the first size change the path is empty and nothing is
 * erased.
 */
package com.zalbera.meiyuguan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to the largest circle centred in the view (used for the
 * avatar). The image is drawn as ImageView draws it, then everything outside the circle is
 * cleared with an anti-aliased edge.
 */
public class CircleImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// CLEAR sets covered pixels to transparent, whatever the paint colour.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 圆外区域：反向填充的圆
		maskPath.reset();
		// The radius uses the shorter side, so a 200x100 view gets a circle centred at (100, 50)
		// with radius 50.
		maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The inverse fill makes drawing this path cover everything except the circle.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The separate layer makes CLEAR erase only this view's own pixels, which are then
		// composited over whatever lies behind the view. Without it, the erased area would punch
		// through to the window.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
