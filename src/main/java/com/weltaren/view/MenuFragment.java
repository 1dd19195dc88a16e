/*
 * Side menu fragment showing four fixed entries (offers, support, terms and privacy) in a
 * vertically centred list above a logo, on a dark grey background. onCreate fills the entry list
 * before onCreateView copies it into the adapter, and the click handler looks entries up in that
 * same list by position. A click hands the entry's key to the host activity through MenuListener,
 * which onAttach requires the host to implement. Each row shows a localised label and an icon, and
 * the row's colours swap between grey and green while pressed.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;

import java.util.ArrayList;

public class MenuFragment extends Fragment {

	
	/**
	 * These keys serve both as the label's localisation key and as the value sent to
	 * onClickedMenuItem, so the host can compare against them.
	 */
	public static final String MENU_ITEM_OFFERS = "OFFERS";
	public static final String MENU_ITEM_SUPPORT = "SUPPORT";
	public static final String MENU_ITEM_TERMS = "TERMS";
	public static final String MENU_ITEM_PRIVACY = "PRIVACY";
	
	 /**
	  * The host activity must implement this; only onClickedMenuItem is invoked in this class.
	  */
	 public interface MenuListener {
		 public void onClickedMenuItem(String menuItemTitle);
		 public void onClickedMenuIcon();
	  }

	/**
	 * ARGB strings for Color.parseColor. Green is the pressed background and idle text colour;
	 * grey is the idle background and pressed text colour.
	 */
	private static final String GREY = "#ff262b2e";
	private static final String GREEN = "#ff00ffc6";
	private static final String TAG = "MenuFragment";
	/**
	 * Filled by init in onCreate; its order defines the row positions.
	 */
	private ArrayList<MenuItem> list = new ArrayList<MenuItem>();
	
	private ImageView logo;
	
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
	}


	@Override
	public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    if (!(activity instanceof MenuListener)) {
	        // Thrown before super.onAttach runs, so the cast to MenuListener in the click handler
	        // can rely on the interface.
	        throw new ClassCastException();
	    }
	    this.activity = activity;
		super.onAttach(activity);

	}

	private ListView listView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RelativeLayout menuLayout = new RelativeLayout(getActivity());
		menuLayout.setBackgroundColor(Color.parseColor(GREY));
		listView = new ListView(getActivity());
		
		// The adapter gets an array copy of the list, so entries added to the list later would not
		// show.
		MenuAdapter adapter = new MenuAdapter(getActivity(),list.toArray(new MenuItem[list.size()]));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Weltaren.verbose){
				Log.i(TAG, "Menu Item "+position+" Clicked");
				}
				// position indexes the list directly, which works because the adapter array was
				// copied from it in the same order.
				MenuItem item = list.get(position);
				((MenuListener)getActivity()).onClickedMenuItem(item.title);
				
			}
		});
		
		setHasOptionsMenu(true);
		
		
		 // Wrap-content height with vertical centring keeps the four rows in the middle of the
		 // screen instead of stretching them from the top.
		 RelativeLayout.LayoutParams listViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     listViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	       
	     listView.setLayoutParams(listViewLayoutParams);
	     menuLayout.addView(listView);
	     
	     logo = new ImageView(getActivity());
	     RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	     logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	     // 10 dp converted to pixels; for example, 15 px with a multiplier of 1.5.
	     logoLayoutParams.bottomMargin = (int) (10*WeltarenUtils.DP_MULTIPLIER);
	     logo.setLayoutParams(logoLayoutParams);
	     logo.setImageBitmap(WeltarenAssets.MENU_ICON_LOGO.getBitmap());
	     menuLayout.addView(logo);
		return menuLayout;
	}
	
	private void init(){
		// The order here sets the order of the rows and the positions reported by clicks; each
		// entry pairs an idle icon with a pressed icon.
		list.add(new MenuItem(MENU_ITEM_OFFERS, WeltarenAssets.OFFERS_IDLE_ICON.getBitmap(), WeltarenAssets.OFFERS_PRESSED_ICON.getBitmap()));
		list.add(new MenuItem(MENU_ITEM_SUPPORT, WeltarenAssets.SUPPORT_IDLE_ICON.getBitmap(), WeltarenAssets.SUPPORT_PRESSED_ICON.getBitmap()));
		list.add(new MenuItem(MENU_ITEM_TERMS, WeltarenAssets.TERMS_IDLE_ICON.getBitmap(), WeltarenAssets.TERMS_PRESSED_ICON.getBitmap()));
		list.add(new MenuItem(MENU_ITEM_PRIVACY, WeltarenAssets.MENU_ICON_PRIVACY_IDLE.getBitmap(), WeltarenAssets.MENU_ICON_PRIVACY_PRESSED.getBitmap()));
		
	}
	
	private class MenuAdapter extends ArrayAdapter<MenuItem>{
		public MenuAdapter(Context context, MenuItem[] objects) {
			// The -1 resource ids are never inflated, because getView builds every row itself.
			super(context, -1, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The title doubles as the localisation key, and the default value for that key is
			// passed along as the fallback text.
			String localisedKey = super.getItem(position).title; 
			// convertView is ignored, so a new row is built on every call.
			LinearLayout listLayout = new LinearLayout(getActivity());
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT);
			listLayout.setLayoutParams(param);
			listLayout.setId(5000);
			
			ImageView listImageView = new ImageView(getActivity());
			listImageView.setId(5001);
			// The icon is 32 dp square with a 50 dp left inset; at a multiplier of 1.5 that is 48
			// px with a 75 px inset.
			LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(
		            (int) (32 * WeltarenUtils.DP_MULTIPLIER), (int) (32 * WeltarenUtils.DP_MULTIPLIER));
	        iconImageViewLayoutParams.leftMargin = (int) (50 * WeltarenUtils.DP_MULTIPLIER);
	        listImageView.setLayoutParams(iconImageViewLayoutParams);
	        listLayout.addView(listImageView);

			TextView listText = new TextView(getActivity());
			// The text size is a percentage of the screen converted to pixels, hence
			// COMPLEX_UNIT_PX.
			listText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_MENU_CATEGORIES_TEXT));
			listText.setTypeface(WeltarenAssets.ALEF, Typeface.BOLD);

			// The pressed state is listed before WILD_CARD because the first matching state wins;
			// in the reverse order the text would stay green even when pressed.
			ColorStateList titleTextViewColorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed},StateSet.WILD_CARD}, new int[] {Color.parseColor(GREY),Color.parseColor(GREEN)});
			LinearLayout.LayoutParams listTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			           LinearLayout.LayoutParams.WRAP_CONTENT);	
			listText.setTextColor(titleTextViewColorStateList);
			listText.setId(5002);
			listTextLayoutParams.leftMargin = (int) (10 * WeltarenUtils.DP_MULTIPLIER);
			listText.setLayoutParams(listTextLayoutParams);
	        listLayout.addView(listText);
	        
	        Bitmap idle = super.getItem(position).iconIdle;
			Bitmap pressed = super.getItem(position).iconPressed;
	        
			String menuItemText;
			StateListDrawable menuItemIcon;
			// createDrawable returns a StateListDrawable built from the two bitmaps, so the icon
			// follows the row's pressed state.
			menuItemIcon = WeltarenUtils.createDrawable(idle, pressed);
			menuItemText = WeltarenLocalisation.getLocalisedString(localisedKey, WeltarenLocalisation.getDefaultValueForKey(localisedKey));  

			
			listText.setText(menuItemText);
			listImageView.setImageDrawable(menuItemIcon);

			// As with the text colours, pressed is added first so that WILD_CARD only catches the
			// idle state. The background turns green while the text turns grey, which keeps the
			// label readable.
			StateListDrawable bgstateListDrawable = new StateListDrawable();
			bgstateListDrawable.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(Color.parseColor(GREEN)));
			bgstateListDrawable.addState(StateSet.WILD_CARD,
					new ColorDrawable(Color.parseColor(GREY)));

			listLayout.setBackgroundDrawable(bgstateListDrawable);
			return listLayout;
		}
		

	}
	
	/**
	 * Holds a menu entry's title and its idle and pressed icons, which createDrawable combines
	 * into one state drawable.
	 */
	private class MenuItem {
		
		public MenuItem(String title, Bitmap iconIdle,
				Bitmap iconPressed) {
			super();
			this.title = title;
			this.iconIdle = iconIdle;
			this.iconPressed = iconPressed;
		}
		
		public String title;	
		public Bitmap iconIdle;
		public Bitmap iconPressed;
	}

}
