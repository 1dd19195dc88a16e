/*
 * Setting an adapter, or any data change, runs populate, which rebuilds the children so that child
 * index equals adapter position. onMeasure then gives each child a column and a top offset in
 * mTops and mColumns, and onLayout places children from those arrays, so layout depends on a
 * measure pass run since the children last changed. Scrolling moves the content with scrollTo
 * rather than moving the children. Layout and each drag step both report the visible range to the
 * scroll listener. onInterceptTouchEvent and onTouchEvent share the touch state in mLastY and
 * mDragging.
 */
package com.weltaren.view.staggeredgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A vertically scrolling grid of equally wide columns. Each adapter view goes into the column that
 * is currently the shortest, so cells of different heights pack without gaps. All item views are
 * created when the adapter is set or its data changes, and the grid scrolls its own content.
 */
public class StaggeredGridView extends ViewGroup {

	/**
	 * Called from the click listener that populate attaches to each child, with its adapter
	 * position and the adapter's id for that position at click time.
	 */
	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	/**
	 * onScrollStateChanged reports TOUCH_SCROLL when a drag starts and IDLE when it ends, while
	 * onScroll fires on every layout pass and every drag step.
	 */
	public interface OnScrollListener {
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(ViewGroup view, int scrollState);
		void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * setColumnCount keeps this at 1 or more, so the division in onMeasure always has a nonzero
	 * divisor.
	 */
	private int mColumnCount = 2;
	/**
	 * Used as the gap between columns, as the space above each item, and as the space below the
	 * tallest column.
	 */
	private int mItemMargin;
	private ListAdapter mAdapter;
	private OnItemClickListener mItemClickListener;
	private OnScrollListener mScrollListener;

	/** Child tops and columns from the last measure pass, used by onLayout. */
	private int[] mTops = new int[0];
	private int[] mColumns = new int[0];
	/**
	 * Padded height of the tallest column, set by onMeasure; it bounds the scroll range through
	 * getMaxScrollY.
	 */
	private int mContentHeight;

	private final int mTouchSlop;
	/**
	 * Y of the last touch event handled; each drag step scrolls by the change since then.
	 */
	private float mLastY;
	private boolean mDragging;

	/**
	 * Both callbacks rebuild every child, so any adapter change refreshes all item views.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setColumnCount(int columnCount) {
		mColumnCount = Math.max(1, columnCount);
		requestLayout();
	}

	public void setItemMargin(int itemMargin) {
		mItemMargin = itemMargin;
		requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * The old adapter is unregistered first so its changes no longer repopulate this grid; the
	 * scroll returns to the top, and a null adapter leaves no children.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		populate();
	}

	/**
	 * Asks the adapter for every item view, handing the view already at that position back as the
	 * convert view, and drops views past the end.
	 */
	private void populate() {
		// A null adapter counts as empty, so the trailing loop removes every child.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			final View child = mAdapter.getView(i, old, this);
			// If the adapter returns the convert view, the child stays in place; a different view
			// replaces the old one at the same index, so index still equals position.
			if (child != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(child, i);
			}
			final int position = i;
			// Each populate gives the child a new listener that replaces the earlier one; it
			// captures the position and reads the item id from the adapter only when clicked.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(StaggeredGridView.this, child, position, mAdapter.getItemId(position));
					}
				}
			});
		}
		// Removes from the end. Example: shrinking from 5 items to 3 removes indexes 3 and 4.
		while (getChildCount() > count) {
			removeViewAt(count);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Used for children added without params; onMeasure ignores child params and gives every child
	 * the column width with an unspecified height.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 1000, no padding, margin 10, two columns gives (1000 - 10) / 2 = 495; a
		// view too narrow for the margins gets 0, not a negative width.
		int columnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - mItemMargin * (mColumnCount - 1)) / mColumnCount);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int count = getChildCount();
		mTops = new int[count];
		mColumns = new int[count];
		// the bottom of each column so far; every column starts one item margin below the top
		int[] bottoms = new int[mColumnCount];
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			// Finds the column with the lowest bottom; the comparison is strict, so a tie goes to
			// the lower column index.
			int shortest = 0;
			for (int c = 1; c < mColumnCount; c++) {
				if (bottoms[c] < bottoms[shortest]) {
					shortest = c;
				}
			}
			mColumns[i] = shortest;
			// Example with heights 300, 200, 150 and margin 10: item 0 goes to column 0 at top 10
			// (bottom 310), item 1 to column 1 at top 10 (bottom 210), and item 2 to column 1 at
			// top 220.
			mTops[i] = bottoms[shortest] + mItemMargin;
			bottoms[shortest] = mTops[i] + child.getMeasuredHeight();
		}
		// With no children, the height is one margin plus the vertical padding.
		mContentHeight = mItemMargin + getPaddingTop() + getPaddingBottom();
		for (int bottom : bottoms) {
			mContentHeight = Math.max(mContentHeight, bottom + mItemMargin + getPaddingTop() + getPaddingBottom());
		}

		int height = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY keeps the given height, UNSPECIFIED takes the full content height, and AT_MOST
		// caps the content height at the limit.
		switch (MeasureSpec.getMode(heightMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				height = mContentHeight;
				break;
			case MeasureSpec.AT_MOST:
				height = Math.min(height, mContentHeight);
				break;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only children measured in the last pass have a slot in mTops, so a child added since
		// then is not placed in this pass.
		int count = Math.min(getChildCount(), mTops.length);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Every child's measured width is the column width, so with the numbers above, column
			// 1 starts at 0 + 1 * (495 + 10) = 505.
			int left = getPaddingLeft() + mColumns[i] * (child.getMeasuredWidth() + mItemMargin);
			int top = getPaddingTop() + mTops[i];
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		// the content may have shrunk below the current scroll position
		scrollTo(0, Math.min(getScrollY(), getMaxScrollY()));
		reportScroll();
	}

	/**
	 * Example: content 1500 high in a view 1000 high can scroll to 500; content that fits gives 0.
	 */
	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	/**
	 * The number of item views that are at least partly inside the visible area.
	 */
	public int getVisibleItemCount() {
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (isChildVisible(getChildAt(i))) {
				visible++;
			}
		}
		return visible;
	}

	private boolean isChildVisible(View child) {
		// Child bounds are in content coordinates, so they are compared with the window from
		// scrollY to scrollY plus height; a child that only touches an edge does not count.
		return child.getBottom() > getScrollY() && child.getTop() < getScrollY() + getHeight();
	}

	private void reportScroll() {
		if (mScrollListener == null) {
			return;
		}
		// first ends as the lowest visible child index, or as the child count when no child is
		// visible.
		int first = 0;
		while (first < getChildCount() && !isChildVisible(getChildAt(first))) {
			first++;
		}
		mScrollListener.onScroll(this, first, getVisibleItemCount(), mAdapter == null ? 0 : mAdapter.getCount());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// a move past the touch slop becomes a scroll; the touched cell gets a cancel
				if (Math.abs(ev.getY() - mLastY) > mTouchSlop) {
					startDrag(ev);
				}
				break;
		}
		// Returning true takes the rest of the gesture away from the touched child.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				// Taking the down event lets a gesture that starts on empty space or on a cell
				// that does not consume it reach the move handling.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
					startDrag(ev);
				}
				if (mDragging) {
					// A finger moving up makes dy positive and scrolls further down the content;
					// the new position is clamped between 0 and getMaxScrollY.
					int dy = (int) (mLastY - ev.getY());
					mLastY = ev.getY();
					scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, getMaxScrollY())));
					reportScroll();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// IDLE is reported only if a drag had started, so a tap sends no state change.
				if (mDragging) {
					mDragging = false;
					if (mScrollListener != null) {
						mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
					}
				}
				return true;
		}
		return true;
	}

	/**
	 * Resetting mLastY to this event keeps the slop distance from turning into a jump on the first
	 * scroll step; the parent is told not to intercept so an outer scroller stays out for the rest
	 * of the gesture.
	 */
	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastY = ev.getY();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}
}
