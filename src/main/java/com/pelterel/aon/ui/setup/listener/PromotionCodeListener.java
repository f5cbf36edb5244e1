/*
 * Single callback that passes the entered promotion code when Next is clicked.
 */
package com.pelterel.aon.ui.setup.listener;

public interface PromotionCodeListener {
	void onPromotionCodeNextClicked(String promotionCode);
}
