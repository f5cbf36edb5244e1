/*
 * Callbacks AonChatReceiver calls from its receiver and watcher threads: stop progress, each
 * received SMS or MMS, and auth, user or session errors.
 */
package com.pelterel.aon.logic.chat;

import com.priretec.aon.messaging.entity.MMSMessageWithMediaAttachments;
import com.priretec.aon.messaging.entity.SMSMessageSentDateImpl;

public interface AonChatReceiverListener{
	public void onMessageReceiverTerminated();
	public void onMessageReceiverTerminating();
	
	public void onSmsChatReceived(SMSMessageSentDateImpl message) throws Exception;
	public void onMmsChatReceived(MMSMessageWithMediaAttachments message) throws Exception;
	public void onNotAuth();
	public void onUserNotFound();
	public void onInvalidSession();
}
