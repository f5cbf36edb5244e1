/*
 * Reacts to system broadcasts by deciding whether the app's SIP handler should be registered. If
 * the locale changes while the app's activities are in the background, it only saves a restart
 * flag and returns. Otherwise it reads the stored number type and fixline flags. It registers the
 * SIP handler for OTT numbers, or for fixline numbers with SIP enabled, whatever the action.
 */
package com.pelterel.aon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.priretec.vakalibrary.LogManager;

public class BootSipReceiver extends BroadcastReceiver {

	private static final String TAG = "AON BootReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		LogManager.i(TAG, "1.1.5, onReceive");
		String action = intent.getAction();

		LogManager.i(TAG, "1.1.5, onReceive action:"+action);
		AonApplication application = ((AonApplication)context.getApplicationContext());

		LogManager.i(TAG, "1.1.5, >>>> "+(action.equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED))+", "+(CommonActivity.sActivityStatus == CommonActivity.ActivityStatus.Background));
		LogManager.i(TAG, "1.1.5, onReceive action:"+action);
		// This path sets PREF_RESTART_AON to "Y" and skips all SIP handling.
		if (action.equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED) && CommonActivity.sActivityStatus == CommonActivity.ActivityStatus.Background) {
			application.storeDataToDevice("PREF_RESTART_AON", "Y");
			LogManager.i(TAG, "PREF_RESTART_AON"+" stored as "+application.getDataFromDevice("PREF_RESTART_AON"));
			return;
		}

		// check callable number is fixline or mobile number
		String type = application.getDataFromDevice("PN_TYPE_PREF_KEY");
		// A missing type becomes empty, which never equals "OTT" and cannot throw in the
		// comparison below.
		if (type == null) {
			type = "";
		}
		String isFixLineAON = application.getDataFromDevice("PN_IS_FIXLINE_PREF_KEY");
		boolean hasFixLineAon = false;
		if (isFixLineAON != null) {
			hasFixLineAon = (isFixLineAON.equalsIgnoreCase("Y"));
		}
		String fixLineEnableSip = application.getDataFromDevice("PN_IS_FIXLINE_ENABLE_SIP_KEY");
		// SIP on fixline defaults to enabled when its key is absent, while the fixline flag
		// defaults to false; both accept "Y" in any case.
		boolean isFixLineEnableSIP = true;
		if (fixLineEnableSip != null) {
			isFixLineEnableSIP = (fixLineEnableSip.equalsIgnoreCase("Y"));
		}

		LogManager.d(TAG, "1.1.5, hasFixLineAon: "+hasFixLineAon+", type: "+type);
		// start only picks which message is logged below; registerSipHandler runs whenever the
		// type check passes.
		boolean start = false;
		if (intent != null) {
			// Start actions are boot, this app's own replacement, and a package replacement whose
			// data contains "com.pelterel.aon".
			if ((action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED) && intent.getDataString() != null && intent.getDataString().contains("com.pelterel.aon")) ||
					action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ||
					action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
				start = true;
			}
		}

		// SIP is only used for OTT numbers or fixline numbers with SIP enabled
		if (type.equalsIgnoreCase("OTT") || (hasFixLineAon && isFixLineEnableSIP)) {
			application.registerSipHandler();
			if (start) {
				LogManager.d(TAG, "start SIP.");
			}else {
				if (action != null && action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					LogManager.d(TAG, "start SIP's Connectivity manager.");
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					Boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
				}
			}
		}else {
			LogManager.d(TAG, "Not start SIP.");
		}
	}
}
