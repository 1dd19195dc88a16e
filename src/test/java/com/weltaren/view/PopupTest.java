/*
 * Drives the offer popups end to end. The bridge is asked to show a popup as Unity would, and the
 * popup activity is built from the intent started from the game activity. awaitPopupIntent waits
 * for onShowPopup before taking that intent, so the intent has been recorded by then. The tests
 * cover showing, recreating, closing and opening an offer, a popup without a reward, an offer type
 * with no offers, and an animation given through the intent.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.weltaren.TestSupport;
import com.weltaren.WeltarenError;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenScaleAnimation;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.WeltarenStandInServer;

/**
 * The offer popups as Unity opens them through the bridge, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest extends TestSupport {

	/** The popup activity the SDK asked to start, once Unity has heard onShowPopup. */
	private Intent awaitPopupIntent() throws Exception {
		TestSupport.awaitUnityMessage(gameObject, "onShowPopup");
		// Takes the intent off the game activity's record. A second call would not see it again.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(OfferAppDescriptionPopupActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showPopupShowsTheServersOfferOpensItAndReportsTheClose() throws Exception {
		// The last argument picks the kind of offer. Type 0 yields Castle Builder here, type 1
		// yields Space Fleet Trailer, and type 5 has none.
		bridge.showPopup("demo-app", "user-1", "", "", "", 0);
		Intent intent = awaitPopupIntent();
		// The offer travels inside the intent as a Parcelable, so the popup needs no further
		// request to show it.
		assertEquals("Castle Builder", ((WeltarenOffer) intent.getParcelableExtra("OFFER_EXTRA")).getTitle());

		ActivityController<OfferAppDescriptionPopupActivity> controller = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup();
		OfferAppDescriptionPopupActivity popup = controller.get();
		View root = popup.getWindow().getDecorView();
		assertTrue(showsText(root, "Castle Builder"));
		// The credit line joins the amount and the token name.
		assertTrue(showsText(root, "50 Gems"));
		assertEquals("Install Now", popup.actionButton.getText().toString());

		// recreated from saved state, it still shows its offer
		popup = controller.recreate().get();
		// Recreation rebuilds the views from saved state and still shows the same offer.
		assertTrue(showsText(popup.getWindow().getDecorView(), "Castle Builder"));

		// back: the server hears how long it was shown, Unity hears it closed
		final int reports = WeltarenStandInServer.closedReports().size();
		assertNull(TestSupport.unityMessage(gameObject, "onClosePopup"));
		popup.onBackPressed();
		assertTrue(popup.isFinishing());
		controller.pause().stop().destroy(); // what Android does with a finishing activity
		TestSupport.awaitUnityMessage(gameObject, "onClosePopup");
		// The close report reaches the server asynchronously and may arrive after onClosePopup.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WeltarenStandInServer.closedReports().size() > reports;
			}
		});
		// Index `reports` is the first report sent after the count was taken.
		assertTrue(WeltarenStandInServer.closedReports().get(reports).contains("appId=demo-app"));

		// its button opens the offer's page
		popup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup().get();
		// A fresh popup is built from the same intent because the previous one has been destroyed.
		popup.actionButton.performClick();
		Intent offerPage = shadowOf(popup).getNextStartedActivity();
		assertEquals(OfferActivity.class.getName(), offerPage.getComponent().getClassName());
		assertEquals(host + "/offer/o1", offerPage.getStringExtra("clickURL"));
		// The popup asks for the same conversion type as the wall's detail panel does.
		assertEquals(0, offerPage.getIntExtra("conversionType", -1));
	}

	@Test
	public void nonIncentivisedPopupShowsNoReward() throws Exception {
		bridge.showNonIncentivisedPopup("demo-app", "user-1", "", "", "", 1);
		Intent intent = awaitPopupIntent();
		// The default is true, so this passes only if the extra was set to false.
		assertFalse(intent.getBooleanExtra(OfferAppDescriptionPopupActivity.INCENTIVISED_EXTRA, true));

		OfferAppDescriptionPopupActivity popup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup().get();
		View root = popup.getWindow().getDecorView();
		assertTrue(showsText(root, "Space Fleet Trailer"));
		assertFalse(showsText(root, "1 Gem"));
		// The credits view is never added, rather than added and hidden.
		assertNull(popup.findViewById(OfferAppDescriptionPopupActivity.CREDITSVIEWID));
	}

	@Test
	public void popupWithoutOffersOfThatTypeIsAnError() throws Exception {
		bridge.showPopup("demo-app", "user-1", "", "", "", 5);
		// No popup activity is started; Unity hears the error name through onError.
		assertEquals(WeltarenError.API_ERROR_NO_OFFERS.name(), TestSupport.awaitUnityMessage(gameObject, "onError"));
	}

	@Test
	public void popupGivenAnAnimationStartsItsLayoutWithIt() throws Exception {
		bridge.showPopup("demo-app", "user-1", "", "", "", 0);
		Intent intent = awaitPopupIntent();
		// the bridge passes no animation; a game calling the SDK directly may
		intent.putExtra("ANIMATION_EXTRA", new WeltarenScaleAnimation(new int[] {100, 200}));

		// The extra was added to the captured intent after the fact, and it still reaches the
		// activity because the activity is built from that same intent object.
		OfferAppDescriptionPopupActivity popup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup().get();
		// The layout animation is checked on the popup's window view once setup has finished.
		assertTrue(popup.windowView.getLayoutAnimation().getAnimation() instanceof ScaleAnimation);
	}
}
