/*
 * Holds a subscriber's account and session values, such as SIP credentials, a token, an expiry and
 * slot values, all as strings with plain getters and setters. Nothing is parsed or checked, so
 * numeric or date-like values stay as text in whatever form the caller set. Each value starts as
 * null.
 */
package com.pelterel.domain;

public class Subscriber implements SmcPhoneType{
	private String sippassword;
	private String sipts;
	
	private String address_code;
	private String authTimestamp;
	
	
	private String token;
	private String usertype;
	
	private String newuser;
	

	private String cli_display;
	private String transID;
	private String timestamp;
	public String getCli_display() {
		return cli_display;
	}
	public void setCli_display(String cli_display) {
		this.cli_display = cli_display;
	}
	public String getTransID() {
		return transID;
	}
	public void setTransID(String transID) {
		this.transID = transID;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getNewuser() {
		return newuser;
	}
	public void setNewuser(String newuser) {
		this.newuser = newuser;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	/**
	 * The expiry is kept as a string, so a caller that compares it with a date must parse it
	 * first.
	 */
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
	public String getRegistered_slot() {
		return registered_slot;
	}
	public void setRegistered_slot(String registered_slot) {
		this.registered_slot = registered_slot;
	}
	public String getEmpty_slot() {
		return empty_slot;
	}
	public void setEmpty_slot(String empty_slot) {
		this.empty_slot = empty_slot;
	}
	public String getBasic_slot() {
		return basic_slot;
	}
	public void setBasic_slot(String basic_slot) {
		this.basic_slot = basic_slot;
	}
	/**
	 * These four fields are declared below their accessors, but Java fields are visible across the
	 * whole class, so the order has no effect.
	 */
	private String expiredate;
	private String registered_slot;
	private String empty_slot;
	private String basic_slot;
	
	
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	private String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSipts() {
		return sipts;
	}
	public void setSipts(String sipts) {
		this.sipts = sipts;
	}
	public String getSippassword() {
		return sippassword;
	}
	public void setSippassword(String sippassword) {
		this.sippassword = sippassword;
	}
	public String getAddress_code() {
		return address_code;
	}
	public void setAddress_code(String address_code) {
		this.address_code = address_code;
	}
	/**
	 * The accessor names use TimeStamp while the field is authTimestamp, so JavaBeans
	 * introspection sees the property as authTimeStamp.
	 */
	public String getAuthTimeStamp() {
		return authTimestamp;
	}
	public void setAuthTimeStamp(String authTimestamp) {
		this.authTimestamp = authTimestamp;
	}
	
	

	
}
