package com.weltaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvador.mmoproject.AmazonActivity;
import com.unity3d.player.UnityPlayer;
import com.weltaren.unity.WeltarenUnityBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;

import standin.server.WeltarenStandInServer;

/**
 * Shared by the SDK's tests: the stand-in server, waiting for answers, and what Unity received.
 * As a base class, it starts the game and inits the SDK through the bridge, as Unity does, for a
 * new game object in each test (the bridge keeps the activity it first saw for a name).
 */
public abstract class TestSupport {

	/**
	 * Counts across all tests in the process, so each test gets a new name such as
	 * "WeltarenCoreTest3".
	 */
	private static int sGameObjects;
	protected String host;
	protected AmazonActivity game;
	protected String gameObject;
	protected WeltarenUnityBridge bridge;

	@Before
	public void startGameAndInitSdk() throws Exception {
		// The server has to run before init so the config request reaches it.
		host = startServer();
		game = Robolectric.buildActivity(AmazonActivity.class).setup().get();
		gameObject = getClass().getSimpleName() + (++sGameObjects);
		bridge = WeltarenUnityBridge.getInstance(gameObject);
		bridge.init();
		awaitUnityMessage(gameObject, "onInitialized");
	}

	/** Starts the stand-in server once and points the SDK's config setting at it. */
	public static String startServer() {
		return WeltarenStandInServer.start();
	}

	/** Runs the main looper until the condition holds (background tasks post their answers to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// After 20 seconds the AssertionError fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets background threads progress between looper runs.
			Thread.sleep(20);
		}
		// One last run lets tasks posted together with the answer finish before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the latest call of that method on that game object, or null. */
	public static String unityMessage(String gameObject, String method) {
		// Background threads may add messages, so the list is read under its lock.
		synchronized (UnityPlayer.sentMessages) {
			// Searches newest first. Any earlier message for the same object and method also
			// counts, so a test clears the list or waits for a specific value.
			for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
				String[] m = UnityPlayer.sentMessages.get(i);
				if (m[0].equals(gameObject) && m[1].equals(method)) {
					return m[2];
				}
			}
		}
		return null;
	}

	/** Waits for that method's message and returns it. */
	public static String awaitUnityMessage(final String gameObject, final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unityMessage(gameObject, method) != null;
			}
		});
		return unityMessage(gameObject, method);
	}

	/** Waits until the activity has started another one, and returns that intent. */
	public static Intent awaitStartedActivity(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is kept here for the caller.
				return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return started[0];
	}

	/** The views of that class under root, depth first. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself is included.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Whether a TextView under root shows exactly that text. */
	public static boolean showsText(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
