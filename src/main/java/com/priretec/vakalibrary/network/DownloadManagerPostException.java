/*
 * Keeps the failing POST's status as an int that callers can branch on; a 404 gives the message
 * "HTTP status 404".
 */
package com.priretec.vakalibrary.network;

/**
 * Thrown when a POST answers with an HTTP status other than 200; carries that status.
 */
public class DownloadManagerPostException extends Exception {
	private final int mHttpStatusCode;

	public DownloadManagerPostException(int httpStatusCode) {
		super("HTTP status " + httpStatusCode);
		mHttpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}
}
