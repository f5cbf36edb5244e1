package com.pelterel.aon.ui.comm.listener;

/**
 * One callback per top banner button.
 */
public abstract interface OnTopBannerClickedListener {
	public abstract void onBackBtnClicked();
	public abstract void onAddBtnClicked();
	public abstract void onLanguageBtnClicked();
	public abstract void onEditContactClicked();
	public abstract void onDoneBtnClicked();
	public abstract void onSettingsClicked();
}
