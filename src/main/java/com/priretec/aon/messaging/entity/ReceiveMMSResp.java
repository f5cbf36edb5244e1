/*
 * Adds the MMS payload and its msgId to the inherited status and code, so a caller reads getStatus
 * before getMessage; every field is set only through its setter.
 */
package com.priretec.aon.messaging.entity;

/**
 * A received MMS with the id that acknowledges its receipt.
 */
public class ReceiveMMSResp extends BaseMsgResp {
	private MMSMessageWithMediaAttachments message;
	private String msgId;

	public MMSMessageWithMediaAttachments getMessage() {
		return message;
	}

	public void setMessage(MMSMessageWithMediaAttachments message) {
		this.message = message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
