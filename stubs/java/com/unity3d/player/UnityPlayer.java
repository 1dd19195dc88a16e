// Stand-in for the Unity engine's UnityPlayer: the host that runs the game's scripts is not rebuilt.
// UnitySendMessage prints what a Unity script would receive, and keeps it for the run to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	public static Activity currentActivity;

	/** Every message sent so far, each as {gameObject, method, message}. */
	public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unlike Unity, nothing is delivered to any GameObject here.
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
		sentMessages.add(new String[] {gameObject, method, message});
	}
}
