/*
 * Receives the result code of each background SIP action on the UI thread.
 */
package com.pelterel.aon.ui.dial;

public interface SipListener {
	public void onPostLogin(int result);

	public void onPostLogout(int result);

	public void onPostProvision(int result);
	
	public void onPostDial(int result);
}
