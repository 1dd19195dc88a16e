package com.weltaren.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps its drawable's aspect
 * ratio. For example, a 200 by 100 image in a 300 px wide cell is 150 px tall.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Without a drawable, or without a width to follow, the ImageView measures as usual.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The full offered width is used for both EXACTLY and AT_MOST.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division truncates: a 100 by 30 image at 333 px wide is 99 px tall.
		// heightMeasureSpec is not consulted, so no height limit applies.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
