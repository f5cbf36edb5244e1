/*
 * SMS message that also records a sent timestamp and a message id, meeting the activity-log
 * contract.
 */
package com.priretec.aon.messaging.entity;

import java.sql.Timestamp;

public class SMSMessageSentDateImpl extends SMSMessage implements IActivityLogManaged {
	private Timestamp sentDate;
	private String msgId;

	public SMSMessageSentDateImpl() { super(); }

	/**
	 * Copies only the originator, destination, text and sender name; the sent date and message id
	 * start null and must be set separately.
	 */
	public SMSMessageSentDateImpl(SMSMessage msg) {
		this.setOa(msg.getOa());
		this.setDa(msg.getDa());
		this.setText(msg.getText());
		this.setSenderName(msg.getSenderName());
	}
	public void setSentDate(Timestamp sentDate) {
		this.sentDate = sentDate;
	}

	public Timestamp getSentDate() {
		return this.sentDate;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
