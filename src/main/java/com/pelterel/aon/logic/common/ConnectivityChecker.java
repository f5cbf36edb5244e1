/*
 * Reports SIM readiness from the telephony SIM state plus the IMSI, and network status through a
 * NetworkManager that is created on first use and then reused.
 */
package com.pelterel.aon.logic.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.priretec.vakalibrary.CommonUtil;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

public class ConnectivityChecker {
	
	protected NetworkManager mNetworkManager = null;
	
	public ConnectivityChecker(){}

	public boolean isSimReady(Context context) {
		boolean isReady = false;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int nSimState = tm.getSimState();
		String imsi = CommonUtil.getIMSI(context);
		
		
		// A missing or empty IMSI means not ready, whatever the SIM state.
		if(imsi==null || imsi.length()==0){
			return false;
		}else
		{
			// A present SIM counts as ready even when locked or in the unknown state; only ABSENT
			// and states not listed here give false.
			if(nSimState == TelephonyManager.SIM_STATE_UNKNOWN)
			{
				isReady = true;
			}else if(nSimState == TelephonyManager.SIM_STATE_ABSENT) {
				isReady = false;
			}else if(nSimState == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
				isReady = true;
	        } else if(nSimState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
	        	isReady = true;
	        } else if(nSimState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
	        	isReady = true;
	        } else if(nSimState == TelephonyManager.SIM_STATE_READY) {      
	          isReady = true;
	        } else {
	        	isReady = false;
	        }
		}
		
		
		
		return isReady;
	}

	public NetworkStatus getNetworkStatus(Context context) {
		// The first caller's context builds the manager, and later contexts are ignored.
		if(this.mNetworkManager == null){
			this.mNetworkManager = new NetworkManager(context);
		}
		
		NetworkStatus status = this.mNetworkManager.getStatusNow();
		
		return status;
	}
}
