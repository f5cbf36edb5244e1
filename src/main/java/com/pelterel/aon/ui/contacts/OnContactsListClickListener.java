/*
 * The single callback by which a contacts list asks its host to start adding a contact.
 */
package com.pelterel.aon.ui.contacts;

/**
 * Implemented by the activity that hosts ContactsListFragment.
 */
public interface OnContactsListClickListener {
	void onAddContactClicked();
}
