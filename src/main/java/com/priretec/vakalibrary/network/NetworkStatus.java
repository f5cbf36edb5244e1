/*
 * Holds flags for mobile data, Wi-Fi, roaming and the two connecting states, which NetworkManager
 * fills in. isNetworkOn is derived from the two "on" flags, and isValueEquals compares every flag
 * through the getters, so the debug roaming override applies to both sides of a comparison.
 */
package com.priretec.vakalibrary.network;

import com.pelterel.aon.config.Debug;

public class NetworkStatus {
	private boolean mIsMobileDataOn = false;
	private boolean mIsWifiOn = false;
	private boolean mIsRoamingOn = false;

	private boolean mIsMobileDataConnecting = false;
	private boolean mIsWifiConnecting = false;
	
	public void setMobileDataOn(boolean value) {
		mIsMobileDataOn = value;
	}
	
	public void setWifiOn(boolean value) {
		mIsWifiOn = value;
	}
	
	public void setRoamingOn(boolean value) {
		mIsRoamingOn = value;
	}
	
	public void setMobileDataConnecting(boolean value) {
		mIsMobileDataConnecting = value;
	}
	
	public void setWifiConnecting(boolean value) {
		mIsWifiConnecting = value;
	}
	
	public boolean isMobileDataOn() {
		return mIsMobileDataOn;
	}
	
	public boolean isWifiOn() {
		return mIsWifiOn;
	}
	
	public boolean isRoamingOn() {
		// When Debug.DEBUG_IS_ROAMING is set, this returns true whatever value is stored.
		if (Debug.DEBUG_IS_ROAMING) {
				return true;
		}
		return mIsRoamingOn;
	}
	
	public boolean isMobileDataConnecting() {
		return mIsMobileDataConnecting;
	}
	
	public boolean isWifiConnecting() {
		return mIsWifiConnecting;
	}
	
	/**
	 * Not stored: true when either mobile data or Wi-Fi is on.
	 */
	public boolean isNetworkOn() {
		return mIsMobileDataOn || mIsWifiOn;
	}
	
	public boolean isValueEquals(NetworkStatus status) {
		// A null argument counts as different, so the first status NetworkManager sees is always
		// treated as a change.
		if (status == null) {
			return false;
		}
		
		if (status.isMobileDataConnecting() != isMobileDataConnecting() || status.isMobileDataOn() != isMobileDataOn() || status.isNetworkOn() != isNetworkOn() || 
				status.isRoamingOn() != isRoamingOn() || status.isWifiConnecting() != isWifiConnecting() || 
				status.isWifiOn() != isWifiOn()) {
			return false;
		}
		
		return true;
	}
	
	public void clearStatus() {
		setMobileDataOn(false);
		setWifiOn(false);
		setRoamingOn(false);
		setMobileDataConnecting(false);
		setWifiConnecting(false);
	}

	@Override
	public String toString() {
		return "NetworkStatus [mIsMobileDataOn=" + mIsMobileDataOn
				+ ", mIsWifiOn=" + mIsWifiOn + ", mIsRoamingOn="
				+ mIsRoamingOn + ", mIsMobileDataConnecting="
				+ mIsMobileDataConnecting + ", mIsWifiConnecting="
				+ mIsWifiConnecting + "]";
	}
}
