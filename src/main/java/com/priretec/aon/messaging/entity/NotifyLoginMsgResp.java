/*
 * Login-notification response that adds a session id to the base response fields.
 */
package com.priretec.aon.messaging.entity;

public class NotifyLoginMsgResp extends BaseMsgResp {

	String sessionId;

	public NotifyLoginMsgResp() {
		
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
