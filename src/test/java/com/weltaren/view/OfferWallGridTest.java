/*
 * Lays out a StaggeredGridView by hand with a fixed 200-pixel width and checks where each cell
 * lands. Cell heights come from an adapter that sets each view's minimum height from its item. The
 * test checks the shortest-column placement, the column width and the margins. It also checks that
 * a click reports the adapter position and that a data change lays out again only the remaining
 * cells.
 */
package com.weltaren.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.weltaren.view.staggeredgridview.StaggeredGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offer wall's grid: each cell goes into the column that is shortest so far.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallGridTest {

	@Test
	public void cellsGoIntoTheShortestColumnAndClicksReportTheirPosition() {
		final Context context = RuntimeEnvironment.getApplication();
		// The list is copied into an ArrayList because the list from Arrays.asList has a fixed
		// size, so the later adapter remove would throw UnsupportedOperationException. Resource id
		// 0 is never inflated because getView is overridden.
		ArrayAdapter<Integer> heights = new ArrayAdapter<Integer>(context, 0, new ArrayList<Integer>(Arrays.asList(100, 50, 30, 30, 30))) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled view when the grid offers one, so the minimum height must be
				// set again on every call.
				View cell = convertView != null ? convertView : new View(context);
				cell.setMinimumHeight(getItem(position));
				return cell;
			}
		};
		StaggeredGridView grid = new StaggeredGridView(context);
		// With 200 pixels, two columns and a margin of 10, each column is (200 - 10) / 2 = 95
		// wide, and the right one starts at 95 + 10 = 105.
		grid.setColumnCount(2);
		grid.setItemMargin(10);
		final List<Integer> clicked = new ArrayList<Integer>();
		grid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
				clicked.add(position);
			}
		});
		// Setting the adapter only attaches the data; cells exist only after the measure and
		// layout in layout().
		grid.setAdapter(heights);
		layout(grid);

		// after two cells the columns end at 110 and 60: the right one takes two more, then the left one
		assertArrayEquals(new int[] {0, 105, 105, 105, 0}, lefts(grid));
		// Each top is the column's bottom plus the 10 margin. Cell 2 goes right at 60 + 10 = 70
		// and ends at 100. Cell 3 goes right because 100 < 110, so its top is 110. Cell 4 goes
		// left because 110 < 140, so its top is 120. With both columns empty, cell 0 takes the
		// left one.
		assertArrayEquals(new int[] {10, 10, 70, 110, 120}, tops(grid));
		assertEquals(95, grid.getChildAt(0).getWidth());

		// Child index 3 equals adapter position 3 here, because all five cells fit within the
		// 300-pixel limit and are laid out in adapter order.
		grid.getChildAt(3).performClick();
		assertEquals(Arrays.asList(3), clicked);

		// a data change re-lays the cells it still has
		heights.remove(100);
		// remove(100) boxes 100 to an Integer and calls the adapter's remove(T), so it drops the
		// value 100 rather than an index.
		layout(grid);
		assertEquals(4, grid.getChildCount());
		// Heights are now 50, 30, 30, 30. Cell 2 goes right at 40 + 10 = 50 and ends at 80. Cell 3
		// goes left because 60 < 80, so its top is 70.
		assertArrayEquals(new int[] {10, 10, 50, 70}, tops(grid));
	}

	/**
	 * Measures with an exact width of 200 and a height of at most 300, then lays the grid out at
	 * its own measured height. It must run again after any adapter change before children are
	 * read.
	 */
	private static void layout(StaggeredGridView grid) {
		grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
		grid.layout(0, 0, 200, grid.getMeasuredHeight());
	}

	/**
	 * Collects the children's left edges in child-index order. Callers compare them with adapter
	 * positions.
	 */
	private static int[] lefts(ViewGroup grid) {
		int[] lefts = new int[grid.getChildCount()];
		for (int i = 0; i < lefts.length; i++) {
			lefts[i] = grid.getChildAt(i).getLeft();
		}
		return lefts;
	}

	private static int[] tops(ViewGroup grid) {
		int[] tops = new int[grid.getChildCount()];
		for (int i = 0; i < tops.length; i++) {
			tops[i] = grid.getChildAt(i).getTop();
		}
		return tops;
	}
}
