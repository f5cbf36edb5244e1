package com.pelterel.aon.ui.custom;

/**
 * Hide event listener interface
 */
public interface KeyboardHideListener
{
	/**
	 * Callback for keyboard hide event
	 */
	public void onKeyboardHide();
}
