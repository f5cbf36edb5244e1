/*
 * Overrides PhonecallReceiver's call-event hooks: call starts do nothing, while ended incoming and
 * outgoing calls and missed calls only write a debug log line; the number and times are not used.
 */
package com.pelterel.aon.ui.comm;

import android.content.Context;

import com.priretec.vakalibrary.LogManager;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

	@Override
	protected void onIncomingCallStarted(Context ctx, String number, Date start) {

	}

	@Override
	protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

	}

	@Override
	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
		LogManager.d("CallReceiver", "onIncomingCallEnded");
	}

	@Override
	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
		LogManager.d("CallReceiver", "onOutgoingCallEnded");
	}

	@Override
	protected void onMissedCall(Context ctx, String number, Date start) {
		LogManager.d("CallReceiver", "onMissedCall");
	}

}
