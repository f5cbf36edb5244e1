package com.pelterel.aon.ui.comm.listener;

/**
 * Callbacks for the two entries of the main menu.
 */
public abstract interface OnMainMenuClickedListener {
	public abstract void onMenuMainSettingsClicked();
	public abstract void onMenuAddAonClicked();
}
