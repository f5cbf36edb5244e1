/*
 * Reports the device's network state as a NetworkStatus and tells registered listeners when that
 * state changes. getStatusNow queries ConnectivityManager, through the active network on API 23
 * and later or per network type on older versions, and asks TelephonyManager for roaming. A
 * connectivity broadcast receiver is registered when a listener is added and unregistered once the
 * list becomes empty. Each broadcast compares a fresh status with the last one stored.
 */
package com.priretec.vakalibrary.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class NetworkManager {
	
	private final static String sLogMethodName = "NetworkManager";
	private Context mContext = null;
	private boolean mIsReceiverOn = false;
	private ArrayList<NetworkStatusChangeListener> mListenerList = null;
	
	/**
	 * Last status seen by the receiver; null until the first broadcast, so that first broadcast
	 * always counts as a change.
	 */
	private NetworkStatus mStatus = null;
	
	public NetworkManager(Context context) {
		mContext = context;
	}
	
	public NetworkStatus getStatusNow() {
		return getStatusNow(mContext);
	}
	
	// handles : Mobile data on/off, Wifi on/off, Roaming on / off 
	private static NetworkStatus getStatusNow(Context context) {
		NetworkStatus status = new NetworkStatus();

		ConnectivityManager connectionManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				LogManager.d(sLogMethodName, "check for api >= 23");

				// On this path only the Wi-Fi and mobile flags are set; the two connecting flags
				// stay false.
				Network network  = connectionManager.getActiveNetwork();  // Since Api 23
				NetworkCapabilities networkCapabilities = connectionManager.getNetworkCapabilities(network);

				status.setWifiOn(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
				// The flag takes the INTERNET capability of the active network, so it also reads
				// true when that network is Wi-Fi.
				status.setMobileDataOn(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));



			} else {
				LogManager.d(sLogMethodName, "check for api < 23");

				NetworkInfo mobNet = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNet = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (wifiNet != null) {
					status.setWifiOn(wifiNet.isConnected());
					// True only while the network is still connecting, for example during
					// association before it is fully connected.
					boolean newTurnOnNoti = wifiNet.isConnectedOrConnecting() && !wifiNet.isConnected();
					status.setWifiConnecting(newTurnOnNoti);
				}
				if (mobNet != null) {
					status.setMobileDataOn(mobNet.isConnected());
					boolean newTurnOnNoti = mobNet.isConnectedOrConnecting() && !mobNet.isConnected();
					status.setMobileDataConnecting(newTurnOnNoti);
				}
			}

			// Needs TelephonyManager; if it is unavailable, the resulting exception is swallowed
			// by the catch below.
			status.setRoamingOn(((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.isNetworkRoaming());
		} catch (Exception ex) {
			// ignore
		}
		
		return status;
	}

	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.v(sLogMethodName, "CONNECTIVITY_ACTION received");
			
			// Locks on the receiver object itself, so onReceive calls on this receiver run one at
			// a time.
			synchronized (this) {
				NetworkStatus statusNew = getStatusNow();
				if (!statusNew.isValueEquals(mStatus)) {
					// Listeners are told only when no network is connecting, so intermediate
					// transitions are not reported.
					boolean isNewTurnOnWifi = !statusNew.isMobileDataConnecting() && !statusNew.isWifiConnecting();
					
				    if (isNewTurnOnWifi) {
						LogManager.v(sLogMethodName, String.format("CONNECTIVITY changed. M[%b, %b], N[%b], R[%b], W[%b, %b]", statusNew.isMobileDataConnecting(), statusNew.isMobileDataOn(), statusNew.isNetworkOn(), statusNew.isRoamingOn(), statusNew.isWifiConnecting(), statusNew.isWifiOn()));
						
				    	if (mListenerList != null) {
				    		for (NetworkStatusChangeListener listener : mListenerList) {
								listener.onNetworkStatusChanged(statusNew);
						    }
				    	}
				    }
				}
				
				// The stored status is updated even when listeners were not notified, so the next
				// broadcast compares against it.
				mStatus = statusNew;
			}
		}
	};
	
	private void turnOnNetworkReceiver() {
		if (mIsReceiverOn) {
			return;
		}
		
		// Registration uses the context given to the constructor, and unregistration must use the
		// same one.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiver, intentFilter);
		mIsReceiverOn = true;
	}

	private void turnOffNetworkReceiver() {
		if (!mIsReceiverOn) {
			return;
		}
		
		mContext.unregisterReceiver(mReceiver);
		mIsReceiverOn = false;
	}
	
	public void addNetworkStatusChangeListener(NetworkStatusChangeListener listener) {
		if (listener == null) {
			return;
		}
		
		if (mListenerList == null) {
			mListenerList = new ArrayList<NetworkStatusChangeListener>();
		}
		// The same listener can be added twice, and it is then notified twice.
		mListenerList.add(listener);
		turnOnNetworkReceiver();
	}
	
	public void removeNetworkStatusChangeListener(NetworkStatusChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (mListenerList == null) {
			return;
		}
		// Removes one occurrence; the receiver is unregistered only when no listeners remain.
		mListenerList.remove(listener);
		if (mListenerList.isEmpty()) {
			turnOffNetworkReceiver();
		}
	}
}
