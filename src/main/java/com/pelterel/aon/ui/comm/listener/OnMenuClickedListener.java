package com.pelterel.aon.ui.comm.listener;

/**
 * One callback per bottom menu entry.
 */
public abstract interface OnMenuClickedListener {
	public abstract void onMenuKeypadClicked();
	public abstract void onMenuRecentsClicked();
	public abstract void onMenuContactsClicked();
	public abstract void onMenuSMSClicked();
	public abstract void onMenuVoicemailClicked();
}
