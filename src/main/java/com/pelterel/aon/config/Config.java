/*
 * Fixed app settings: the vibration timings for notifications, and the environment and callback
 * addresses handed to the payment SDK.
 */
package com.pelterel.aon.config;

import com.alipay.sdk.app.EnvUtils;

/**
 * App settings: the notification vibration and the mPay payment settings.
 */
public class Config {

	/** Off/on durations in milliseconds, starting with a wait. */
	public static final long[] VIBRATE_PATTERN = {0, 300, 200, 300};

	/** The payment SDK's test environment: no live payment is made. */
	public static final EnvUtils.EnvEnum MPAY_ENVIRONMENT = EnvUtils.EnvEnum.SANDBOX;
	/**
	 * Unlike the AonApi URLs, these two are constants and do not follow the server base set at run
	 * time.
	 */
	public static final String MPAY_NOTIFIY_URL = "YOUR_MPAY_NOTIFY_URL";
	public static final String MPAY_RETURN_URL = "YOUR_MPAY_RETURN_URL";
}
