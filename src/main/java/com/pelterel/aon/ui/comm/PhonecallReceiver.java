package com.pelterel.aon.ui.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.priretec.vakalibrary.LogManager;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {

	//The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	private static Date callStartTime;
	private static boolean isIncoming;
	private static String savedNumber;


	@Override
	public void onReceive(Context context, Intent intent) {

		LogManager.i("PhonecallReceiver", "onReceive getAction:" + intent.getAction());
		//The outgoing call broadcast only carries the dialed number, so just remember it
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// Kept for the OFFHOOK that follows, which has no number of its own.
			savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
		}
		else{

			//We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
			String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
			// Only carried on ringing broadcasts; it is null for other states.
			String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// An unknown state string leaves 0, which equals CALL_STATE_IDLE.
			int state = 0;
			if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
				state = TelephonyManager.CALL_STATE_IDLE;
			}
			else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				state = TelephonyManager.CALL_STATE_OFFHOOK;
			}
			else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
				state = TelephonyManager.CALL_STATE_RINGING;
			}


			onCallStateChanged(context, state, number);
		}


	}



	//Derived classes should override these to respond to specific events of interest
	protected void onIncomingCallStarted(Context ctx, String number, Date start){}
	protected void onOutgoingCallStarted(Context ctx, String number, Date start){}
	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){}
	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){}
	protected void onMissedCall(Context ctx, String number, Date start){}

	//Deals with actual events
	public void onCallStateChanged(Context context, int state, String number) {
		// lastState starts as IDLE, so an IDLE broadcast before any call is ignored.
		if(lastState == state){
			//No change, debounce extras
			return;
		}
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				isIncoming = true;
				// For incoming calls the start is the ring time. The later OFFHOOK does not reset
				// it, so the call duration includes ringing.
				callStartTime = new Date();
				savedNumber = number;
				onIncomingCallStarted(context, number, callStartTime);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				//Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
				if(lastState != TelephonyManager.CALL_STATE_RINGING){
					isIncoming = false;
					callStartTime = new Date();
					onOutgoingCallStarted(context, savedNumber, callStartTime);
				}

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				//Went to idle-  this is the end of a call.  What type depends on previous state(s)
				if(lastState == TelephonyManager.CALL_STATE_RINGING){
					//Ring but no pickup-  a miss
					onMissedCall(context, savedNumber, callStartTime);
				}
				else if(isIncoming){
					// Only reached for RINGING to OFFHOOK to IDLE, which is an answered incoming
					// call.
					onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
				}
				else{
					onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
				}
				break;
		}
		lastState = state;
	}



}
