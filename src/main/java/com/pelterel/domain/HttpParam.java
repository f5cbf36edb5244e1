/*
 * A plain mutable holder with a getter and setter per field and no checks: every field starts null
 * and keeps whatever value, empty or null, the caller last set.
 */
package com.pelterel.domain;

/**
 * The fields of one request to the subscriber HTTP API; unset fields are null and are not sent.
 */
public class HttpParam {
	/**
	 * id and token share their names with the Subscriber fields that SubscriberParser reads from
	 * the msisdn and token keys.
	 */
	private String id;
	private String token;
	private String bssid;
	private String ap;
	private String sippwts;
	private String title;
	private String name;
	private String language;
	private String code;
	/**
	 * cli_display and authTimeStamp share their names with Subscriber setters that
	 * SubscriberParser fills from the cli_display and sip_timestamp keys.
	 */
	private String cli_display;
	private String authTimeStamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getAp() {
		return ap;
	}

	public void setAp(String ap) {
		this.ap = ap;
	}

	public String getSippwts() {
		return sippwts;
	}

	public void setSippwts(String sippwts) {
		this.sippwts = sippwts;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCli_display() {
		return cli_display;
	}

	public void setCli_display(String cli_display) {
		this.cli_display = cli_display;
	}

	public String getAuthTimeStamp() {
		return authTimeStamp;
	}

	public void setAuthTimeStamp(String authTimeStamp) {
		this.authTimeStamp = authTimeStamp;
	}
}
