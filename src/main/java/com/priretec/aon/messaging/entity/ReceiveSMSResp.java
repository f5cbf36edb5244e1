/*
 * Has the same shape as ReceiveMMSResp, but its payload is a plain SMSMessage rather than a
 * message with attachments; status and code come from BaseMsgResp.
 */
package com.priretec.aon.messaging.entity;

/**
 * A received SMS with the id that acknowledges its receipt.
 */
public class ReceiveSMSResp extends BaseMsgResp {
	private SMSMessage message;
	private String msgId;

	public SMSMessage getMessage() {
		return message;
	}

	public void setMessage(SMSMessage message) {
		this.message = message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
