/*
 * Checked exception that carries, beside its message, a status string (STATUS_OK or STATUS_FAIL
 * are defined) and a code; the constructor copies both, so neither may be null.
 */
package com.pelterel.aon.logic.common;

public class AonException extends Exception {
	
	private static final long serialVersionUID = -232199747724658312L;
	public static final String STATUS_OK = "OK";
	public static final String STATUS_FAIL = "FAIL";
	
	
	private String mStatus = null;
	private String mCode = null;
		
	public AonException(String message, String status, String code){
		super(message);
		
		this.mStatus = new String(status);
		this.mCode = new String(code);
	}

	public String getStatus() {
		return this.mStatus;
	}

	public String getCode() {
		return mCode;
	}



}
