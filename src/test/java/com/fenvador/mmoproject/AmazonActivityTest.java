/*
 * Each test runs AmazonActivity under Robolectric and checks the outcome through static records
 * kept by the classes it calls, such as UnityPlayer messages, registration counters, sent
 * analytics hits and the hooks' ranFor sets. These records stay in static fields between tests, so
 * the tests compare a counter before and after, read only the latest entry, or use a fresh buyer
 * name for each purchase. Background work is awaited with TestSupport.waitFor. Each dialog click
 * is followed by idle() so the tasks it posts to the main looper run before the checks.
 */
package com.fenvador.mmoproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.messaging.ADM;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.fenvador.mmoproject.push.GCMReceiver;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.weltaren.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import plugin.session.core.hook.SessionHook;
import plugin.setup.core.module.hook.SetupHook;
import plugin.startup.hook.StartupHook;

/** What the game activity offers, each part called on AmazonActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonActivityTest {

	/**
	 * setup() takes the activity through create, start, resume and becoming visible, so each test
	 * starts with a running activity.
	 */
	private static AmazonActivity start() {
		return Robolectric.buildActivity(AmazonActivity.class).setup().get();
	}

	/**
	 * Runs every task already posted to the main looper, such as the work a dialog button click
	 * posts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherStartsWithPlayerViewOverlayAndHooks() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Resolves the launcher entry through the package manager, so the test also checks that
		// AmazonActivity is the launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AmazonActivity.class.getName(), launch.getComponent().getClassName());

		AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class, launch).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content view holds the UnityPlayer first and the activity's layout field second, so
		// the layout is drawn over the player.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(1) instanceof LinearLayout);
		assertSame(activity.layout, content.getChildAt(1));
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(StartupHook.ranFor.contains(activity));
		assertTrue(SetupHook.ranFor.contains(activity));
		assertTrue(SessionHook.ranFor.contains(activity));
	}

	@Test
	public void loadGCMTokenRetriesAfterIOExceptionsThenKeepsToken() throws Exception {
		final AmazonActivity activity = start();
		// The next two registrations fail and the third succeeds, so loadGCMToken has to retry: 2
		// failures plus 1 success give the 3 calls checked below.
		GoogleCloudMessaging.failNextRegistrationsForTest(2);
		activity.loadGCMToken("1234");
		// Registration runs off the main thread, so the test polls until the token appears.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "gcm-reg-1234".equals(activity.getGCMToken());
			}
		});
		assertEquals(3, GoogleCloudMessaging.registerCallsForTest());
	}

	@Test
	public void admWithoutIdStartsRegistrationAndTokenFallsBackToReceiverId() {
		AmazonActivity activity = start();
		// The counter is static and other tests may already have raised it, so only the increase
		// by one is checked.
		int before = ADM.registerRequests;
		activity.loadADMToken();
		assertEquals(before + 1, ADM.registerRequests);
		// Until a registration id arrives, the token getter returns the empty string.
		assertEquals("", activity.getGCMToken());

		// A REGISTRATION intent handed to the receiver stores its registration_id where
		// getGCMToken reads it.
		new GCMReceiver().onReceive(activity, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "saved-reg-id"));
		assertEquals("saved-reg-id", activity.getGCMToken());
	}

	@Test
	public void pushMessageWithThreeFieldsPostsNotificationFewerPostNothing() {
		AmazonActivity activity = start();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		GCMReceiver receiver = new GCMReceiver();
		// The default extra is split on '|', and with only two fields nothing is posted.
		receiver.onReceive(activity, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", "Hi|only two"));
		assertEquals(0, shadowOf(nm).size());

		// Three fields give the title, the text and the notification id, so "Hi|New event|42"
		// posts notification 42 titled Hi.
		receiver.onReceive(activity, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", "Hi|New event|42"));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(42);
		assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New event", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		// Tapping the notification opens AmazonActivity again.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AmazonActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void logFlurryEventSendsAppViewWithScreenName() {
		AmazonActivity activity = start();
		activity.initFlurry("UA-TEST-1");
		activity.logFlurryEvent("ShopScreen");
		// Hits collect in a static list across tests, so only the latest one is checked.
		Map<String, String> hit = Tracker.sentHits.get(Tracker.sentHits.size() - 1);
		// The hit must be an appview whose screen-name field holds the logged name.
		assertEquals("appview", hit.get("&t"));
		assertEquals("ShopScreen", hit.get("&cd"));
	}

	@Test
	public void amazonPurchaseUnpaidFailsOnlyTestSwitchSucceedsOnce() throws Exception {
		AmazonActivity activity = start();
		// With no success switched on, the purchase fails and the SKU goes back to the buyer
		// object.
		activity.buyAmazonItem("gems_100", "AmzBuyer1");
		assertEquals("gems_100", TestSupport.awaitUnityMessage("AmzBuyer1", "onPurchaseFailed"));

		// The switch covers only the next purchase.
		PurchasingManager.setNextPurchaseSucceedsForTest("user7", "tok9");
		activity.buyAmazonItem("gems_500", "AmzBuyer2");
		// On success the message is the user id, the token and the SKU joined by VNLDELIM, and
		// that buyer gets no failure message.
		assertEquals("user7VNLDELIMtok9VNLDELIMgems_500",
				TestSupport.awaitUnityMessage("AmzBuyer2", "onAmzPurchaseSuccessful"));
		assertNull(TestSupport.unityMessage("AmzBuyer2", "onPurchaseFailed"));

		// The switch has been used up, so this purchase fails again.
		activity.buyAmazonItem("gems_900", "AmzBuyer3");
		assertEquals("gems_900", TestSupport.awaitUnityMessage("AmzBuyer3", "onPurchaseFailed"));
		assertNull(TestSupport.unityMessage("AmzBuyer3", "onAmzPurchaseSuccessful"));
	}

	@Test
	public void testBiChecksRsaSignature() throws Exception {
		AmazonActivity activity = start();
		// A fresh key pair signs the data with SHA1withRSA over its UTF-8 bytes; the public key
		// goes in as base64 of its X.509 encoding and the signature as base64.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		String data = "{\"orderId\":\"12999763169054705758.1371079406387615\",\"productId\":\"gems_100\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

		assertTrue(activity.testBi(key, data, signature));
		// Changing the product id in the data must break the signature.
		assertFalse(activity.testBi(key, data.replace("gems_100", "gems_999"), signature));
		// Empty or unparseable signatures and keys must give false rather than throw; the last key
		// is valid base64 but not a usable key.
		assertFalse(activity.testBi(key, data, ""));
		assertFalse(activity.testBi("", data, signature));
		assertFalse(activity.testBi(key, data, "not base64 !!"));
		assertFalse(activity.testBi("bm90IGEga2V5", data, signature));
	}

	@Test
	public void exitGameYesFinishesAtOnceNoDoesNotAndTheNextStartRuns() {
		// The controller is kept so this same activity can be paused and resumed after the No
		// answer.
		ActivityController<AmazonActivity> controller = Robolectric.buildActivity(AmazonActivity.class).setup();
		AmazonActivity activity = controller.get();
		activity.exitGame("Quit", "Leave the game?");
		// The negative button is No; after it, a pause and resume must not finish the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		controller.pause().resume();
		assertFalse(activity.isFinishing());

		activity.exitGame("Quit", "Leave the game?");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A second call shows a new dialog even after the first was declined.
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the dialog does not pause the activity, so nothing waits for an onResume
		assertTrue(activity.isFinishing());

		// the game started again in the same process runs
		assertFalse(start().isFinishing());
	}

	/**
	 * Returns the latest dialog shown in the test: null before any has been shown, or an older
	 * dialog when this call shows none, which is why callers tell the cases apart with assertSame.
	 */
	private static AlertDialog askToRate(AmazonActivity activity) {
		activity.askUserToRate("market://details?id=com.fenvador.mmoproject", "Rate us", "Enjoying it?", "Later", "No thanks");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateDialogShowsFromFourthCallLaterRepeatsAndNoStopsIt() {
		AmazonActivity activity = start();
		// ASK_RATE_AFTER is 3: the first three calls show nothing, the fourth shows the dialog
		for (int i = 0; i < 3; i++) {
			assertNull(askToRate(activity));
		}
		AlertDialog dialog = askToRate(activity);
		assertTrue(dialog.isShowing());
		// The neutral button is Later, which keeps the prompt active: the very next call shows a
		// new dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog later = askToRate(activity);
		assertTrue(later != dialog && later.isShowing());

		// The negative button is No thanks: later calls show nothing, so the latest dialog stays
		// the closed one and no store page is opened.
		later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertSame(later, askToRate(activity));
		assertFalse(later.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateDialogYesOpensMarketLinkAndStopsPrompts() {
		AmazonActivity activity = start();
		AlertDialog dialog = null;
		// The fourth call is the first that shows the dialog.
		for (int i = 0; i < 4; i++) {
			dialog = askToRate(activity);
		}
		// The positive button starts an ACTION_VIEW intent for the given link.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.fenvador.mmoproject"), market.getData());
		// After that, no prompt is shown again.
		assertSame(dialog, askToRate(activity));
	}

	@Test
	public void getAccountsJoinsDistinctEmailsOnly() {
		AmazonActivity activity = start();
		// With no accounts the result is the empty string, not null.
		assertEquals("", activity.getAccounts());
		AccountManager am = AccountManager.get(activity);
		shadowOf(am).addAccount(new Account("ann@example.com", "com.google"));
		shadowOf(am).addAccount(new Account("player_one", "com.game"));
		shadowOf(am).addAccount(new Account("ann@example.com", "com.amazon"));
		shadowOf(am).addAccount(new Account("bob@example.org", "com.google"));
		// Only names that are email addresses are kept, each once whatever the account type,
		// joined by commas in the order added; player_one is dropped and the repeated first
		// address is skipped.
		assertEquals("ann@example.com,bob@example.org", activity.getAccounts());
	}

	@Test
	public void phoneDeviceFacts() {
		AmazonActivity activity = start();
		// The default Robolectric device is a phone with a US locale; getLang returns the locale's
		// country code.
		assertFalse(activity.isTablet());
		assertEquals("US", activity.getLang());
		assertEquals("1.0", activity.getVersion());
	}

	@Test
	@Config(qualifiers = "fr-rFR-xlarge")
	public void tabletDeviceFacts() {
		AmazonActivity activity = start();
		assertTrue(activity.isTablet());
		assertEquals("FR", activity.getLang());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void canvasHelperDrawsItsTextInWhiteOnEveryDrawAndAsksForOneOnNewText() {
		AmazonActivity activity = start();
		CanvasHelper helper = new CanvasHelper(activity, 0, 0, 0, 0, 2f);
		Bitmap bitmap = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
		helper.setText("Level Up");
		helper.draw(new Canvas(bitmap));
		// each draw shows the text again, not only the first
		bitmap.eraseColor(Color.TRANSPARENT);
		helper.draw(new Canvas(bitmap));
		// drawn counts every pixel with alpha above 0 and white counts only exactly opaque white
		// pixels; the text has to produce both.
		int drawn = 0;
		int white = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				if (Color.alpha(p) > 0) {
					drawn++;
				}
				if (p == Color.WHITE) {
					white++;
				}
			}
		}
		assertTrue(drawn > 0);
		assertTrue(white > 0);

		// new text asks for a redraw
		shadowOf(helper).clearWasInvalidated();
		helper.setText("Level 2");
		assertTrue(shadowOf(helper).wasInvalidated());
	}
}
