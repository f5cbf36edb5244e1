/*
 * A plain holder for one profile row. The constructor takes the values known at sign-up. The
 * setters add or replace the push token, IMSI, ECR number and token, either after the row is read
 * or before it is written back. UserProfileHandler passes it to and from the profile table.
 */
package com.pelterel.aon.logic.common;

/**
 * The signed-up user of this device: one row of the UserProfile table (_id, primaryMsisdn,
 * deviceId, smcToken, pushToken, IMSI, ecrNum).
 */
public class UserProfile {

	/**
	 * The value is 0 until the row is stored. updateUserProfile finds the row by this id.
	 */
	private int mId = 0;
	private String mPrimaryMsisdn = null;
	private String mDeviceId = null;
	private String mSmcToken = null;
	private String mPushToken = null;
	private String mIMSI = null;
	private String mEcrNum = null;

	/**
	 * The id is the row's _id, 0 for a profile not stored yet. Push token, IMSI and ECR number
	 * are set afterwards.
	 */
	public UserProfile(int id, String primaryMsisdn, String deviceId, String smcToken) {
		mId = id;
		mPrimaryMsisdn = primaryMsisdn;
		mDeviceId = deviceId;
		mSmcToken = smcToken;
	}

	public int getId() {
		return mId;
	}

	public String getPrimaryMsisdn() {
		return mPrimaryMsisdn;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getSmcToken() {
		return mSmcToken;
	}

	public void setSmcToken(String smcToken) {
		mSmcToken = smcToken;
	}

	public String getPushToken() {
		return mPushToken;
	}

	public void setPushToken(String pushToken) {
		mPushToken = pushToken;
	}

	public String getIMSI() {
		return mIMSI;
	}

	public void setIMSI(String imsi) {
		mIMSI = imsi;
	}

	public String getEcrNum() {
		return mEcrNum;
	}

	public void setEcrNum(String ecrNum) {
		mEcrNum = ecrNum;
	}
}
