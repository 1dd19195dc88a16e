/*
 * Checks sponsored-by as the bridge exposes it to Unity. getSponsoredBy answers a JSON object of
 * the brand, token, credit and click URL through onReadyHandler without showing anything.
 * showSponsoredBy shows an alert dialog built from such JSON, and getAndShowSponsoredBy does both
 * steps. An empty or malformed object is answered with an onError message and no dialog. The
 * dialog's positive button starts the offer page for the brand's click URL.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.weltaren.TestSupport;
import com.weltaren.WeltarenError;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sponsored-by as Unity reaches it through the bridge, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsoredByTest extends TestSupport {

	@Test
	public void getSponsoredByAnswersTheServersAndShowSponsoredByShowsIt() throws Exception {
		bridge.getSponsoredBy("demo-app", "user-1", "", "", "", gameObject);
		// The JSON answer is passed back to showSponsoredBy unchanged, in the same way Unity would
		// round-trip it.
		String json = TestSupport.awaitUnityMessage(gameObject, "onReadyHandler");
		JSONObject sponsoredBy = new JSONObject(json);
		assertEquals("Castle Builder", sponsoredBy.getString("sby_key_brand_name"));
		assertEquals("Gems", sponsoredBy.getString("sby_key_token_name"));
		// A delta of 0 requires exactly 50.
		assertEquals(50, sponsoredBy.getDouble("sby_key_credit_amount"), 0);
		assertEquals(host + "/offer/o1", sponsoredBy.getString("sby_key_click_url"));
		// Getting the data alone never opens a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		bridge.showSponsoredBy("demo-app", "user-1", "", "", "", json);
		// The dialog is shown asynchronously, so the test polls until Robolectric has recorded
		// one.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(showsText(dialog.getWindow().getDecorView(), "Castle Builder"));
		assertTrue(showsText(dialog.getWindow().getDecorView(), "50 Gems"));

		// OK opens the brand's offer page
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The offer page is started from the game activity, not from the dialog.
		Intent offerPage = shadowOf(game).getNextStartedActivity();
		assertEquals(OfferActivity.class.getName(), offerPage.getComponent().getClassName());
		assertEquals(host + "/offer/o1", offerPage.getStringExtra("clickURL"));
	}

	@Test
	public void getAndShowSponsoredByShowsTheServersDialog() throws Exception {
		bridge.getAndShowSponsoredBy("demo-app", "user-1", "", "", "");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertTrue(showsText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Castle Builder"));
	}

	@Test
	public void showSponsoredByWithAnEmptyOrBadObjectIsAnError() throws Exception {
		// An empty string is rejected the same way as malformed JSON.
		bridge.showSponsoredBy("demo-app", "user-1", "", "", "", "");
		assertEquals(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID.name(), TestSupport.awaitUnityMessage(gameObject, "onError"));
		// Clearing the recorded Unity messages ensures the next await can only match the second
		// call's error.
		UnityPlayer.sentMessages.clear();
		// Truncated JSON that cannot be parsed.
		bridge.showSponsoredBy("demo-app", "user-1", "", "", "", "{\"sby_key_brand_name\":");
		assertEquals(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID.name(), TestSupport.awaitUnityMessage(gameObject, "onError"));
		// Neither invalid call shows a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
