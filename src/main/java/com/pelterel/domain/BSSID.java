/*
 * Plain mutable holder for six string values tied to a credential and transaction ID. It has
 * getters and setters only and does no parsing or checking, so each field is null until its setter
 * runs.
 */
package com.pelterel.domain;

public class BSSID implements SmcPhoneType{
	String credID;
	String transID;
	String BSSID;
	String AP;
	String timestamp;
	String type;



	public String getCredID() {
		return credID;
	}



	public void setCredID(String credID) {
		this.credID = credID;
	}



	public String getTransID() {
		return transID;
	}



	public void setTransID(String transID) {
		this.transID = transID;
	}



	public String getBSSID() {
		return BSSID;
	}



	/**
	 * The field has the same name as the class, so this setter assigns it by bare name: the
	 * parameter is spelled bSSID, so nothing shadows the field.
	 */
	public void setBSSID(String bSSID) {
		BSSID = bSSID;
	}



	public String getAP() {
		return AP;
	}



	public void setAP(String aP) {
		AP = aP;
	}



	public String getTimestamp() {
		return timestamp;
	}



	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}



	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}


	
}
