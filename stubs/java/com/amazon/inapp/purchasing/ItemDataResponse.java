// Stand-in for Amazon's in-app purchasing ItemDataResponse: only its status (the stand-in store sends none).
package com.amazon.inapp.purchasing;

public class ItemDataResponse {

	public enum ItemDataRequestStatus { SUCCESSFUL, FAILED }

	private final ItemDataRequestStatus status;

	ItemDataResponse(ItemDataRequestStatus status) {
		this.status = status;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}
}
