/*
 * Wraps a string unchanged; toString() returns it as given, null included.
 */
package com.pelterel.domain;

/**
 * The body of a 200 response, as read; toString() gives it back for the parsers.
 */
public class HttpContent implements SmcPhoneType {
	private final String content;

	public HttpContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}
}
