/*
 * Send response that adds the message id to the base response fields.
 */
package com.priretec.aon.messaging.entity;

public class SendMsgResp extends BaseMsgResp {
	String msgId;

	public SendMsgResp() {
		
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
