/*
 * Callback pair reporting either a result object or a failure message.
 */
package com.pelterel.aon.logic.common;

public abstract class CommonCallback {
	public abstract void successCallback(Object result);
	public abstract void failCallback(String message);

}
