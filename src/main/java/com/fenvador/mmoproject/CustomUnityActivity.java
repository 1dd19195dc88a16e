/*
 * Activity that Unity calls into for platform services: push token registration through GCM or
 * ADM, an analytics tracker, a rate-this-app prompt, an exit confirmation, account email lookup
 * and a tablet check. Results reach Unity as return values or through UnitySendMessage. Dialogs
 * are built on the calling thread and shown through runOnUiThread. Both registration paths write
 * to one token field, and the GCM preferences act as a fallback when that field is empty.
 */
package com.fenvador.mmoproject;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import plugin.session.core.hook.SessionHook;

import com.amazon.device.messaging.ADM;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.fenvador.mmoproject.push.GCMReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import plugin.startup.hook.StartupHook;

import plugin.setup.core.module.hook.SetupHook;

public class CustomUnityActivity extends GenericActivity {
	private int quitCount;
	private String gcmToken = "";
	private String unityCallbackObjectName;
	private String virtualItemId;
	private GoogleCloudMessaging gcm;
	private String projectNumber;
	private int gcmAttempt;
	private Tracker tracker;
	private GoogleAnalytics ga;
	
	private boolean shouldGetTapPoints;
	private static final String theKey = "no more";
	private boolean shouldExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The startup, setup and session hooks run in this order after the base activity has added
		// its layout. The analytics instance must exist before initFlurry is called.
		StartupHook.start(this);
		SetupHook.setup(this);
		SessionHook.startSession(this);
		ga = GoogleAnalytics.getInstance(this);
	}

	public void loadGCMToken(String projectNumber) {
		this.projectNumber = projectNumber;				
		this.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				// The AsyncTask is created on the UI thread, and the blocking register call runs
				// on its background thread, which keeps network work off the main thread.
				new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						doLoadGCMToken();
						return true;
					}}.execute(null,null,null);
			}
		});
		
	}
	
	public void loadADMToken(){
		try {
			ADM adm = new ADM(CustomUnityActivity.this);
			// When no id is registered yet, gcmToken becomes null here, and getGCMToken then falls
			// back to the stored preference.
			gcmToken = adm.getRegistrationId();
			if (gcmToken == null) {
				adm.startRegister();
			}
		} catch (Exception e) {
			Log.e("edz","no adm?",e);
			
		}
	}
	
	private void doLoadGCMToken(){
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(getBaseContext());
			}
			gcmToken = gcm.register(projectNumber);
		} catch (IOException ex) {
			// retry up to 10 times, 2 seconds apart
			gcmAttempt++;
			// gcmAttempt is a field that nothing resets, so the limit counts failures across all
			// loadGCMToken calls. After the tenth failure in the activity's life, no further retry
			// happens. Each retry recurses on the same background thread after the sleep.
			if(gcmAttempt < 10){
				Log.i("edz","registration err");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Log.e("edz",e.getMessage());
				}
				doLoadGCMToken();
			}
		}catch (Exception e) {
			Log.i("edz","registration err 2",e);
		}
	}

	public String getGCMToken() {
		// A null or blank token is replaced by the regId preference, which defaults to an empty
		// string, and the result is cached in the field.
		if(gcmToken == null || gcmToken.trim().length() == 0){
			SharedPreferences pref = GCMReceiver.getGCMPreferences(this);
			if(pref != null){
				gcmToken = pref.getString("regId", "");			
			}
		} 
		return gcmToken;

	}

	public void setVirtualItemId(String vItemId) {
		this.virtualItemId = vItemId;

	}
	
	public void initFlurry(String fApikey){
		// This must run before logFlurryEvent, which uses the tracker. The key is passed to Google
		// Analytics as the tracker id.
		tracker = ga.getTracker(fApikey); 
		
	}
	
	public void logFlurryEvent(String eName){
		// Sends an app-view hit with the &cd field set to the event name.
		tracker.send(MapBuilder.createAppView().set("&cd", eName).build());
	}
	
	@Override
	public void onStart()
	{
		Log.i("edz", "onStart");
		super.onStart();
		
	}
	
	public void doKiip(final String msg){
		
	}
	
	@Override
	public void onStop()
	{
		Log.i("edz", "onStop");
		super.onStop();
	}
	@Override
	public void onDestroy(){
		Log.i("edz","onDestroy");
		super.onDestroy();
	}

	public void exitGame(String title,String message){
		final AlertDialog.Builder b = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_menu_more)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.i("edz", "exitGame");
				shouldExit = true;
				finish(); // a dialog does not pause the activity, so no onResume would follow
			}})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		
		// The Thread is used only as a Runnable, so show runs on the UI thread even when exitGame
		// is called from another thread.
		this.runOnUiThread(	new Thread() {
			public void run() {
				b.show();
			}});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("edz","onResume");

		if(shouldGetTapPoints){
			Log.i("edz", "calling getTapPoints...");
		}

		// shouldExit stays true once Yes has been pressed, so any later resume also finishes the
		// activity.
		if (shouldExit){
			finish(); //called with exitGame()
		}
		
	}

	public void hideTapjoyAd(){
		Log.i("edz","hideTapjoyAd");
	}
	
	private void notifyUnityAdPoints(String ptag){
		Log.i("edz", "notifyUnityAdPoints: " + ptag);
		UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onGotTapPoints", ptag);
	}

	/**
	 * rate your app
	 * @param marketUrl like "market://details?id=....."
	 */
	public void askUserToRate(final String marketUrl, String dialogTitle, String dialogMessage, String later, String nothx){
		SharedPreferences pref = getPreferences(MODE_PRIVATE);

		// shouldRate counts calls. A value of -1 means the user answered Yes or No thanks, and
		// that stops all later prompts.
		int shouldRate = pref.getInt("shouldRate", 0);
		if(shouldRate >= 0){
			final SharedPreferences.Editor editor = pref.edit();
			// The count is incremented and committed on every call, even when the dialog is not
			// shown.
			editor.putInt("shouldRate", shouldRate+1).commit();


			String shouldShowAfter = getMetaData("ASK_RATE_AFTER");
			int showAfter = Integer.valueOf(shouldShowAfter);

			// With ASK_RATE_AFTER set to 3, calls that read stored counts 0, 1 and 2 return early,
			// and the call that reads 3 shows the dialog. A negative setting never shows it.
			if(showAfter < 0 || shouldRate < showAfter){
				return;
			}

			final AlertDialog.Builder b = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_menu_more)
			.setTitle(dialogTitle)
			.setMessage(dialogMessage)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					editor.putInt("shouldRate", -1).commit();
					rateNow(marketUrl);
				}})
				.setNeutralButton(later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(nothx, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putInt("shouldRate", -1).commit();
					}
				});

			this.runOnUiThread(	new Thread() {

				public void run() {
					b.show();
				}});
		}
	}

	public String getAccounts(){
		String emails = "";

		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(this).getAccounts();
		List<String> dupList = new ArrayList<String>();
		// Only account names that match the email pattern are kept, each one once, in the order
		// first seen.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()){
				String possibleEmail = account.name;
				if(!dupList.contains(possibleEmail)){
					dupList.add(possibleEmail);
					emails += possibleEmail + ",";
				}
			}
		}
		// Drops the trailing comma, so two matching names A and B give "A,B". No match gives an
		// empty string.
		if(emails.contains(",")){
			emails = emails.substring(0,emails.length()-1);
		}
		return emails;
	}
	/**
	 * 
	 * @param marketUrl expected to be in the form of "market://details?id=...."
	 */
	public void rateNow(String marketUrl){		
		Uri rateApp = Uri.parse(marketUrl);
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateApp);
		startActivity(rateIntent);
	}

	/**
	 * @return true if the diagonal screen size is 6.85 inches or larger.
	 */
	public boolean isTablet() {
		boolean tablet = false;

		try {
			// Compute screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Physical inches per axis are pixels divided by dots per inch. For example, 1280x800
			// at 160 dpi gives 8 by 5 inches and a diagonal of about 9.43.
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) +
					Math.pow(screenHeight, 2));
			tablet = size >= 6.85;
		} catch(Throwable t) {
			Log.e("edz", "Failed to compute screen size", t);
		}

		return tablet;
	}

}
