/*
 * Represents one row of the call log list: a CallLogItem that is displayed, and a group of further
 * CallLogItem entries kept behind it. The constructor and setters store the given references as
 * they are, so null or shared lists pass straight through.
 */
package com.pelterel.aon.ui.recents;

import java.util.ArrayList;

public class CallLogListItem {

    private CallLogItem mDisplayCallLog; 
    private ArrayList<CallLogItem> mHiddenCallLogGroup;
    
    public CallLogListItem(CallLogItem mDisplayCallLog,
	    ArrayList<CallLogItem> mHiddenCallLogGroup) {
	super();
	this.mDisplayCallLog = mDisplayCallLog;
	this.mHiddenCallLogGroup = mHiddenCallLogGroup;
    }

    public CallLogItem getDisplayCallLog() {
        return mDisplayCallLog;
    }

    public void setDisplayCallLog(CallLogItem mDisplayCallLog) {
        this.mDisplayCallLog = mDisplayCallLog;
    }

    public ArrayList<CallLogItem> getHiddenCallLogGroup() {
        return mHiddenCallLogGroup;
    }

    public void setHiddenCallLogGroup(ArrayList<CallLogItem> mHiddenCallLogGroup) {
        this.mHiddenCallLogGroup = mHiddenCallLogGroup;
    }

}
