/*
 * MMS message data: the SMS fields plus a SMIL string and a raw, untyped attachment list, which
 * may hold Media objects or plain maps.
 */
package com.priretec.aon.messaging.entity;

import java.util.List;

public class MMSMessage extends SMSMessage{
	private String smil;
	private List attachments;
	public String getSmil() {
		return smil;
	}
	public void setSmil(String smil) {
		this.smil = smil;
	}
	public List getAttachments() {
		return attachments;
	}
	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}
	
}
