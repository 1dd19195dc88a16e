// Stand-in for Amazon's in-app purchasing PurchasingManager: there is no Amazon store here, so every purchase
// is answered unpaid (FAILED) through the registered observer on the main thread. Only a test's own call of
// setNextPurchaseSucceedsForTest makes the next single purchase succeed.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static String nextPaidUserId;
	private static String nextPaidToken;
	private static int requests;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		final BasePurchasingObserver target = observer;
		final PurchaseResponse response;
		if (nextPaidToken != null) {
			response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, nextPaidUserId,
					new Receipt(nextPaidToken, sku));
			nextPaidUserId = null;
			nextPaidToken = null;
		} else {
			// Fails unless a test set a purchase up, while the real store shows its purchase flow.
			response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null, null);
		}
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onPurchaseResponse(response);
				}
			});
		}
		return "request-" + (++requests);
	}

	/** For tests only: the next purchase (just one) succeeds with this user id and purchase token. */
	public static synchronized void setNextPurchaseSucceedsForTest(String userId, String purchaseToken) {
		nextPaidUserId = userId;
		nextPaidToken = purchaseToken;
	}
}
