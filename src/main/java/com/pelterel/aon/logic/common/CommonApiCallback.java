/*
 * Callback contract for an API call: hooks before and after it, then a result object or an
 * ErrorType with a message.
 */
package com.pelterel.aon.logic.common;

/**
 * Common callback for api call, include onPreCallApi(), onPostCallApi, successCallback() and failCallback()
 */
public abstract class CommonApiCallback {
	public enum ErrorType{ResultEmpty, Unknown, NoNetwork, Excpetion, Fail}
	public abstract void onPreCallApi();
	public abstract void onPostCallApi();
	public abstract void successCallback(Object result);
	public abstract void failCallback(ErrorType errorType, String message);

}
