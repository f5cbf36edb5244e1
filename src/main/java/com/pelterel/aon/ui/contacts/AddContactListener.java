package com.pelterel.aon.ui.contacts;

/**
 * message is an int code, not text.
 */
public abstract interface AddContactListener {
	public abstract void onContactSaved(boolean isSuccess, int message);
	public abstract void onImportContactClicked();
	public abstract void onDeleteContactClicked(String contactId);
}
