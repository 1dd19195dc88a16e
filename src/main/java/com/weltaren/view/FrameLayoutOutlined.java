package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws an outline of one colour and width around its children.
 */
public class FrameLayoutOutlined extends FrameLayout {

	private final Paint outlinePaint;

	/**
	 * strokeWidth is in pixels and is not scaled here. The outline's colour and width are fixed
	 * once the view is built.
	 */
	public FrameLayoutOutlined(Context context, int color, int strokeWidth) {
		super(context);
		// Anti-aliasing smooths the edges of the stroke.
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(color);
		outlinePaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Drawn after the children, so the outline stays on top of them. A stroke is centered on its
	 * path, so the rectangle is inset by half the width to keep the whole line inside the view.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float inset = outlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, outlinePaint);
	}
}
