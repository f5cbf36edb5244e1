/*
 * Single callback that hands the number the user picked, as a string.
 */
package com.pelterel.aon.ui.setup.listener;

public interface ChooseAonListener {
	void onChoseNumber(String aon);
}
