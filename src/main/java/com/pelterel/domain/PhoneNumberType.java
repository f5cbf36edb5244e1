/*
 * Pairs a phone number or address with an integer type code. The constant TYPE_SIP, 99, is the
 * code kept for SIP addresses.
 */
package com.pelterel.domain;

public class PhoneNumberType implements SmcPhoneType {
	int type;
	String numberOrAddress;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getNumberOrAddress() {
		return numberOrAddress;
	}
	public void setNumberOrAddress(String numberOrAddress) {
		this.numberOrAddress = numberOrAddress;
	}
	public PhoneNumberType(int type, String numberOrAddress) {
		this.type = type;
		this.numberOrAddress = numberOrAddress;
	}
	public static final int TYPE_SIP=99;
}
