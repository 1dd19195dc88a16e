// Stand-in for Amazon's in-app purchasing Receipt: the purchase token and the sku of a paid purchase.
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String purchaseToken;
	private final String sku;

	Receipt(String purchaseToken, String sku) {
		this.purchaseToken = purchaseToken;
		this.sku = sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getSku() {
		return sku;
	}
}
