/*
 * A value holder for one call on the recents list, filled once through the long constructor; after
 * that only date and isSameDirection can change. The empty constructor leaves strings null,
 * numbers 0 and logId -1.
 */
package com.pelterel.aon.ui.recents;

/**
 * One call of the call log, from the device log or the SIP log.
 */
public class CallLogItem {
	private String name = null;
	private String firstName = null;
	private String lastName = null;
	private String number = null;
	private int type = 0;
	private long date = 0;
	private int duration = 0;
	private String numberType = null;
	private String contactId = null;
	/**
	 * Also -1 in the empty constructor, matching the value for an item with no log row.
	 */
	private long logId = -1;
	private boolean isNew = false;
	/**
	 * Starts false and is changed only by setIsSameDirection; neither constructor sets it.
	 */
	private boolean isSameDirection = false;

	public CallLogItem() {
	}

	/**
	 * type is a CallLog.Calls type (incoming, outgoing, missed); numberType is the PhoneType id as
	 * a string; logId is the row id in its log, -1 when it has none.
	 */
	public CallLogItem(String name, String firstName, String lastName, String number, int type, long date,
			int duration, String numberType, String contactId, long logId, boolean isNew) {
		this.name = name;
		this.firstName = firstName;
		this.lastName = lastName;
		this.number = number;
		this.type = type;
		this.date = date;
		this.duration = duration;
		this.numberType = numberType;
		this.contactId = contactId;
		this.logId = logId;
		this.isNew = isNew;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Lets the date be replaced after construction while the other call fields stay fixed.
	 */
	public void setDate(long date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public String getNumberType() {
		return numberType;
	}

	public String getContactId() {
		return contactId;
	}

	public long getLogId() {
		return logId;
	}

	/**
	 * Whether the calls grouped under this one on the list all went the same way.
	 */
	public boolean getIsSameDirection() {
		return isSameDirection;
	}

	public void setIsSameDirection(boolean isSameDirection) {
		this.isSameDirection = isSameDirection;
	}
}
