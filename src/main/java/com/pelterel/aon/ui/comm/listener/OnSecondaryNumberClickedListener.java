package com.pelterel.aon.ui.comm.listener;

import java.util.ArrayList;

/**
 * position indexes the list of secondary numbers shown.
 */
public abstract interface OnSecondaryNumberClickedListener {
	public abstract void onSecondaryNumberDialClicked(int position);
	public abstract void onSecondaryNumberSmsClicked(int position);
	public abstract void onSecondaryNumberClicked(int position);
	public abstract void onSecondaryNumberAllActive();
	/**
	 * Numbers and their expiry dates arrive as two separate lists.
	 */
	public abstract void onSecondaryNumberExpiry(ArrayList<String> alSecondaryNumberExpiry, ArrayList<String> alSecondaryNumberExpiryDate);
	public abstract void onSecondaryNumberSuspend();
}
