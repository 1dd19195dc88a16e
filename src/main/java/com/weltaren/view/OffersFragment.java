/*
 * Builds the offer wall screen in code (a top bar, an accumulation header, a "no offers" watermark
 * and a staggered grid) and fills it from a server JSON response. onCreateView reads the request
 * values, builds the request URL, starts getOffers and then creates the views; the response
 * callback uses gridView and noOffersWatermark, which are assigned after the request is started.
 * The callback stores the offers array, credit strings and accumulation values in fields and hands
 * them to populateView. populateView turns each JSON offer into a WeltarenOffer in
 * offersPrimitiveArray, and OffersAdapter and onItemClick both index into that array.
 * onConfigurationChanged rebuilds the grid from the stored fields with a new column count.
 */
package com.weltaren.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewCallback;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.MenuFragment.MenuListener;
import com.weltaren.view.staggeredgridview.StaggeredGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersFragment extends Fragment implements StaggeredGridView.OnItemClickListener {
	
	//constants
	private static final String TAG = "OffersFragment";
	/**
	 * These ids link the RelativeLayout BELOW rules and let populateView find the accumulation
	 * header, its progress bar and its text with findViewById.
	 */
	private static final int TOP_BAR_VIEW_ID = 1;
	private static final int PROGRESS_BAR_VIEW_ID = 2;
	private static final int ACCUMULATION_VIEW_ID = 3;
	private static final int ACCUMULATION_TEXTVIEW_ID = 4;

	/**
	 * Set again from localisation on each onCreateView, falling back to the key's default value.
	 */
	private static String NO_OFFERS_STRING;
	
	//Non-UI variables
	private String finalURL;
	/**
	 * Set from the server response; decides whether the accumulation header shows and which
	 * populateView overload is used.
	 */
	private boolean isForAccumulation = false;
	/**
	 * Kept so onConfigurationChanged can redraw the header; it stays 0 until an accumulation
	 * response arrives.
	 */
	private float accumulatedOriginalBalance;
	/**
	 * Null until an accumulation response arrives.
	 */
	private String accumulationDescText;
	
	//UI Components
	private StaggeredGridView gridView;
	/**
	 * Shown in place of the grid when a response holds no offers.
	 */
	private TextView noOffersWatermark;
	private Bitmap accumBitmap = WeltarenAssets.OFFER_ACCUMULATION_ICON.getBitmap();
	
	/**
	 * Stores the six request values under the same keys that initWithBundle reads.
	 */
	public static OffersFragment newInstance(String appId, String clientId, String advertiserId, String customParams, String usrStat, String level) {
		OffersFragment offersF = new OffersFragment();
		
        Bundle args = new Bundle();
        args.putString("APP_ID_EXTRA", appId);
        args.putString("CLIENT_ID_EXTRA", clientId);
        args.putString("ADVERTISER_ID_EXTRA", advertiserId);
        args.putString("CUSTOM_PARAMS_EXTRA", customParams);
        args.putString("USR_STAT_EXTRA", usrStat);
        args.putString("LEVEL_EXTRA", level);
        offersF.setArguments(args);
		
		return offersF;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Rebuilds the grid with a column count that matches the new orientation. This always uses the
	 * accumulation overload, passing the stored balance and text even when the last response was
	 * not for accumulation. If this runs before the first response arrives, offers is still null
	 * and populateView does nothing.
	 */
	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Landscape gets 3 columns and portrait 2, the same counts getOffers picks; any other
		// orientation value leaves the grid as it is.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			populateView(offers, creditsSingular, creditsPlural, creditURL, 3, accumulatedOriginalBalance, accumulationDescText);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			populateView(offers, creditsSingular, creditsPlural, creditURL, 2, accumulatedOriginalBalance, accumulationDescText);
		}
	}
	
	/**
	 * The bundle must be non-null; any key it lacks leaves the matching field null, and that null
	 * goes into the URL build.
	 */
	private void initWithBundle(Bundle bundle) {
		appId = bundle.getString("APP_ID_EXTRA");
		clientId = bundle.getString("CLIENT_ID_EXTRA");
		advertiserId = bundle.getString("ADVERTISER_ID_EXTRA");
		customParams = bundle.getString("CUSTOM_PARAMS_EXTRA");
		usrStat = bundle.getString("USR_STAT_EXTRA");
		level = bundle.getString("LEVEL_EXTRA");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		NO_OFFERS_STRING = WeltarenLocalisation.getLocalisedString("NO_OFFERS_OW", WeltarenLocalisation.getDefaultValueForKey("NO_OFFERS_OW"));
		
		// request parameters are read from the hosting activity's intent extras
		Bundle bundle = getActivity().getIntent().getExtras();
		initWithBundle(bundle);
		
		RelativeLayout offersFragmentView = new RelativeLayout(getActivity());
	    RelativeLayout.LayoutParams offersFragmentViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    offersFragmentView.setLayoutParams(offersFragmentViewLayoutParams);
	    offersFragmentView.setBackgroundColor(Color.LTGRAY);
		
		// The URL is built once and kept in finalURL, so refresh repeats exactly this request.
		finalURL = WeltarenUtils.getFinalAdRequestUrl(WeltarenUtils.OFFERS_URL_FORMAT, null, appId, clientId, customParams, usrStat, level, advertiserId, null);
		// The request starts before gridView and noOffersWatermark exist; the callback
		// dereferences both.
		getOffers(finalURL);

		RelativeLayout topBar = new RelativeLayout(getActivity());
		float actionBarHeight = WeltarenUtils.ACTION_BAR_HEIGHT;
	    // The cast truncates any fractional pixels of the bar height.
	    RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(actionBarHeight));
	    topBar.setLayoutParams(topBarLayoutParams);
	    topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
	    topBar.setId(TOP_BAR_VIEW_ID);
	    
	    ImageView menuImageView = new ImageView(getActivity());
	    // The menu icon is half the bar height, e.g. a 96 px bar gives a 48 px square icon.
	    RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams((int)(actionBarHeight / 2.0f), (int)(actionBarHeight / 2.0f));
	    menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    menuImageView.setScaleType(ScaleType.CENTER_CROP);
	    menuImageView.setImageBitmap(WeltarenAssets.MENU_ICON.getBitmap());
	    menuImageView.setLayoutParams(menuImageViewLayoutParams);
	    // The hosting activity must implement MenuListener, or this cast throws ClassCastException
	    // on click.
	    menuImageView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				((MenuListener)getActivity()).onClickedMenuIcon();
			}
		});
	    
	    
	    ImageView logoImageView = new ImageView(getActivity());
	    // The logo is two thirds of the bar height, e.g. 96 / 1.5 = 64 px square.
	    RelativeLayout.LayoutParams logoImageViewLayoutParams = new RelativeLayout.LayoutParams((int)(actionBarHeight / 1.5), (int)(actionBarHeight / 1.5));
	    logoImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    logoImageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    logoImageView.setScaleType(ScaleType.FIT_XY);
	    logoImageView.setImageBitmap(WeltarenAssets.WELTAREN_ICON.getBitmap());
	    logoImageView.setLayoutParams(logoImageViewLayoutParams);
	    
	    topBar.addView(menuImageView);
	    topBar.addView(logoImageView);
	    
	    offersFragmentView.addView(topBar);
	    
	    // The header is visible until the first populateView, which shows it or sets it GONE.
	    offersFragmentView.addView(buildAccumulationView());
	    
	    noOffersWatermark = new TextView(getActivity());
	    RelativeLayout.LayoutParams noOffersWatermarkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    noOffersWatermarkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    noOffersWatermarkLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    noOffersWatermark.setLayoutParams(noOffersWatermarkLayoutParams);
	    noOffersWatermark.setText(NO_OFFERS_STRING);
	    noOffersWatermark.setTypeface(WeltarenAssets.ALEF);
	    
     	gridView = new StaggeredGridView(getActivity());
 	    RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
 	    gridViewLayoutParams.addRule(RelativeLayout.BELOW, ACCUMULATION_VIEW_ID);
 	    // 15 dp side margins become pixels through DP_MULTIPLIER; the same value is used as the
 	    // gap between items.
 	    gridViewLayoutParams.setMargins((int)(15 * WeltarenUtils.DP_MULTIPLIER), 0, (int)(15 * WeltarenUtils.DP_MULTIPLIER), 0);
 	    gridView.setLayoutParams(gridViewLayoutParams);
 	    gridView.setOnItemClickListener(this);
 	    gridView.setItemMargin((int)(15 * WeltarenUtils.DP_MULTIPLIER)); // set the item margin

 	    gridView.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(ViewGroup view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(ViewGroup view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// These keep only the latest scroll counts. populateView overwrites
					// visibleItemCount after each rebuild.
					OffersFragment.this.visibleItemCount = visibleItemCount;
					OffersFragment.this.totalItemCount 	= totalItemCount;
				}
			});
 	    
 	    gridView.setBackgroundColor(Color.TRANSPARENT);
	    
 	    // The watermark is added before the grid, so where they overlap the grid is drawn on top.
 	    offersFragmentView.addView(noOffersWatermark);
 	    noOffersWatermark.setVisibility(View.INVISIBLE);
 	    offersFragmentView.addView(gridView);
		
		return offersFragmentView;
	}
	
	/**
	 * Builds a progress bar 20 px tall with a centered description line under it. It is shown or
	 * hidden per response in populateView.
	 */
	private RelativeLayout buildAccumulationView() {
		FragmentActivity fActivity = getActivity();
		RelativeLayout generalAccumulationLayout = new RelativeLayout(fActivity);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, TOP_BAR_VIEW_ID);
		generalAccumulationLayout.setId(ACCUMULATION_VIEW_ID);
		generalAccumulationLayout.setLayoutParams(lp);
		
		WeltarenProgressBar progressBar 					= new WeltarenProgressBar(fActivity);
		RelativeLayout.LayoutParams progressBarParams 	= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setId(PROGRESS_BAR_VIEW_ID);
		
		TextView accumDescTV			= new TextView(fActivity);
		LayoutParams accumDescTVParams 	= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		accumDescTV.setLayoutParams(accumDescTVParams);
		accumDescTV.setGravity(Gravity.CENTER);
		accumDescTV.setTextColor(Color.BLACK);
		accumDescTV.setId(ACCUMULATION_TEXTVIEW_ID);
		// The text size is a share of the screen, given in raw pixels.
		accumDescTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_ACCUMULATION_DESC_TEXT));
		// This rule is added after setLayoutParams, but it changes the same params object, so it
		// still applies when the layout runs.
		accumDescTVParams.addRule(RelativeLayout.BELOW, PROGRESS_BAR_VIEW_ID);
		
		generalAccumulationLayout.addView(progressBar);
		generalAccumulationLayout.addView(accumDescTV);
		
		return generalAccumulationLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle _outState) {
		super.onSaveInstanceState(_outState);
	}
	
	@Override
	public void onResume() {
		if(Weltaren.verbose) {
			Log.i(TAG, "onResume");
		}
		
		super.onResume();
	}
	
	/**
	 * This sends the same request again; if onCreateView has not run yet, finalURL is still null.
	 */
	public void refresh() {
		getOffers(finalURL);
	}
	
	@Override
	public void onPause() {
		// Clears any orientation the activity requested, so the system picks the orientation again
		// while this fragment is paused.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onPause();
	}
	
	
	//Our stored variables
	private JSONArray offers;
	private String creditsSingular;
	private String creditsPlural;
	private String creditURL;
	private String appId;
	private String clientId;
	private String advertiserId;
	private String customParams;
	private String usrStat;
	private String level;
	/**
	 * Replaced on each populateView; positions from the adapter and from item clicks are indexes
	 * into this array.
	 */
	private WeltarenOffer[] offersPrimitiveArray;
	
	private void getOffers(String aFinalUrl) {
		if(Weltaren.verbose) {
			Log.i(TAG, "getOffers");
		}
		
		/**
		 * Request offer data from the server.
		 * 
		 * ***/
		WeltarenServer.doGetJSON(getActivity(), aFinalUrl, new WeltarenServer.JSONTaskFinishedListener() {
			
			@Override
			public void finishedLoadingJSON(JSONObject aObj) {
				
				try {
					
					// getJSONArray throws when "offers" is missing or not an array; the catch
					// below then reports a server error, and the field keeps its previous value.
					offers = aObj.getJSONArray("offers");
					
					// check for valid offers
					if(offers != null && offers.length() > 0) {

						// A missing flag reads as false, which picks the plain populateView
						// overload.
						isForAccumulation = aObj.optBoolean("isForAccumulation");
						gridView.setVisibility(View.VISIBLE);
						noOffersWatermark.setVisibility(View.INVISIBLE);

						creditsSingular	= aObj.optString("creditsSingular");
						creditsPlural	= aObj.optString("creditsPlural");
						
						creditURL	= "http:" + aObj.optString("creditsUrlImg");
						
						if(Weltaren.verbose) {
							Log.i(TAG, "creditURL" + creditURL);
						}
						
						// Portrait or any non-landscape value gives 2 columns; landscape gives 3.
						int numberOfColumns = 2;
						
						if (WeltarenUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
							numberOfColumns = 3;
						}
						
						if(!isForAccumulation) {
							populateView(offers, creditsSingular, creditsPlural, creditURL, numberOfColumns);
						} else {
							// optDouble returns NaN for a missing key. NaN fails the >= 0 test in
							// populateView, so the progress bar is left as it was.
							accumulatedOriginalBalance = (float) aObj.optDouble("accumulatedBalance");
							accumulationDescText = aObj.optString("accumDescText");
							populateView(offers, creditsSingular, creditsPlural, creditURL, numberOfColumns,
									accumulatedOriginalBalance, accumulationDescText);
						}
					} else {
						gridView.setVisibility(View.INVISIBLE);
						noOffersWatermark.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					if(Weltaren.getEventListener() != null) {
						Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void error(Exception e) {
				
				if(Weltaren.getEventListener() != null) {
					Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
				}
				
				e.printStackTrace();
				
			}
		});
	}
	
	/**
	 * The balance -1 fails the >= 0 check and the text is null, so this overload never changes the
	 * progress bar.
	 */
	private void populateView(JSONArray aOffers, String creditsPlural, String creditsSingular, String currencyURL, int numberOfColumns) {
		populateView(aOffers, creditsPlural, creditsSingular, currencyURL, numberOfColumns, -1, null);
	}
	
	/**
	 * The first two String parameters are named in the reverse order of the caller's arguments.
	 * They are passed straight through to WeltarenOffer in the same positions.
	 */
	private void populateView(JSONArray aOffers, String creditsPlural, String creditsSingular, String currencyURL, int numberOfColumns, float accumulatedOriginalBalance, String accumulationDescText) {
		
		try {
			// A null or empty array changes nothing here; the caller handles the watermark for
			// that case.
			if(aOffers != null && aOffers.length() > 0) {
				
				noOffersWatermark.setVisibility(View.INVISIBLE);
				
				ArrayList<WeltarenOffer> offerArrayList = new ArrayList<WeltarenOffer>();

				if(isForAccumulation) {
					// getView() is null once the fragment's view is gone; the NullPointerException
					// that follows is caught at the end, and the grid is not rebuilt.
					getView().findViewById(ACCUMULATION_VIEW_ID).setVisibility(View.VISIBLE);
					TextView accumDescTV = (TextView) getView().findViewById(ACCUMULATION_VIEW_ID).findViewById(ACCUMULATION_TEXTVIEW_ID);
					accumDescTV.setText(accumulationDescText);

					if(accumulatedOriginalBalance >= 0)  {
						WeltarenProgressBar wpb = (WeltarenProgressBar) getView().findViewById(ACCUMULATION_VIEW_ID).findViewById(PROGRESS_BAR_VIEW_ID);
						// The balance wraps every 100 before truncation, e.g. 250 gives 50 and
						// 99.7 gives 99.
						wpb.setProgress((int) (accumulatedOriginalBalance % 100));
					}
				} else {
					getView().findViewById(ACCUMULATION_VIEW_ID).setVisibility(View.GONE);
				}
				
				// Each element is cast to JSONObject; one element that is not an object throws,
				// the catch below ends the rebuild, and the grid and offersPrimitiveArray keep
				// their old contents.
				for (int index = 0; index < aOffers.length(); index++) {
					
					JSONObject jsonOffer = (JSONObject) aOffers.get(index);
					WeltarenOffer offer = new WeltarenOffer(jsonOffer, creditsPlural, creditsSingular, currencyURL);
					offerArrayList.add(offer);
				}
				
				offersPrimitiveArray =  offerArrayList.toArray(new WeltarenOffer[offerArrayList.size()]);
				
				
				// A new adapter is made on every rebuild instead of refilling the old one.
				OffersAdapter adapter = new OffersAdapter(getActivity(), offersPrimitiveArray);
				gridView.setColumnCount(numberOfColumns);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// This count is read right after setAdapter, so it reflects the grid's state
				// before the new items are laid out.
				visibleItemCount = gridView.getVisibleItemCount();
				
				if(Weltaren.verbose) {
					Log.i(TAG,"visible items: " + visibleItemCount);
				}
			
				// onShowOffers fires only after a non-empty list has been bound to the grid.
				if(Weltaren.getEventListener() != null) {
					Weltaren.getEventListener().onShowOffers();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The resource id 0 is never inflated, because getView builds each cell as an OfferItemView.
	 */
	private class OffersAdapter extends ArrayAdapter<WeltarenOffer> {
		
		
		public OffersAdapter(Context context, WeltarenOffer[] objects) {
			super(context, 0, objects);
		}

		public OffersAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {

			OffersFragmentViewHolder tempHolder;
			
			// A new cell gets its seven child views cached in a holder stored as its tag; a
			// recycled cell reads that holder back.
			if (convertView == null) {
				convertView = new OfferItemView(getActivity());
				
				ScaleImageView oiv 						= ((OfferItemView)convertView).getOfferImageView();
				TextView ttv 							= ((OfferItemView)convertView).getOfferTitleTextView();
				ImageView civ 							= ((OfferItemView)convertView).getOfferCurrencyImageView();
				TextView ctv 							= ((OfferItemView)convertView).getOfferCreditTextView();
				ImageView oiptiv 						= ((OfferItemView)convertView).getOfferPriceTermImageView();
				TextView ptv 							= ((OfferItemView)convertView).getOfferPriceTextView();
				TextView offerBottomDescriptionTextView = ((OfferItemView)convertView).getOfferDescriptionTextView();
				
				tempHolder = new OffersFragmentViewHolder(oiv, ttv, civ, ctv, oiptiv, ptv, offerBottomDescriptionTextView);
				
				convertView.setTag(tempHolder);
				
			} else {
				tempHolder = (OffersFragmentViewHolder) convertView.getTag();
			}
			
			// The offer is read from the fragment's current array, which is the array this adapter
			// was built with.
			WeltarenOffer offer = offersPrimitiveArray[position];
		    
		    if (tempHolder != null && offer != null) {
		    	
		    	setConvertViewData(convertView, tempHolder, offer);
		    	
		    }
		    
		    return convertView;
		}
		
		private void setConvertViewData(View convertView, OffersFragmentViewHolder holder, WeltarenOffer offer) {
			
			ImageView currencyIV = holder.getCurrencyIV();
			boolean isOfferForAccumulation = offer.getIsOfferForAccumulation();
			
			// Each offer image loads asynchronously; the callback only animates the image.
			UrlImageViewHelper.setUrlDrawable(holder.getScaleIV(), offer.getSquareImageUrl(), 0, new UrlImageViewCallback() {
				
				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap,
						String url, boolean loadedFromCache) {		
					
					// Images fetched from the network grow from 0 to full size about their center
					// over 300 ms with an overshoot; cached images appear at once.
					if(loadedFromCache == false) {
						ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
						scale.setDuration(300);
						scale.setInterpolator(new OvershootInterpolator());
						imageView.startAnimation(scale);
					} else {
						Log.i(TAG, "loadedFromCache: " + loadedFromCache);
					}
				}
			});
			
			holder.getTitleTV().setText(offer.getTitle());
			holder.getTitleTV().setTextColor(Color.parseColor("#ff5b5b5b"));
			holder.getTitleTV().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_OFFER_ITEM_TEXT));
			
			// Accumulation offers show a fixed icon whose path holds the SDK version; other offers
			// use their own currency image URL.
			if(isOfferForAccumulation) {
				UrlImageViewHelper.setUrlDrawable(currencyIV, "http://static.sdk-cdn.example/SDK/Android/" + Weltaren.getVersionNumber() + "/ic_accumulation.png", 0, null);
			} else if(!isOfferForAccumulation) {
				if(Weltaren.verbose) {
					Log.i(TAG, "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
				}
				UrlImageViewHelper.setUrlDrawable(currencyIV, offer.getCurrencyImageUrl(), 0, null);
			}
			
			// DecimalFormat uses the default locale's pattern, so in an English locale 1500.0
			// shows as "1,500" and 12.5 as "12.5".
			DecimalFormat format = new DecimalFormat(); format.setDecimalSeparatorAlwaysShown(false);
			
			String creditToShow;
			
			if(offer.getIsOfferForAccumulation())
				creditToShow = format.format(offer.getAccumulationOfferPoints());
			else
				creditToShow = format.format(offer.getCredits());
			
			holder.getCreditsTV().setText(creditToShow);
			holder.getCreditsTV().setTextColor(Color.parseColor("#ff5b5b5b"));
			holder.getCreditsTV().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_OFFER_ITEM_TEXT));
			
            WeltarenAdType type = offer.getType();
            // The ad type icon is chosen from bundled assets, not loaded from a URL.
            holder.getIconForAdTypeIV().setImageBitmap(WeltarenAssets.iconForAdType(type));
            
            holder.getPriceTermTV().setText(WeltarenLocalisation.priceTermStringForOffer(offer));
            holder.getPriceTermTV().setTextColor(Color.parseColor("#ff5b5b5b"));
            holder.getPriceTermTV().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_OFFER_ITEM_TEXT));
            
            // A recycled cell may have been a video cell, so the description is set VISIBLE again
            // in the else branch.
            if(offer.getType() == WeltarenAdType.VIDEO) {
            	holder.getBottomDescriptionTV().setVisibility(View.GONE);
            	((OfferItemView)convertView).getOfferDescriptionTextView().setVisibility(View.GONE);
            } else {
                holder.getBottomDescriptionTV().setVisibility(View.VISIBLE);
            	holder.getBottomDescriptionTV().setText(offer.getDescription());
            	holder.getBottomDescriptionTV().setTextColor(Color.parseColor("#ff5b5b5b"));
            	holder.getBottomDescriptionTV().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_OFFER_ITEM_TEXT));
            }
		}
	}

	/**
	 * Written by the scroll listener and again by populateView after each rebuild.
	 */
	private int visibleItemCount;
	private int totalItemCount;
	
	@Override
	public void onItemClick(StaggeredGridView parent,
			View view, int position, long id) {
		
		if(Weltaren.verbose) {
			Log.i(TAG, "item clicked position");
		}
		
		// This finds the cell's center on screen, e.g. a 300x400 cell at (100, 200) gives (250,
		// 400).
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		location[0] += view.getMeasuredWidth() / 2;
		location[1] += view.getMeasuredHeight() / 2;
		
		((OfferWallActivity) getActivity()).offerClicked(offersPrimitiveArray[position], location);
	}
}
