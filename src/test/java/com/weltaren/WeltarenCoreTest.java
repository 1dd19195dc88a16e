/*
 * Each test inherits TestSupport's setup, so it starts with a new game object that is already
 * initialised, and it reads the SDK's answers as UnityPlayer messages sent to that object. The
 * switches on WeltarenStandInServer, AdvertisingIdClient and the bridge's staging flag are static,
 * so each test that turns one on turns it off again in finally.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weltaren.model.WeltarenGetPoints;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.WeltarenStandInServer;

/**
 * The SDK's core as Unity reaches it through the bridge, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeltarenCoreTest extends TestSupport {

	@Test
	public void initLoadsConfigLocalisationAndAssets() throws Exception {
		assertNotNull(WeltarenAssets.CLOSE_ICON.getBitmap());
		assertNotNull(WeltarenAssets.MENU_ICON.getBitmap());
		assertNotNull(WeltarenAssets.ALEF);
		// The install text must come from the localisation that init loaded.
		assertEquals("Install Now", WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_INSTALL, "x"));
		// the server's translation lacks this key, so the hard-coded text stands
		assertEquals(WeltarenLocalisation.DEFAULT_SUBSCRIPTION,
				WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_PRICE_SUBSCRIPTION, "x"));
		assertEquals(Weltaren.VERSION, bridge.getSdkVersion());
	}

	@Test
	public void refusedConfigEndsInError() throws Exception {
		WeltarenStandInServer.refuseConfig(true);
		try {
			// A second init, after setup's successful one, must report the refused config by the
			// error's name.
			bridge.init();
			assertEquals(WeltarenError.API_ERROR_INIT_FAILED.name(), awaitUnityMessage(gameObject, "onError"));
		} finally {
			WeltarenStandInServer.refuseConfig(false);
		}
	}

	@Test
	public void stagingReadsTheStagingConfig() throws Exception {
		bridge.setStaging(true);
		try {
			// Clearing the messages removes the onInitialized sent during setup, so the wait below
			// sees only this init's answer.
			UnityPlayer.sentMessages.clear();
			bridge.init();
			awaitUnityMessage(gameObject, "onInitialized");
			assertTrue(WeltarenStandInServer.requests().toString().contains("android_config_staging.php"));
			// Staging also changes the offers URL format used by later requests.
			assertTrue(WeltarenUtils.OFFERS_URL_FORMAT.contains("/staging/api/offers"));
		} finally {
			bridge.setStaging(false);
		}
	}

	@Test
	public void verificationReportsItsErrors() throws Exception {
		// An empty app id is rejected first, with INVALID_APP.
		bridge.countOffers("", "", "", "", "", gameObject);
		assertEquals(WeltarenError.API_ERROR_INVALID_APP.name(), awaitUnityMessage(gameObject, "onError"));

		AdvertisingIdClient.setLimitAdTrackingEnabled(true);
		try {
			bridge.countOffers("demo-app", "", "", "", "", gameObject);
			// onError already holds INVALID_APP, so the test waits for this exact value rather
			// than for any message.
			waitFor(() -> WeltarenError.API_ERROR_USER_OPT_OUT.name().equals(unityMessage(gameObject, "onError")));
		} finally {
			AdvertisingIdClient.setLimitAdTrackingEnabled(false);
		}

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		bridge.countOffers("demo-app", "", "", "", "", gameObject);
		// The message is read without waiting, so the no-connection error must be sent during the
		// countOffers call itself.
		assertEquals(WeltarenError.API_ERROR_NO_INTERNET_CONNECTION.name(), unityMessage(gameObject, "onError"));
	}

	@Test
	public void countsComeFromTheServer() throws Exception {
		bridge.countOffers("demo-app", "p1", "", "", "", gameObject);
		assertEquals("5", awaitUnityMessage(gameObject, "onOffersCount"));
		bridge.countPopups("demo-app", "p1", 0, "", "", "", gameObject);
		assertEquals("2", awaitUnityMessage(gameObject, "onPopupCount"));
	}

	@Test
	public void getPointsAnswersTheCreditedPointsAndChecksTheHash() throws Exception {
		// Opening the conversion URL first makes the server credit points to player p7.
		InputStream in = new URL(host + "/api/conversion?appId=demo-app&clientId=p7&offerId=o2").openStream();
		in.close();
		bridge.getPoints("demo-app", "p7", "demo-secret", gameObject);
		// The points arrive as a decimal string.
		assertEquals("120.0", awaitUnityMessage(gameObject, "onPointsRetrieved"));

		// A secret that does not match makes the response hash check fail, which is reported as
		// FRAUD.
		bridge.getPoints("demo-app", "p7", "wrong-secret", gameObject);
		assertEquals(WeltarenError.API_ERROR_FRAUD.name(), awaitUnityMessage(gameObject, "onError"));
	}

	@Test
	public void getPointsKeptWaitingAnswersZeroPointsOnceTheTimeIsUp() throws Exception {
		WeltarenStandInServer.pointsNotYet(true);
		try {
			bridge.getPoints("demo-app", "p8", "demo-secret", gameObject);
			waitFor(() -> {
				// a second passes on each look, for the retries' delays and for the time limit
				WeltarenGetPoints.sRequestStartTimeMillis -= 1000;
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return unityMessage(gameObject, "onPointsRetrieved") != null;
			});
			// Once the time limit is up, zero points are reported.
			assertEquals("0.0", unityMessage(gameObject, "onPointsRetrieved"));
			// More than one request for p8 shows the SDK retried before giving up.
			assertTrue(WeltarenStandInServer.requests().stream().filter(r -> r.contains("clientId=p8")).count() > 1);
		} finally {
			WeltarenStandInServer.pointsNotYet(false);
		}
	}
}
