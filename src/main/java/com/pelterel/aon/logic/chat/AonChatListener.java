/*
 * Callbacks for a received chat with its quota bundle, and for auth, session and logout outcomes.
 */
package com.pelterel.aon.logic.chat;

import android.os.Bundle;

public interface AonChatListener{
	public void onChatReceived(AonChat chat, Bundle quotaInfo);
	public void onNotAuth();
	public void onUserNotFound();
	public void onInvalidSession();
	public void onLogoutComplete();
	public void onLogoutInProgress();
}
