/*
 * Groups the linphone call-log entries for one SIP address with a display name, a phone-type code
 * and a missed-call flag, so one history row can show them. The date, outgoing check and timestamp
 * all read entry 0 of the list. That entry stands for the whole group, so the list must hold at
 * least one entry before those methods are called.
 */
package com.pelterel.domain;

import android.content.Context;
import android.provider.ContactsContract;

import com.pelterel.common.Common;
import com.pelterel.sipsdk.R;

import java.util.Calendar;
import java.util.List;

import org.linphone.core.CallLog;

public class HistoryLogGroup {
	private String sipUri;
	private String displayname;
	private int size;
	/**
	 * -1 means no phone type is known, and getPhoneType then returns the unknown label instead of
	 * looking up a type label.
	 */
	private int phonetype=-1;
	private List<CallLog> logs;
	private boolean isMissCall;
	public HistoryLogGroup(String sipUri,String displayname,int phonetype,boolean isMissCall,List<CallLog> logs) {
		this.sipUri = sipUri;
		this.displayname = displayname;
		this.phonetype=phonetype;
		// size is counted once here, and setLogs does not recount it, so replace the list and the
		// size together.
		this.size = logs==null?0:logs.size();
		this.isMissCall=isMissCall;
		this.logs=logs;
	}
	
	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getSipUri() {
		return sipUri;
	}
	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public boolean isMissCall() {
		return isMissCall;
	}

	public void setMissCall(boolean isMissCall) {
		this.isMissCall = isMissCall;
	}

	public String getDatetime(Context context){
		// The first log's start time in milliseconds is put into a Calendar, and Common turns that
		// into the text shown for the given context.
		long t=this.logs.get(0).getStartDate();

		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(t);
		
		return Common.timestampToLogDate(context,c);
	}

	// status 3 marks an outgoing call
	public boolean isOutgoingCall(){
		if(Common.getCallStatus(this.logs.get(0))==3){
		return true;
		}else{
			return false;
		}
	}
	
	public String getPhoneType(Context context){
		if(this.phonetype!=-1){
	  String type=ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), this.phonetype,context.getString(R.string.unknown)).toString();
	
	  return type;
		}else{
			return context.getString(R.string.unknown);
		}
	}
	
	public List<CallLog> getLogs() {
		return logs;
	}

	public void setLogs(List<CallLog> logs) {
		this.logs = logs;
	}
	
	  public long getTimestamp(){
	   	return this.logs.get(0).getStartDate();
	   }
}
