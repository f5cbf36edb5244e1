/*
 * Callback contract for the push registration lifecycle. Errors carry a PushEventErrorType naming
 * the phase, or undefined, plus an id, and are split into fatal and recoverable.
 */
package com.pelterel.aon;

import java.util.EventListener;

public interface PushEventListener extends EventListener {

	public enum PushEventErrorType {
		registration,
		unregistration,
		undefined
	}
	
	public void onPushRegistered();
	public void onPushMessageReceived(String message);
	public void onPushUnregistered();
	public void onPushError(PushEventErrorType errorType, String errorId);
	public void onPushRecoverableError(PushEventErrorType errorType, String errorId);
	public void onPushTokenChanged();
}
