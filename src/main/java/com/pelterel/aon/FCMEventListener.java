/*
 * Callback contract for push messaging: registration and unregistration with an id, received
 * message intents, and fatal or recoverable error ids.
 */
package com.pelterel.aon;

import android.content.Intent;

import java.util.EventListener;

public interface FCMEventListener extends EventListener {
	
	public void onFCMRegistered(String regId);
	public void onFCMMessageReceived(Intent intent);
	public void onFCMUnregistered(String regId);
	public void onFCMError(String errorId);
	public void onFCMRecoverableError(String errorId);
}
