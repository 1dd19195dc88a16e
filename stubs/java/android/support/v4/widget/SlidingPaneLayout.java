/*
 * Stand-in for android.support.v4.widget.SlidingPaneLayout: the served support-v4 r7 predates it.
 * Only what the offer wall uses: two children, the first (side pane) revealed by moving the second
 * aside by the first one's width; open, close, is-open and the slide listener. No dragging or animation.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPaneLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);
		void onPanelOpened(View panel);
		void onPanelClosed(View panel);
	}

	public static class SimplePanelSlideListener implements PanelSlideListener {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}

		@Override
		public void onPanelOpened(View panel) {
		}

		@Override
		public void onPanelClosed(View panel) {
		}
	}

	private boolean mOpen;
	private PanelSlideListener mListener;

	public SlidingPaneLayout(Context context) {
		super(context);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public boolean openPane() {
		return slideTo(true);
	}

	public boolean closePane() {
		return slideTo(false);
	}

	private boolean slideTo(boolean open) {
		if (getChildCount() < 2) {
			return false;
		}
		// Moves at once and calls the listener right away; the real class animates and reports
		// opened or closed after the slide settles.
		mOpen = open;
		requestLayout();
		View panel = getChildAt(1);
		if (mListener != null) {
			mListener.onPanelSlide(panel, open ? 1f : 0f);
			if (open) {
				mListener.onPanelOpened(panel);
			} else {
				mListener.onPanelClosed(panel);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getLayoutParams().width > 0 ? Math.min(child.getLayoutParams().width, width) : width;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// the second child (the content) moves right by the side pane's width while open
			int left = i == 1 && mOpen ? offset : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			if (i == 0) {
				offset = child.getMeasuredWidth();
			}
		}
	}
}
