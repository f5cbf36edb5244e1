/*
 * Callbacks the host activity implements for this screen's add-contact actions.
 */
package com.pelterel.aon.ui.recents;

public interface CallLogDetailsListener {

	public void onAddNewContactClicked(String targetNumber);
	public void onAddToExistingContactClicked(String targetNumber);
	
}
