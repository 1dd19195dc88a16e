/*
 * Drives the offer wall end to end. Each test asks the bridge to show offers for an app id as
 * Unity would, takes the activity intent started from the game activity, and builds that activity
 * with Robolectric. showOffers sets the controller and wall fields, so every test calls it first.
 * Helpers poll the decor view until the grid holds the expected number of cells, and count columns
 * by distinct left edges. The tests cover the grid and its menu, an offer's detail panel and page,
 * an app with no offers, and a balance bar.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.TestSupport;
import com.weltaren.view.staggeredgridview.StaggeredGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The offer wall as Unity opens it through the bridge, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends TestSupport {

	/**
	 * Kept so a test can drive configuration changes on the same activity it inspects.
	 */
	private ActivityController<OfferWallActivity> controller;
	private OfferWallActivity wall;

	/** Shows the wall for that app as Unity does and builds the activity the SDK started. */
	private Intent showOffers(String appId) throws Exception {
		// The three empty strings are passed as Unity would pass unset values. Only the app id and
		// user id differ between tests.
		bridge.showOffers(appId, "user-1", "", "", "");
		Intent intent = awaitStartedActivity(game);
		assertEquals(OfferWallActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, resume and makes the activity visible, so its views exist
		// before the grid is polled. The intent is returned so a test can read extras such as the
		// client id.
		controller = Robolectric.buildActivity(OfferWallActivity.class, intent).setup();
		wall = controller.get();
		return intent;
	}

	/**
	 * Loading is asynchronous, so this polls until there is exactly one grid holding exactly
	 * `items` children. It then looks the grid up again to return it.
	 */
	private StaggeredGridView awaitGrid(final int items) throws Exception {
		final View root = wall.getWindow().getDecorView();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<StaggeredGridView> grids = find(root, StaggeredGridView.class);
				return grids.size() == 1 && grids.get(0).getChildCount() == items;
			}
		});
		return find(root, StaggeredGridView.class).get(0);
	}

	/**
	 * Counts the distinct left edges, so it reports only the columns that hold at least one cell.
	 * Five cells in three columns still yield 3.
	 */
	private static int columns(StaggeredGridView grid) {
		Set<Integer> lefts = new HashSet<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			lefts.add(grid.getChildAt(i).getLeft());
		}
		return lefts.size();
	}

	@Test
	public void wallShowsTheServersOffersInColumnsAndTheMenuSwapsTheContent() throws Exception {
		Intent intent = showOffers("demo-app");
		final StaggeredGridView grid = awaitGrid(5);
		// onShowOffers is awaited only after the cells appear, and it is the Unity-side
		// confirmation that the wall opened.
		TestSupport.awaitUnityMessage(gameObject, "onShowOffers");

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((OfferItemView) grid.getChildAt(i)).getOfferTitleTextView().getText().toString());
		}
		// The order of the cells follows the order of the offers from the server.
		assertEquals(Arrays.asList("Castle Builder", "Dragon Runner", "Space Fleet Trailer", "Starter Pack", "Fan Club"), titles);
		// the images come from the server
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (OfferItemView item : find(grid, OfferItemView.class)) {
					if (item.getOfferImageView().getDrawable() == null) {
						return false;
					}
				}
				return true;
			}
		});
		// In portrait the five cells fill exactly two columns.
		assertEquals(2, columns(grid));

		// turned to landscape, the wall stays and the grid gets 3 columns
		RuntimeEnvironment.setQualifiers("+land");
		// The qualifier change alone does nothing to the activity. configurationChange delivers
		// the new configuration so the wall can re-lay its grid.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks the grid up again on each poll, rather than using the one held, in case
				// the activity replaced its views.
				return columns(gridNow()) == 3;
			}
		});

		// the menu icon opens the menu; its support item shows the support page and closes it
		SlidingPaneLayout pane = find(wall.getWindow().getDecorView(), SlidingPaneLayout.class).get(0);
		((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(0).performClick();
		// The pane is checked straight after the click with no waiting, so opening happens within
		// the click. The menu icon is the first child of the first child of the grid's parent.
		assertTrue(pane.isOpen());
		// Position 1 and id 1 select the second row of the menu list, the support item.
		find(wall.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 1, 1);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !find(wall.getWindow().getDecorView(), WebView.class).isEmpty();
			}
		});
		WebView support = find(wall.getWindow().getDecorView(), WebView.class).get(0);
		// The support URL is built from the host, the app id and the client id that the SDK put
		// into the wall's intent.
		assertEquals(host + "/support?appId=demo-app&clientId=" + intent.getStringExtra("CLIENT_ID_EXTRA"),
				shadowOf(support).getLastLoadedUrl());
		assertFalse(pane.isOpen());
	}

	@Test
	public void anOffersPanelOpensItsPageAndBackClosesPanelThenWall() throws Exception {
		showOffers("demo-app");
		StaggeredGridView grid = awaitGrid(5);
		// Child 1 is the second offer, Dragon Runner, as the title order in the first test shows.
		grid.getChildAt(1).performClick();
		OfferItemDescriptionView panel = find(wall.getWindow().getDecorView(), OfferItemDescriptionView.class).get(0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Dragon Runner", panel.getOfferTitleTextView().getText().toString());
		// The panel shows the offer's credit amount as bare digits, without the token name.
		assertEquals("120", panel.getOfferCreditTextView().getText().toString());
		assertEquals("Install Now", panel.getActionButton().getText().toString());

		panel.getActionButton().performClick();
		// getNextStartedActivity takes the intent off the wall's record, so each started activity
		// can be read only once.
		Intent page = shadowOf(wall).getNextStartedActivity();
		assertEquals(OfferActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(host + "/offer/o2", page.getStringExtra("clickURL"));
		// The default of -1 makes a missing extra fail rather than read as 0.
		assertEquals(0, page.getIntExtra("conversionType", -1));
		// the offer page keeps http links and hands market links to the system
		OfferActivity offerActivity = Robolectric.buildActivity(OfferActivity.class, page).setup().get();
		WebView web = find(offerActivity.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(host + "/offer/o2", shadowOf(web).getLastLoadedUrl());
		// Returning true means the WebView client handles the link itself. For an http link it
		// loads the URL in the same WebView, which the last loaded URL confirms.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/offer/o1"));
		assertEquals(host + "/offer/o1", shadowOf(web).getLastLoadedUrl());
		// A market link also returns true, but is passed to the system as an ACTION_VIEW intent
		// instead of being loaded.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=castle"));
		Intent market = shadowOf(offerActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=castle", market.getDataString());
		assertFalse(wall.isFinishing());

		// back hides the panel first, then closes the wall
		wall.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(wall.isFinishing());
		// unityMessage returns null while that message has not been sent, so the first back press
		// does not report a close.
		assertNull(TestSupport.unityMessage(gameObject, "onCloseOffers"));
		wall.onBackPressed();
		assertTrue(wall.isFinishing());
		// The close message arrives only once the wall is finishing.
		TestSupport.awaitUnityMessage(gameObject, "onCloseOffers");
	}

	@Test
	public void anAppWithoutOffersShowsNoOffersAlsoWhenTurned() throws Exception {
		// This app id is answered with no offers.
		showOffers("empty-app");
		final View root = wall.getWindow().getDecorView();
		// Checks isShown as well as the text, so a "No Offers" label that exists but is hidden
		// does not pass.
		final Callable<Boolean> noOffersShown = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (TextView text : find(root, TextView.class)) {
					if ("No Offers".equals(text.getText().toString()) && text.isShown()) {
						return true;
					}
				}
				return false;
			}
		};
		TestSupport.waitFor(noOffersShown);
		// The grid still exists but holds no cells.
		assertEquals(0, find(root, StaggeredGridView.class).get(0).getChildCount());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// Called once, straight after the change and without waiting, so the message must still be
		// showing through the rotation.
		assertTrue(noOffersShown.call());
		// An app without offers never sends onShowOffers, before or after turning.
		assertNull(TestSupport.unityMessage(gameObject, "onShowOffers"));
	}

	@Test
	public void anAccumulationAppShowsItsBalanceAsABar() throws Exception {
		// This app id is answered with one offer and a balance of 40 against a goal of 100.
		showOffers("accum-app");
		awaitGrid(1);
		View root = wall.getWindow().getDecorView();
		assertTrue(showsText(root, "Collect 100 Gems to open the Golden Chest"));
		WeltarenProgressBar bar = find(root, WeltarenProgressBar.class).get(0);
		int screenWidth = root.getResources().getDisplayMetrics().widthPixels;
		// a balance of 40 fills 40% of the screen's width
		assertEquals(screenWidth * 40 / 100, bar.getChildAt(0).getWidth());

		// a new balance on the laid-out wall resizes the bar
		bar.setProgress(70);
		// setProgress only requests a layout, and idling the main looper runs that layout pass
		// before the width is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screenWidth * 70 / 100, bar.getChildAt(0).getWidth());
	}

	private StaggeredGridView gridNow() {
		return find(wall.getWindow().getDecorView(), StaggeredGridView.class).get(0);
	}
}
