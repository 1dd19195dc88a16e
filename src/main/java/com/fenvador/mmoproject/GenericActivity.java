/*
 * Base Unity activity that places an empty full-screen LinearLayout over Unity's content for
 * subclasses to add views to. It also offers helpers for purchase signature checks, manifest
 * meta-data, the locale country and the app version. The lifecycle overrides only pass through to
 * the superclass.
 */
package com.fenvador.mmoproject;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;
import java.util.Random;

public abstract class GenericActivity extends UnityPlayerActivity {
	protected LinearLayout layout;
	protected Random random = new Random();
	private String callBackObjectName;
	private final String SETTINGS_KEY = "fbSettingsKey";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		layout = new LinearLayout(this);
		// addContentView adds the layout on top of the existing Unity view rather than replacing
		// it.
		addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public  boolean testBi(String base64PublicKey, String sData, String signature){
		// Returns whatever Security.verifyPurchase reports for the given key, data and signature.
		return Security.verifyPurchase(base64PublicKey, sData, signature);
	}
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode,
	      Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	  }
	  
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	  }

	  protected String getMetaData(String key){
		  String ret = null;
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				// A missing key gives a null value, and calling toString on it throws. The catch
				// then returns null, as it also does for a missing package or a missing meta-data
				// bundle.
				Object value = bundle.get(key);
				ret = value.toString();
			} catch (Exception e) {
				Log.e("edz", "can't get meta data",e);
			}
			return ret;
	  }
	  public String getLang(){
		  // Returns the country code, such as US for en_US, not the language.
		  return Locale.getDefault().getCountry();
	  }
	  
	  public  String getVersion(){
			try {
				return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				// Falls back to "0" when the package cannot be found.
				return "0";
			}
		}
}
