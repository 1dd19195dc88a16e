/*
 * Converts a WeltarenSponsoredBy to and from JSON text so it can pass through Unity's string
 * messages and come back. Both directions share the six key constants, and the ad type travels as
 * its enum ordinal. Neither method throws on JSON errors: after printing the stack trace, deflate
 * returns an empty string and inflate returns null.
 */
package com.weltaren.unity;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenSponsoredBy;

import org.json.JSONException;
import org.json.JSONObject;

class WeltarenSponsoredByUtil {

    public static final String JSON_KEY_IMAGE_URL = "sby_key_img_url";
    public static final String JSON_KEY_CLICK_URL = "sby_key_click_url";
    public static final String JSON_KEY_TOKEN_NAME = "sby_key_token_name";
    public static final String JSON_KEY_BRAND_NAME = "sby_key_brand_name";
    public static final String JSON_KEY_CREDIT_AMOUNT = "sby_key_credit_amount";
    /**
     * Ordinals follow enum declaration order, so reordering the WeltarenAdType constants changes
     * what a sent value means.
     */
    public static final String JSON_KEY_AD_TYPE = "sby_key_ad_type";

    public static String deflateSponsoredByObj(WeltarenSponsoredBy sponsoredByObj) {

        String deflatedSponsoredByString = "";
        JSONObject sbyJson = new JSONObject();

        try {
            sbyJson.put(JSON_KEY_IMAGE_URL, sponsoredByObj.getImageUrl());
            sbyJson.put(JSON_KEY_CLICK_URL, sponsoredByObj.getClickUrl());
            sbyJson.put(JSON_KEY_TOKEN_NAME, sponsoredByObj.getTokenName());
            sbyJson.put(JSON_KEY_BRAND_NAME, sponsoredByObj.getBrandName());
            sbyJson.put(JSON_KEY_CREDIT_AMOUNT, sponsoredByObj.getTokenAmount());
            // Sent as an int so inflateSponsoredByObj can restore it with
            // WeltarenAdType.fromOrdinal.
            sbyJson.put(JSON_KEY_AD_TYPE, sponsoredByObj.getAdType().ordinal());
            deflatedSponsoredByString = sbyJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deflatedSponsoredByString;
    }

    public static WeltarenSponsoredBy inflateSponsoredByObj(String sponsoredByObj) {
        WeltarenSponsoredBy sponsoredBy = null;

        try {
            // The getters below throw when a key is missing or a number cannot be read, so all six
            // keys are required and a partial object yields null.
            JSONObject jo = new JSONObject(sponsoredByObj);

            String imageUrl = jo.getString(JSON_KEY_IMAGE_URL);
            String clickUrl = jo.getString(JSON_KEY_CLICK_URL);
            String tokenName = jo.getString(JSON_KEY_TOKEN_NAME);
            String brandName = jo.getString(JSON_KEY_BRAND_NAME);
            double creditAmount = jo.getDouble(JSON_KEY_CREDIT_AMOUNT);

            int adTypeOrdinal = jo.getInt(JSON_KEY_AD_TYPE);
            WeltarenAdType adType = WeltarenAdType.fromOrdinal(adTypeOrdinal);

            sponsoredBy = new WeltarenSponsoredBy(imageUrl, clickUrl, tokenName, brandName, creditAmount, adType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sponsoredBy;
    }
}
