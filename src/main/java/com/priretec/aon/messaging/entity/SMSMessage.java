/*
 * Holds one text message as a serializable value. The text is kept as raw bytes, so its character
 * encoding is left to whoever sets it and whoever reads it.
 */
package com.priretec.aon.messaging.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A text message: originating address, destination addresses, text bytes and sender name.
 */
public class SMSMessage implements Serializable {
	private String oa;
	/**
	 * One message may go to several destination addresses; the list is returned as stored, not
	 * copied.
	 */
	private List<String> da;
	private byte[] text;
	private String senderName;

	public String getOa() {
		return oa;
	}

	public void setOa(String oa) {
		this.oa = oa;
	}

	public List<String> getDa() {
		return da;
	}

	public void setDa(List<String> da) {
		this.da = da;
	}

	public byte[] getText() {
		return text;
	}

	public void setText(byte[] text) {
		this.text = text;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
}
