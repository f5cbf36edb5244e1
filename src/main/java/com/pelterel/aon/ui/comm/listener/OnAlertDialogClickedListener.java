package com.pelterel.aon.ui.comm.listener;

/**
 * Callback fired only for the dialog's positive button.
 */
public interface OnAlertDialogClickedListener {
	public abstract void onDialogPosBtnClicked();
}
