/*
 * Holds the seven child views of one offer cell, so OffersAdapter can refill a recycled cell
 * without looking its views up again; the holder is stored as the cell's tag. The setters let a
 * caller replace any one of the cached views after construction.
 */
package com.weltaren.view;

import android.widget.ImageView;
import android.widget.TextView;

public class  OffersFragmentViewHolder {
	
	private ScaleImageView mScaleIV;
	private TextView mTitleTV;
	private ImageView mCurrencyIV;
	private TextView mCreditsTV;
	private ImageView mIconForAdIV;
	private TextView mPriceTermTV;
	private TextView mBottomDescriptionTV;
	
	public OffersFragmentViewHolder(ScaleImageView scaleIV, TextView titleTV,
			ImageView currencyIV, TextView creditsTV, ImageView iconForAdIV,
			TextView priceTermTV, TextView bottomDescriptionTV) {
		
		mScaleIV = scaleIV;
		mTitleTV = titleTV;
		mCurrencyIV = currencyIV;
		mCreditsTV = creditsTV;
		mIconForAdIV = iconForAdIV;
		mPriceTermTV = priceTermTV;
		mBottomDescriptionTV = bottomDescriptionTV;
	}
	
	public ScaleImageView getScaleIV() {
		return mScaleIV;
	}

	public void setScaleIV(ScaleImageView scaleIV) {
		this.mScaleIV = scaleIV;
	}

	public TextView getTitleTV() {
		return mTitleTV;
	}

	public void setTitleTV(TextView titleTV) {
		this.mTitleTV = titleTV;
	}

	public ImageView getCurrencyIV() {
		return mCurrencyIV;
	}

	public void setCurrencyIV(ImageView currencyIV) {
		this.mCurrencyIV = currencyIV;
	}

	public TextView getCreditsTV() {
		return mCreditsTV;
	}

	public void setCreditsTV(TextView creditsTV) {
		this.mCreditsTV = creditsTV;
	}

	public ImageView getIconForAdTypeIV() {
		return mIconForAdIV;
	}

	public void setIconForAdTypeIV(ImageView iconForAdIV) {
		this.mIconForAdIV = iconForAdIV;
	}

	public TextView getPriceTermTV() {
		return mPriceTermTV;
	}

	public void setPriceTermTV(TextView priceTermTV) {
		this.mPriceTermTV = priceTermTV;
	}

	public TextView getBottomDescriptionTV() {
		return mBottomDescriptionTV;
	}

	public void setBottomDescriptionTV(TextView bottomDescriptionTV) {
		this.mBottomDescriptionTV = bottomDescriptionTV;
	}
	
	/**
	 * Returns true if any one of the seven views is null, e.g. a holder with only the bottom
	 * description unset gives true; it returns false only when all seven are set.
	 */
	public boolean checkValuesForNull() {
		boolean nullFlag = false;
		
		if(mScaleIV == null || mTitleTV == null || 
		   mCurrencyIV == null || mCreditsTV == null || 
		   mIconForAdIV == null || mPriceTermTV == null || mBottomDescriptionTV == null) {
			
			nullFlag = true;
		}
		
		return nullFlag;
	}
}
