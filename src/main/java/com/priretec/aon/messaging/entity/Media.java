/*
 * Carries one attachment as a plain serializable holder. The two-argument constructor leaves
 * contents null, for setContents to fill later, and whoever builds the upload sets the public
 * apiFieldName directly.
 */
package com.priretec.aon.messaging.entity;

import java.io.Serializable;

/**
 * One attachment: file name, MIME type and contents. apiFieldName is the multipart field it is
 * uploaded under.
 */
public class Media implements Serializable {
	private String filename;
	private String type;
	/**
	 * Neither the getter nor the setter copies the array, so the caller and this object share the
	 * same bytes.
	 */
	private byte[] contents;
	public String apiFieldName;

	public Media(String filename, String type) {
		this(filename, type, null);
	}

	public Media(String filename, String type, byte[] contents) {
		this.filename = filename;
		this.type = type;
		this.contents = contents;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}
}
