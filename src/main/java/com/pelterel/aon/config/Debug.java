/*
 * Developer switches and two fixed values read across the app. Each switch is a static final
 * boolean, so turning one on means changing this file and rebuilding; nothing sets them at run
 * time. Code guarded by a switch runs only in a build where that switch was turned on. The groups
 * follow the part of the app each switch touches: server calls, subscription and expiry, payment,
 * and SIP and messaging.
 */
package com.pelterel.aon.config;

/**
 * Developer switches read across the app. Every switch is off in this build: each one, when on,
 * skips a server call or a check, or fakes a result (trial, payment, subscription, expiry).
 */
public class Debug {

	/** Shows AonToast messages. */
	public static final boolean DISPLAY_TOAST = false;

	// server calls
	public static final boolean DEBUG_USE_DUMMY_API = false;
	public static final boolean DEBUG_SKIP_HESSIAN = false;
	public static final boolean DEBUG_SKIP_LOGIN = false;
	public static final boolean DEBUG_SKIP_VALIDATE_DEVICE_CHECK = false;
	public static final boolean DEBUG_NO_SMC_TOKEN = false;
	public static final boolean DEBUG_IGNORE_VERSION_UPGRADE = false;
	public static final boolean DEBUG_IGNORE_PUSH_ERROR = false;
	public static final boolean DEBUG_IGNORE_EC_ERROR = false;
	public static final boolean DEBUG_WEBVIEW_INSPECT = false;
	public static final boolean DEBUG_TEST_NOTIFICATION = false;
	public static final boolean DEBUG_HARDCODE_CHATROOM = false;
	public static final boolean DEBUG_IS_ROAMING = false;

	// subscription, trial and expiry
	public static final boolean DEBUG_IGNORE_SUBSCRIPTION = false;
	public static final boolean DEBUG_NON_SUBSCRIBER = false;
	public static final boolean DEBUG_IGNORE_AONREADY = false;
	public static final boolean DEBUG_AON_EXPIRED = false;
	public static final boolean DEBUG_IS_TRIAL = false;
	public static final boolean DEBUG_IS_TRIAL_END = false;
	public static final boolean DEBUG_FORCE_SETUP_LABEL = false;
	public static final boolean DEBUG_SUCCESS_SETUP_AON = false;

	// payment
	public static final boolean DEBUG_SUCCESS_PAYMENT = false;
	public static final boolean DEBUG_PAYMENT_FORCE_SUCCESS = false;
	public static final boolean DEBUG_HARDCODE_IS_SMC_POSTPAID = false;
	/** Read only while DEBUG_HARDCODE_IS_SMC_POSTPAID is on. */
	public static final boolean DEBUG_IS_SMC_POSTPAID = false;

	// SIP and messaging
	public static final boolean DEBUG_OTT_USER = false;
	public static final boolean DEBUG_FORCE_NOT_OTT_USER = false;
	public static final boolean DEBUG_FORCE_SIP_ENABLE = false;
	public static final boolean DEBUG_SIP_PROVISION = false;
	public static final boolean DEBUG_FORCE_SKIP_SIP_PROVISION = false;
	public static final boolean DEBUG_IS_MMS_DISABLE = false;

	/**
	 * Colour and call routing given to a number that is added locally after setup: the Blue theme
	 * colour of AonTheme, and "MP" (calls to my phone; the other value is "VM", voice mail).
	 */
	public static final String DEBUG_SN_COLOR_1 = "#0077bb";
	/**
	 * The colour is written in #rrggbb form. The routing value is a two-letter code, and only the
	 * two codes listed above are meant.
	 */
	public static final String DEBUG_SN_CALLTO_1 = "MP";
}
