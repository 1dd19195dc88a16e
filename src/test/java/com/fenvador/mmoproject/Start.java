package com.fenvador.mmoproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.weltaren.TestSupport;
import com.weltaren.unity.WeltarenUnityBridge;
import com.weltaren.view.OfferWallActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game on Robolectric as a phone would and plays Unity's part: the SDK's
 * stand-in server, init, then the offer wall. Prints what Unity received and saves a screenshot
 * as target/offer-wall.png. Run it with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		// Prints the server's address; the SDK's config points at it.
		System.out.println("SDK server: " + TestSupport.startServer());
		AmazonActivity game = Robolectric.buildActivity(AmazonActivity.class).setup().get();

		// The bridge keeps the first activity it sees for a name, so "OfferWall" belongs to this
		// game.
		WeltarenUnityBridge bridge = WeltarenUnityBridge.getInstance("OfferWall");
		bridge.init();
		TestSupport.awaitUnityMessage("OfferWall", "onInitialized");
		bridge.showOffers("demo-app", "player-1", "", "", "");
		// showOffers only records the start; Robolectric does not launch it, so the wall is built
		// here from that intent.
		Intent wallIntent = TestSupport.awaitStartedActivity(game);
		Activity wall = Robolectric.buildActivity(OfferWallActivity.class, wallIntent).setup().get();
		TestSupport.awaitUnityMessage("OfferWall", "onShowOffers");
		// The sleep gives background loads time. waitFor with a condition that is already true
		// then runs the main looper once, so their answers reach the views.
		Thread.sleep(1000);
		TestSupport.waitFor(() -> true);

		View screen = wall.getWindow().getDecorView();
		// The decor view must have been laid out. createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/offer-wall.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Unity received:");
		// Each entry holds game object, method and message.
		for (String[] m : UnityPlayer.sentMessages) {
			System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
