/*
 * Starts an Amazon in-app purchase for one SKU and reports the outcome to a named Unity object.
 * Each buy call registers a new purchasing observer that captures the SKU and callback object,
 * then starts the request, so the observer is in place before the response comes back. A
 * successful response sends the user id, purchase token and SKU to Unity, and any other status
 * sends the SKU to a failure callback.
 */
package com.fenvador.mmoproject;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.unity3d.player.UnityPlayer;

public class AmazonActivity extends CustomUnityActivity{
	public void buyAmazonItem(final String itemSku, final String unityCallbackObjectName){		
		PurchasingManager.registerObserver(new BasePurchasingObserver(AmazonActivity.this) {
			@Override
			public void onItemDataResponse(ItemDataResponse itemDataResponse) {
				super.onItemDataResponse(itemDataResponse);
				Log.i("edz", "onItemDataResponse: "+itemDataResponse.getItemDataRequestStatus().name());
			}
			
		    @Override
		    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		    	super.onPurchaseResponse(purchaseResponse);
		    	Log.i("edz", "onPurchaseResponse: "+purchaseResponse.getPurchaseRequestStatus().name());
		        if(purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
		        	// The Unity side must split on this same literal delimiter, and the fields
		        	// come in the order user id, token, SKU.
		        	String ret = purchaseResponse.getUserId()+"VNLDELIM"+purchaseResponse.getReceipt().getPurchaseToken()
		        		        	+"VNLDELIM"+purchaseResponse.getReceipt().getSku();
		        	UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onAmzPurchaseSuccessful", ret);
		        }else{
					UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onPurchaseFailed", itemSku);
		        }
		        
		    }
		});
		
		PurchasingManager.initiatePurchaseRequest(itemSku);
	}
}
