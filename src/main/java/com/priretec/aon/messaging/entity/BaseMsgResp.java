/*
 * Holds the two fields that every messaging server reply shares; ReceiveSMSResp and ReceiveMMSResp
 * extend it, so either reply can have its status checked before its payload is read.
 */
package com.priretec.aon.messaging.entity;

import java.io.Serializable;

/**
 * Status and code of a messaging server reply; "OK" is the status of a success.
 */
public class BaseMsgResp implements Serializable {
	private String status;
	private String code;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
