/*
 * Holds one secondary number tied to a primary MSISDN, with its label, color, call settings,
 * expiry, status and deletion flag. Setting the MSISDN also derives a fixed-line flag. The color
 * maps to an AonTheme, and the expiry time drives a 30-day grace check. The FIELD_ constants are
 * plain int ids; SecondaryNumberHandler passes one of them as a sort field.
 */
package com.pelterel.aon.logic.common;

import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;

import org.joda.time.DateTime;

public class SecondaryNumber {
	
	public static final int FIELD_ID = 1;
	public static final int FIELD_PREFIX = 2;
	public static final int FIELD_MSISDN = 3;
	public static final int FIELD_PRIMARY_MSISDN = 4;
	public static final int FIELD_LABEL = 5;
	public static final int FIELD_COLOR = 6;
	public static final int FIELD_INCOMING_CALLS_TO = 7;
	public static final int FIELD_SHOW_CALL_ID = 8;
	public static final int FIELD_EXPIRY_TIME = 9;
	public static final int FIELD_IS_NEW = 10;
	public static final int FIELD_STATUS = 11;
	public static final int FIELD_AON_ID = 12;
	public static final int FIELD_NEXT_BILL_DATE = 13;
	public static final int FIELD_IS_ABLE_TO_DELETE = 14;
	public static final int FIELD_PLAN = 15;
	
	private int mId = 0;
	private String mPrefix = null;
	private String mMsisdn = null;
	private String mPrimaryMsisdn = null;
	private String mLabel = null;
	private String mColor = null;
	private String mIncomingCallsTo = null;
	private boolean mIsShowCallId = false;
	/**
	 * Milliseconds since the epoch, as read by the Joda DateTime constructor in
	 * isExpireGracePeriod; zero until set.
	 */
	private long mExpiryTime = 0;
	private boolean mIsNew = true;
	private Status mStatus = null;
	private String mAonId = null;
	private String mNextBillDate = null;
	/**
	 * Derived only in setMsisdn, never set directly.
	 */
	private boolean mIsFixLine = false;
	private String mPlan = null;
	
	private boolean mAbleToDelete = true;
	
	/**
	 * The ids are not contiguous, so persist getId() rather than ordinal().
	 */
	public enum Status {
		Active(0)
		,Suspend(1)
		,Expired(2)
		,Pending(3)
		,Others(4)
		,Deprovisioned(5)
		,EcNumber(8)
		;
		
		int mId = 0;
		Status(int id) { mId = id; }
		public int getId() { return mId; }
	}
	
	/**
	 * Only id, prefix and primary MSISDN are set here; the other strings stay null until their
	 * setters run, and getTheme and toString need color and status set first.
	 */
	public SecondaryNumber(int id, String prefix, String primaryMsisdn) {
		setId(id);
		setPrefix(prefix);
		setPrimaryMsisdn(primaryMsisdn);
	}
	
	public void setId(int id) { mId = id; }
	
	public void setPrefix(String prefix) { mPrefix = prefix; }
	
	protected void setPrimaryMsisdn(String primaryMsisdn) { mPrimaryMsisdn = primaryMsisdn; }
	
	public void setNextBillDate(String nextBillDate) { mNextBillDate = nextBillDate; }
	
	public String getNextBillDate() { return mNextBillDate; }
	
	public int getId() { return mId; }
	
	/**
	 * EcNumber entries report an empty prefix whatever prefix is stored.
	 */
	public String getPrefix() { 
		if (isEcNumber()) {
			return "";
		}
		return mPrefix; 
	}
	
	public String getMsisdn() { return mMsisdn; }
	
	public void setMsisdn(String msisdn) { 
		// The raw value is stored, and only the flag test uses the remove852 result. A result
		// starting with "3", "58" or "2" sets the flag, so "21234567" gives true and "91234567"
		// gives false.
		mMsisdn = msisdn;
		msisdn = PhoneNumUtil.remove852(msisdn);
		if (msisdn.startsWith("3") || msisdn.startsWith("58") || msisdn.startsWith("2")) {
			mIsFixLine = true;
		} else {
			mIsFixLine = false;
		}
	}
	
	public String getPrimaryMsisdn() { return mPrimaryMsisdn; }
	
	public String getLabel() { return mLabel; }
	
	/**
	 * The label is trimmed, so it must not be null.
	 */
	public void setLabel(String label) { mLabel = label.trim(); }
	
	public String getColor() { return mColor; }
	
	public void setColor(String color) { mColor = color; }
	
	public String getIncomingCallsTo() { return mIncomingCallsTo; }
	
	public void setIncomingCallsTo(String number) { mIncomingCallsTo = number; }
	
	public boolean isShowCallId() { return mIsShowCallId; }
	
	public void setIsShowCallId(boolean isShowCallId) { mIsShowCallId = isShowCallId; }
	
	public long getExpiryTime() { return mExpiryTime; }
	
	public void setExpiryTime(long expiryTime) { mExpiryTime = expiryTime; }
	
	public boolean isNew() { return mIsNew; }
	
	public void setIsNew(boolean isNew) { mIsNew = isNew; }
	
	public boolean isEcNumber() { return mStatus == Status.EcNumber; }
	
	public AonTheme getTheme()
	{
		AonTheme theme = AonTheme.Blue;
		String color = getColor();
		// getColor must be non-null here; a code that matches no theme falls back to Blue.
		if(color.equals(AonTheme.Blue.getColorCode()))
		{
			theme = AonTheme.Blue;
		}else if(color.equals(AonTheme.Purple.getColorCode()))
		{
			theme = AonTheme.Purple;
		}else if(color.equals(AonTheme.Orange.getColorCode()))
		{
			theme = AonTheme.Orange;
		}else if(color.equals(AonTheme.Green.getColorCode()))
		{
			theme = AonTheme.Green;
		}else if(color.equals(AonTheme.Red.getColorCode()))
		{
			theme = AonTheme.Red;
		}else
		{
			theme = AonTheme.Blue;
		}
		return theme;		
	}
	
	public boolean isExpireGracePeriod()
	{
		// Returns true only once the current time is strictly past the expiry time plus 30 days;
		// with the default expiry of zero it returns true.
		DateTime calendar = new DateTime(mExpiryTime);		
		DateTime today = new DateTime();
		
		
		if(today.isAfter(calendar.plusDays(30)))
		{
			return true;
		}else
		{
			return false;
		}		
	}
	
	@Override
	public String toString() {
		// Calls mStatus.name(), so a status must be set before this runs.
		return "SecondaryNumber [mId=" + mId + ", mPrefix=" + mPrefix + ", mMsisdn=" + mMsisdn + 
				", mPrimaryMsisdn=" + mPrimaryMsisdn + ", mLabel=" + mLabel + ", mColor=" + mColor + 
				", mIncomingCallsTo=" + mIncomingCallsTo + ", mIsShowCallId=" + mIsShowCallId + 
				", mExpiryTime=" + mExpiryTime + ", mIsNew=" + mIsNew + ", mStatus=" + mStatus.name() + ", mAonId=" + mAonId
				+ "]";
	}

	public Status getStatus() {
		return mStatus;
	}

	public void setStatus(Status mStatus) {
		this.mStatus = mStatus;
	}

	public String getAonId() {
		return mAonId;
	}

	public void setAonId(String mAonId) {
		this.mAonId = mAonId;
	}
	
	public boolean isAbleToDelete() {
		return mAbleToDelete;
	}

	public void setAbleToDelete(boolean mAbleToDelete) {
		this.mAbleToDelete = mAbleToDelete;
	}
	
	public String getPlan() {
		return mPlan;
	}

	public void setPlan(String plan) {
		this.mPlan = plan;
	}
	
	public boolean isFixLineNumber(){
		return mIsFixLine;
	}

}
