/*
 * Holds float size factors between 0.03 and 0.06 for texts and buttons, grouped by the screen that
 * each name points to.
 */
package com.weltaren.view;

public class WeltarenTextSizes {
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_SMALL_TEXTS = 0.04f;
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_TEXTS = 0.05f;
	/**
	 * In this group and the next two, the button factor is the largest.
	 */
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_BTN = 0.06f;
	
	public static final float NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS = 0.03f;
	public static final float NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
	public static final float NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
	
	public static final float INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
	public static final float INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
	
	/**
	 * Here the buttons use a smaller factor than the description text.
	 */
	public static final float SBY_DIALOG_BTNS = 0.04f;
	public static final float SBY_DIALOG_DESC_TEXTS = 0.05f;
	
	public static final float OFFERWALL_OFFER_ITEM_TEXT = 0.04f;
	public static final float OFFERWALL_MENU_CATEGORIES_TEXT = 0.04f;
	public static final float OFFERWALL_ACCUMULATION_DESC_TEXT = 0.04f;
	
}
