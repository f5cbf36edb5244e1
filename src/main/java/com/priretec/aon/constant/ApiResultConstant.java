/*
 * String values for API result statuses: one success value, one generic failure value, and error
 * codes that name the check that failed, such as an unknown device, key or file, an invalid token
 * or session, or a bad request, format or parameter.
 */
package com.priretec.aon.constant;

public class ApiResultConstant {
	public static final String API_RESULT_OK = "OK";

	public static final String API_ERROR_CODE_DEVICE_ID_NOT_FOUND = "DEVICE_ID_NOT_FOUND";
	public static final String API_ERROR_CODE_INVALID_TOKEN = "INVALID_TOKEN";
	public static final String API_ERROR_CODE_INVALID_SESSION = "INVALID_SESSION";
	public static final String API_ERROR_CODE_KEY_NOT_FOUND ="KEY_NOT_FOUND";
	public static final String API_ERROR_CODE_FILE_NOT_FOUND = "FILE_NOT_FOUND";
	/**
	 * These three constant names drop the INVALID_ prefix that their values carry.
	 */
	public static final String API_ERROR_CODE_REQUEST = "INVALID_REQUEST";
	public static final String API_ERROR_CODE_FORMAT = "INVALID_FORMAT";
	public static final String API_ERROR_CODE_PARAM = "INVALID_PARAM";
	public static final String API_ERROR_CODE_ERROR = "ERROR";
	
	public static final String API_RESULT_FAIL = "FAIL";
}
