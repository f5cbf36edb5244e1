/*
 * Callbacks for contact selection changes and for when contact loading starts and ends.
 */
package com.pelterel.aon.ui.contacts;

public interface DeviceContactListListener {

    public void onSingleItemSelected();

    public void onCancelSelecteAll();

    public void onStartLoadContact();

    public void onEndLoadContact();

}
