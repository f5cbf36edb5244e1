/*
 * Groups the runtime permissions into one array per feature, so each feature can ask for its whole
 * group at once. Also holds the push sender id.
 */
package com.pelterel.aon.config;

import android.Manifest;

/**
 * App-wide constants: the runtime permissions each feature asks for, and the push sender id.
 */
public class Constants {

	/** Asked on start: the IMSI and phone state, and the device contacts. */
	public static final String[] PERMISSION_LIST_USE_APP_FINAL = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS
	};

	/** Reading and deleting the device call log. */
	public static final String[] PERMISSION_CALL_LOGS = {
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.WRITE_CALL_LOG
	};

	/**
	 * Placing a phone call directly from the app. The camera arrays below hold the same permission
	 * but stay separate, so each feature keeps its own list.
	 */
	public static final String[] PERMISSION_CALL_PHONE = {
			Manifest.permission.CALL_PHONE
	};

	/** Recording an audio message. */
	public static final String[] PERMISSION_LIST_AUDIO = {
			Manifest.permission.RECORD_AUDIO
	};

	/** Taking a photo or video for a message or a contact. */
	public static final String[] PERMISSION_LIST_CAMERA = {
			Manifest.permission.CAMERA
	};

	/** Taking the photo of a document for the EC number. */
	public static final String[] PERMISSION_LIST_EC_PHOTO_UPLOAD = {
			Manifest.permission.CAMERA
	};

	/** Sender id handed to the push registration service. */
	public static final String MESSAGE_PUSH_PROJECT_ID = "YOUR_FCM_SENDER_ID";
}
