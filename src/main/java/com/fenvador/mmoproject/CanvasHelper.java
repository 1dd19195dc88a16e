/*
 * A view that shows a text string as a label with a drop shadow. setText stores the text and
 * invalidates the view, and onDraw then draws it twice through a throwaway TextView sized to the
 * whole canvas. A black copy shifted 2 pixels right and down is drawn first, and a white copy with
 * a dark grey shadow layer is drawn over it.
 */
package com.fenvador.mmoproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CanvasHelper extends View {
	Context mContext;
	String mText;
	int left, top, right, bottom;
	float textScale;
	private boolean fresh;

	public CanvasHelper(Context con, int left, int top, int right, int bottom, float textScale) {
		super(con);
		mContext = con;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.textScale = textScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until setText has been called at least once.
		if(fresh){
			drawTextOnCanvas(canvas, mText);
		}
	}

	private void drawTextOnCanvas(Canvas canvas, String mText) {
		doDrawText(canvas, Color.BLACK, true);
		doDrawText(canvas, Color.WHITE, false);

	}

	private void doDrawText(Canvas canvas, int color, boolean shadow) {
		TextView txtView = new TextView(mContext);
		txtView.setText(mText);
		// The size is in raw pixels, so a textScale of 2 gives 42 px text.
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21*textScale);
		txtView.setGravity(Gravity.CENTER);
		txtView.setTextColor(color);

		// transparent background
		txtView.setBackgroundColor(Color.TRANSPARENT);
		if(!shadow){
			txtView.setShadowLayer(5, 2, 2, Color.DKGRAY);
		}
		txtView.setDrawingCacheEnabled(true);
		txtView.measure(
				MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.EXACTLY));
		txtView.layout(0, 0, txtView.getMeasuredWidth(), txtView.getMeasuredHeight());
		// For the black pass, adding 2 to the left and top padding and taking 2 from the right and
		// bottom shifts the centred text 2 px right and down.
		txtView.setPadding(left+(shadow?2:0), top+(shadow?2:0), right-(shadow?2:0), bottom-(shadow?2:0));


		canvas.drawBitmap(txtView.getDrawingCache(), 0, 0, null);
		txtView.setDrawingCacheEnabled(false);
	}

	public void setText(String text) {
		fresh = true;
		mText = text;
		invalidate();
	}
}
