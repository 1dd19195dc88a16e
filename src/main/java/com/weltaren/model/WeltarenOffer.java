/*
 * Holds one offer's fields read from a server JSON object, plus the currency names and image
 * passed in by the caller, and carries them between activities as a Parcel. The JSON constructor
 * never fails on a missing field: strings read as empty, numbers as 0 and the flag as false. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so a new
 * field must go into both at the same position.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One offer as the server describes it, with the currency it pays in. Parcelable, so it can be
 * handed to the popup activity.
 */
public class WeltarenOffer implements Parcelable {

	private String id;
	private String title;
	private String description;
	private String squareImageUrl;
	private String url;
	private WeltarenAdType type;
	private String price;
	private double credits;
	private boolean isOfferForAccumulation;
	private double accumulationOfferPoints;
	private String creditsSingular;
	private String creditsPlural;
	private String currencyImageUrl;

	public WeltarenOffer(JSONObject json, String creditsSingular, String creditsPlural, String currencyImageUrl) {
		id = json.optString("id");
		title = json.optString("title");
		description = json.optString("description");
		squareImageUrl = json.optString("squareImageUrl");
		url = json.optString("url");
		// A missing type reads as 0 and becomes APP_INSTALL, the first constant.
		type = WeltarenAdType.fromOrdinal(json.optInt("type"));
		price = json.optString("price");
		credits = json.optDouble("credits", 0);
		isOfferForAccumulation = json.optBoolean("isForAccumulation");
		accumulationOfferPoints = json.optDouble("accumulationPoints", 0);
		this.creditsSingular = creditsSingular;
		this.creditsPlural = creditsPlural;
		this.currencyImageUrl = currencyImageUrl;
	}

	/**
	 * Must mirror writeToParcel field by field: a read out of order would shift every later value
	 * into the wrong field.
	 */
	private WeltarenOffer(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		squareImageUrl = in.readString();
		url = in.readString();
		type = WeltarenAdType.fromOrdinal(in.readInt());
		price = in.readString();
		credits = in.readDouble();
		// The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
		isOfferForAccumulation = in.readInt() == 1;
		accumulationOfferPoints = in.readDouble();
		creditsSingular = in.readString();
		creditsPlural = in.readString();
		currencyImageUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(squareImageUrl);
		dest.writeString(url);
		// type is always set by both constructors, so its ordinal can be written without a null
		// check.
		dest.writeInt(type.ordinal());
		dest.writeString(price);
		dest.writeDouble(credits);
		dest.writeInt(isOfferForAccumulation ? 1 : 0);
		dest.writeDouble(accumulationOfferPoints);
		dest.writeString(creditsSingular);
		dest.writeString(creditsPlural);
		dest.writeString(currencyImageUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WeltarenOffer> CREATOR = new Parcelable.Creator<WeltarenOffer>() {
		@Override
		public WeltarenOffer createFromParcel(Parcel in) {
			return new WeltarenOffer(in);
		}

		@Override
		public WeltarenOffer[] newArray(int size) {
			return new WeltarenOffer[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSquareImageUrl() {
		return squareImageUrl;
	}

	public String getUrl() {
		return url;
	}

	public WeltarenAdType getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public double getCredits() {
		return credits;
	}

	public boolean getIsOfferForAccumulation() {
		return isOfferForAccumulation;
	}

	public double getAccumulationOfferPoints() {
		return accumulationOfferPoints;
	}

	public String getCurrencyImageUrl() {
		return currencyImageUrl;
	}

	/**
	 * The currency's name for this offer's credits: singular for exactly one, plural otherwise.
	 */
	public String getCreditsName() {
		// This is an exact comparison: 1.0 credit gives the singular name, while 0, 0.5 or 2 give
		// the plural.
		return credits == 1 ? creditsSingular : creditsPlural;
	}
}
