/*
 * A mutable holder filled through setters after the empty constructor: every string field stays
 * null and phoneType stays 0 until set, and no setter checks its value.
 */
package com.pelterel.aon.ui.contacts;

/**
 * One phone number of a contact: the ContactsContract data row id, the raw contact it belongs to,
 * the number and its ContactsContract phone type (see PhoneType).
 */
public class RawContact {
	private String id = null;
	private String rawContactId = null;
	private String number = null;
	/**
	 * Kept as the raw int the contacts provider uses, so it compares directly with the
	 * ContactsContract phone type constants.
	 */
	private int phoneType = 0;

	public RawContact() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}
}
