/*
 * Holds one sponsored-by offer in six final fields, set once in the constructor and only read
 * back. SponsoredByDialog shows the image URL, token amount and name, and brand name, and passes
 * clickUrl and adType to OfferActivity.newIntent when OK is pressed.
 */
package com.weltaren.model;

/**
 * A brand's sponsored-by offer: its image, click URL, brand name and the reward it gives.
 */
public class WeltarenSponsoredBy {

	private final String imageUrl;
	private final String clickUrl;
	private final String tokenName;
	private final String brandName;
	/**
	 * Shown through DecimalFormat, so 2.0 appears as "2" and 1500.0 as "1,500".
	 */
	private final double tokenAmount;
	/**
	 * OfferActivity.newIntent stores only its ordinal, under "conversionType".
	 */
	private final WeltarenAdType adType;

	public WeltarenSponsoredBy(String imageUrl, String clickUrl, String tokenName, String brandName, double tokenAmount, WeltarenAdType adType) {
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;
		this.tokenName = tokenName;
		this.brandName = brandName;
		this.tokenAmount = tokenAmount;
		this.adType = adType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getTokenName() {
		return tokenName;
	}

	public String getBrandName() {
		return brandName;
	}

	public double getTokenAmount() {
		return tokenAmount;
	}

	public WeltarenAdType getAdType() {
		return adType;
	}
}
