/*
 * Builds call history lists for one secondary-number prefix from two sources: the Android system
 * call log, read and changed through the ContentResolver, and SIP call logs held by
 * SipServiceManager. Each read path turns raw rows into CallLogItem objects and looks up the first
 * matching contact's names and id for each number. The result is then either grouped into display
 * rows (arrangeCallLogListForDisplay with isSameRow) or mixed with day-header Long values
 * (getCallDetailsForSingleRow, insertDateTimeInList). Other methods clear the "new" or read flags
 * and delete entries. The isTrial flag changes which numbers match, for example whether "1906"
 * numbers count under prefix "1902".
 */
package com.pelterel.aon.ui.recents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.PhoneType;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.sipsdk.SipCallLogItem;
import com.pelterel.sipsdk.SipServiceManager;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Holds no cached call data between calls; each read method queries its source again, so results
 * reflect the current state of the system or SIP log.
 */
public class CallLogCoordinator {
	/**
	 * Replaced with a fresh ContactsCoordinator at the start of every SIP or system-log read
	 * method and used only for the rest of that call, so it is not shared across calls.
	 */
	private ContactsCoordinator mContactCoordinator;

	LogManager mLogManager = new LogManager();

	/**
	 * When true, "1906" numbers are not merged into the "1902" prefix in several queries, and
	 * outgoing SIP numbers have the "19076" dial-in prefix stripped.
	 */
	private boolean isTrial = false;
	/**
	 * Sets the log tag once, so every mLogManager message from this instance carries it.
	 */
	public CallLogCoordinator() {
		mLogManager.setLogTagType(LogManager.LogTagType.TEXT );
		mLogManager.setLogTag("AoN");
	}

	/**
	 * Chains to the no-argument constructor first so logging is configured before the trial flag
	 * is stored.
	 */
	public CallLogCoordinator(boolean isTrial) {
		this();
		this.isTrial = isTrial;
	}
	/**
	 * Used only in log messages; Joda's DateTime(long) interprets the epoch milliseconds in the
	 * default time zone before printing day/month/year hours:minutes.
	 */
	private String msToDateTimeString(long time) {
		DateTime dt = new DateTime(time);
		return DateTimeFormat.forPattern("dd/MM/yyyy HH:mm").print(dt);
	}
	
	/**
	 * Returns missed calls still flagged new for this secondary number. When SIP is enabled for
	 * it, the SIP log is used instead and the system log is not read at all. Items come back in
	 * the provider's default sort order and are not grouped.
	 */
	public ArrayList<CallLogItem> getMissedNewCallLog(AonApplication appContext, Context mContext, SecondaryNumber secondaryNumber) {
		if(appContext.isSIPEnabled(secondaryNumber)) {
			return getSIPMissedNewCallLog(appContext, mContext, secondaryNumber.getPrefix());
		}
		
		ArrayList<CallLogItem> list = new ArrayList<CallLogItem>();
		
		mContactCoordinator = new ContactsCoordinator(mContext, appContext);
		
		
		String select = "number like ?";
		// For a non-trial "1902" prefix the prefix filter is widened in parentheses so the AND
		// clauses that follow apply to both number patterns, e.g. "(number like ? or number like
		// '1906%') AND type = 3 AND new=1".
		if(!isTrial && secondaryNumber.getPrefix().equals("1902")) {
			select = "(" + select + " or number like '1906%')";
		}
		
		String SELECTION = select + " AND type = " + Calls.MISSED_TYPE + " AND new=1";
		
		// The single bound argument is the prefix plus "%", so "1902" matches any number beginning
		// with "1902".
		Cursor callLogs = mContext.getContentResolver().
				query(CallLog.Calls.CONTENT_URI, null, SELECTION, new String[] { secondaryNumber.getPrefix() + "%" }, CallLog.Calls.DEFAULT_SORT_ORDER);
		int number = callLogs.getColumnIndex(CallLog.Calls.NUMBER);    
		int ntype = callLogs.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
		int type = callLogs.getColumnIndex(CallLog.Calls.TYPE);
		int date = callLogs.getColumnIndex(CallLog.Calls.DATE);
		int duration = callLogs.getColumnIndex(CallLog.Calls.DURATION);		


		while ( callLogs.moveToNext()) {
			String phNumber = callLogs.getString(number);
			String firstName = null;
			String lastName = null;
			String cid = null;
			
			String callType = callLogs.getString(type);
			String callDate = callLogs.getString(date);
			String callDuration = callLogs.getString(duration);
			// The TYPE and DATE columns are read as strings and parsed, so a non-numeric value
			// would throw NumberFormatException.
			int numType = Integer.parseInt(callType);
			long callDateMs = Long.valueOf(callDate);
			String numberType = callLogs.getString(ntype);
			if(numberType==null){
				//Unknown type "-1"
				numberType = "-1";
			}
			// Uses the prefix-aware lookup; when several contacts match, only the first is used
			// for the name and id.
			ArrayList<Contact> contactDetails = mContactCoordinator.getContactDetailsByNumber(phNumber, secondaryNumber.getPrefix());
			Contact contact = null;
					
			if(contactDetails != null && contactDetails.size() != 0) {
				contact = contactDetails.get(0);
			}
				
			firstName = (contact==null) ? null : contact.getFirstName();
			lastName = (contact==null) ? null : contact.getLastName();
			cid = (contact==null) ? null : contact.getContact_id();

			// The call log id is passed as -1 because _ID is not read here, so these items cannot
			// be used with deleteCallLog(Context, long).
			CallLogItem calllog = new CallLogItem("", firstName, lastName, phNumber, numType, callDateMs, Integer.parseInt(callDuration), numberType, cid, -1l, true);
			list.add(calllog);
		}

		return list;
	}
	
	/**
	 * Scans every SIP log entry and keeps unread missed calls whose "to" or "from" starts with the
	 * prefix, with or without a leading "+".
	 */
	private ArrayList<CallLogItem> getSIPMissedNewCallLog(AonApplication appContext, Context mContext, String prefix) {
		ArrayList<CallLogItem> list = new ArrayList<CallLogItem>();
		
		SipServiceManager ssm = SipServiceManager.getInstance(mContext);
		
		mContactCoordinator = new ContactsCoordinator(mContext, appContext);
		
		SipCallLogItem[] items = ssm.getAllCallLogs();
		
		for (SipCallLogItem item : items) {
			// status 2: missed call
			if(item.status != 2 || item.read) {
				continue;
			}
			
			if(item.to.startsWith(prefix) || item.from.startsWith(prefix) || item.to.startsWith("+"+prefix) || item.from.startsWith("+"+prefix)) {
				list.add(convertToCallLogItem(mContactCoordinator, item, prefix, null));
			} else if(prefix.equals("1902") && !isTrial) { //Handle 1906 number in arrangement
				if(item.to.startsWith("1906") || item.from.startsWith("1906") || item.to.startsWith("+1906") || item.from.startsWith("+1906")) {
					list.add(convertToCallLogItem(mContactCoordinator, item, prefix, null));
				}
			}
		}
		
		return list;
	}

	
	/**
	 * Sets NEW to 0 on matching missed-call rows; the missed type and prefix pattern are bound as
	 * selection arguments in that order.
	 */
	public void updateMissedCallLogNotNew(Context mContext, String prefix) {

		ContentValues values = new ContentValues();
		values.put(Calls.NEW, 0);
		String select = "number like ? or number like '1906%'";
		String SELECTION = "new = 1 AND type = ? AND " + select;
		mContext.getContentResolver().update(Calls.CONTENT_URI, values, SELECTION, 
				new String[] { Integer.toString(Calls.MISSED_TYPE), prefix + "%" });
	}
	
	/**
	 * Marks every SIP log entry returned for the prefix as read, one call per entry; for "1902"
	 * the "1906" entries are marked as well.
	 */
	public void updateSIPMissedCallLogNotNew(Context mContext, String prefix) {
		SipServiceManager ssm = SipServiceManager.getInstance(mContext);
		SipCallLogItem[] items = ssm.getCallLogByAON(prefix);
		
		for (SipCallLogItem item : items) {
			ssm.markLogAsRead(item.id);
		}
		
		if(prefix.equals("1902")) {
			items = ssm.getCallLogByAON("1906");
			
			for (SipCallLogItem item : items) {
				ssm.markLogAsRead(item.id);
			}
		}
	}

	
	/**
	 * Builds the detail list for one number. It selects system-log rows whose number equals it
	 * exactly or with a "+" in front, converts each row, closes the cursor, and then interleaves
	 * day headers. fromTime and latestTime appear here only in the log message.
	 */
	public ArrayList<Object> getCallDetailsByNumber(AonApplication appContext, Context mContext, String number, long fromTime, long latestTime, Contact contact) {
		
		mLogManager.d("getCallDetailsByNumber", "number:" + number + ", fromTime:" + msToDateTimeString(fromTime) + ", latestTime:" + msToDateTimeString(latestTime));
		
		ArrayList<CallLogItem> list = new ArrayList<CallLogItem>();
		
		mContactCoordinator = new ContactsCoordinator(mContext, appContext);
		
		Cursor callLogs = mContext.getContentResolver().
				query(CallLog.Calls.CONTENT_URI, null, "number = ? or number = ?", new String[] { number, "+" + number }, CallLog.Calls.DEFAULT_SORT_ORDER);
		int numberIndex = callLogs.getColumnIndex(CallLog.Calls.NUMBER);    
		int nameIndex = callLogs.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int ntype = callLogs.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
		int typeIndex = callLogs.getColumnIndex(CallLog.Calls.TYPE);
		int dateIndex = callLogs.getColumnIndex(CallLog.Calls.DATE);
		int durationIndex = callLogs.getColumnIndex(CallLog.Calls.DURATION);
		int newIndex = callLogs.getColumnIndex(CallLog.Calls.NEW);
		
		
		while ( callLogs.moveToNext()) {
			String phNumber = callLogs.getString(numberIndex);
			String firstName = null;
			String lastName = null;
			String cid = null;
			
			String callType = callLogs.getString(typeIndex);
			String callDate = callLogs.getString(dateIndex);
			long callDateMs = Long.valueOf(callDate);
			String callDuration = callLogs.getString(durationIndex);
			String numberType = callLogs.getString(ntype);
			int numType = Integer.parseInt(callType);
			boolean isNew = false;
			
			int isNewInt = callLogs.getInt(newIndex);
			if(isNewInt == 0) {
				isNew = true;
			}
			
			// Uses the lookup without a prefix, unlike the missed-call path, so matching depends
			// only on the stored number.
			ArrayList<Contact> contactDetails = mContactCoordinator.getContactDetailsByNumber(phNumber);
			Contact contactMatch = null;
					
			if(contactDetails != null && contactDetails.size() != 0) {
				contactMatch = contactDetails.get(0);
			}
				
			firstName = (contactMatch==null) ? null : contactMatch.getFirstName();
			lastName = (contactMatch==null) ? null : contactMatch.getLastName();
			cid = (contactMatch==null) ? null : contactMatch.getContact_id();
			
			// The displayed number type comes from the contact coordinator's own phone type id
			// rather than the cached CACHED_NUMBER_TYPE value read just above.
			numberType = String.valueOf(mContactCoordinator.getContactAonPhoneType(contactMatch, phNumber, false).getId());
			if(numberType==null){
				//Unknown type "-1"
				numberType = "-1";
			}
			CallLogItem calllog = new CallLogItem("", firstName, lastName, phNumber, numType, callDateMs, Integer.parseInt(callDuration), numberType, cid, -1l, isNew);
			list.add(calllog);
			
		}
		
		callLogs.close();
		
		mLogManager.d("getCallDetailsByNumber", "list size:" + list.size());
		ArrayList<Object> listWithDateHeader = getCallDetailsForSingleRow(list, number, fromTime, latestTime, contact);

		return listWithDateHeader;
	}
	
	/**
	 * Produces a mixed list in which a Long holding a day's midnight milliseconds precedes the
	 * first call of that day, followed by the CallLogItem objects. The map keys each header's
	 * position in the output and is used only to check whether that day already has a header.
	 * Example: calls at 15:00 and 09:00 on day D and one on day D-1 give [D, call, call, D-1,
	 * call]. A day that appears again later in the input gets no second header, so the input
	 * should already be date ordered.
	 */
	private ArrayList<Object> getCallDetailsForSingleRow(ArrayList<CallLogItem> list, String number, long fromTime, long latestTime, Contact contact) {
		HashMap<Integer, Long> map = new HashMap<Integer, Long>();
		ArrayList<Object> listWithDateHeader  = new ArrayList<Object>();
		String numberTemp = number.startsWith("+") ? number.substring(1) : number;
		String filterPhone = PhoneNumUtil.remove001orPlus(PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(numberTemp)));
		
		mLogManager.d("callLogSingle", "list size: " + list.size());
		for(int i=0; i<list.size(); ++i) {
			
			CallLogItem clog = list.get(i);
			String tempPhone = PhoneNumUtil.remove001orPlus(PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(PhoneNumUtil.remove001orPlus(clog.getNumber()))));

			mLogManager.d("callLogSingle", "----- from vs to: " + tempPhone + ", " + filterPhone);

			if( listWithDateHeader.size() == 0 ) {
				// withMillisOfDay(0) moves the timestamp to midnight of its day in the default
				// zone, so calls on the same calendar day share one header value.
				DateTime dt = new DateTime(clog.getDate()).withMillisOfDay(0);
				if( !map.containsValue(dt.getMillis()) ) {
					listWithDateHeader.add(Long.valueOf(dt.getMillis()));
					map.put(listWithDateHeader.size()-1, dt.getMillis());
				}
				listWithDateHeader.add(clog);
			} else {
				DateTime dt = new DateTime(clog.getDate()).withMillisOfDay(0);
				if( !map.containsValue(dt.getMillis()) ) {
					listWithDateHeader.add(Long.valueOf(dt.getMillis()));
					map.put(listWithDateHeader.size()-1, dt.getMillis());
				}
				listWithDateHeader.add(clog);
			}
		}
		
		mLogManager.d("callLogSingle", "final list size:" + listWithDateHeader.size() + ", tostring:" + listWithDateHeader.toString());
		
		return listWithDateHeader;
	}

	/**
	 * Takes the SIP entries stored for the given msisdn and keeps those whose "from" or "to" ends
	 * with the number after removePrefix and remove852. Conversion uses the currently selected
	 * secondary number's prefix, not any argument.
	 */
	public ArrayList<Object> getSIPCallDetailsByNumber(Context mContext, AonApplication appContext, String number, String prefix_delete, long fromTime, long latestTime, Contact contact, String msisdn) {

		mLogManager.i("getSIPCallDetailsByNumber", "context == null?" + (mContext==null) + ", number:" + number);
		SipServiceManager ssm = SipServiceManager.getInstance(mContext);
		SipCallLogItem[] items = ssm.getCallLogByAON(msisdn);
		mContactCoordinator = new ContactsCoordinator(mContext, appContext);
		
		ArrayList<CallLogItem> list = new ArrayList<CallLogItem>();
		
		String prefix = appContext.getSelectedSecondaryNumber().getPrefix();
		
		for(int i=0; i<items.length; ++i) {
			SipCallLogItem item = items[i];
			mLogManager.i("getSIPCallDetailsByNumber", "item:" + item.toString());
			
			// Computed once per entry from the same input; endsWith lets a stored number carrying
			// extra leading digits, such as a prefix or "+", still match.
			String filterPhone = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(number));
			
			if(!item.from.endsWith(filterPhone) && !item.to.endsWith(filterPhone)) {
				continue;
			}

			list.add(convertToCallLogItem(mContactCoordinator, item, prefix, null));
		}

		ArrayList<Object> listWithDateHeader = getCallDetailsForSingleRow(list, number, fromTime, latestTime, contact);
		
		return listWithDateHeader;
	}
	
	
	/**
	 * Builds grouped rows for the system log. It matches numbers starting with the prefix or
	 * "+prefix", plus "1906" and "+1906" numbers for a non-trial "1902" prefix, and reads _ID so
	 * rows can later be deleted one by one. Every row is converted, with its contact lookup,
	 * before the onlyMissed filter drops non-missed calls. The result is then grouped by
	 * arrangeCallLogListForDisplay.
	 */
	public ArrayList<CallLogListItem> getCallDetailsByPrefix(AonApplication appContext, Context mContext, String prefix, CallLogAdapter mCallLogAdapter, boolean onlyMissed) {
		ArrayList<CallLogItem> listItem = new ArrayList<CallLogItem>();
		
		mContactCoordinator = new ContactsCoordinator(mContext, appContext);
		
		
		mLogManager.i("getCallDetailsByPrefix", "---------start");
		long now = System.currentTimeMillis();
		
		// Both bound arguments fill the two placeholders in order: prefix plus "%" and then "+"
		// plus prefix plus "%".
		String SELECTION = "number like ? or number like ?";
		if(!isTrial && prefix.equals("1902")) {
			SELECTION += " or ";
			SELECTION += "number like '1906%' or number like '+1906%'";
		}
		
		Cursor callLogs = mContext.getContentResolver().
				query(CallLog.Calls.CONTENT_URI, null, SELECTION, new String[] { prefix + "%", "+" + prefix + "%" }, CallLog.Calls.DEFAULT_SORT_ORDER);
		int numberIndex = callLogs.getColumnIndex(CallLog.Calls.NUMBER);    
		int ntype = callLogs.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
		int typeIndex= callLogs.getColumnIndex(CallLog.Calls.TYPE);
		int dateIndex = callLogs.getColumnIndex(CallLog.Calls.DATE);
		int durationIndex = callLogs.getColumnIndex(CallLog.Calls.DURATION);
		int newIndex =  callLogs.getColumnIndex(CallLog.Calls.NEW);
		int idIndex =  callLogs.getColumnIndex(CallLog.Calls._ID);

		while ( callLogs.moveToNext()) {
			String phNumber = callLogs.getString(numberIndex);
			String firstName = null;
			String lastName = null;
			String cid = null;
			
			String callType = callLogs.getString(typeIndex);
			String callDate = callLogs.getString(dateIndex);
			long callDateMs = Long.valueOf(callDate);
			String callDuration = callLogs.getString(durationIndex);
			String numberType = callLogs.getString(ntype);
			int numType = Integer.parseInt(callType);
			boolean isNew = false;
			int isNewInt = callLogs.getInt(newIndex);
			if(isNewInt == 0) {
				isNew = true;
			}
			long id = callLogs.getLong(idIndex);
			ArrayList<Contact> contactDetails = mContactCoordinator.getContactDetailsByNumber(phNumber);
			Contact contact = null;
					
			if(contactDetails != null && contactDetails.size() != 0) {
				contact = contactDetails.get(0);
			}
				
			firstName = (contact==null) ? null : contact.getFirstName();
			lastName = (contact==null) ? null : contact.getLastName();
			cid = (contact==null) ? null : contact.getContact_id();
			
			numberType = String.valueOf(mContactCoordinator.getContactAonPhoneType(contact, phNumber, false).getId());
			if(numberType==null){
				//Unknown type "-1"
				numberType = "-1";
			}
			// Unlike the missed-call path this passes the real provider _id, so
			// deleteCallLog(Context, long) can remove the row.
			CallLogItem calllog = new CallLogItem("", firstName, lastName, phNumber, numType, callDateMs, Integer.parseInt(callDuration), numberType, cid, id, isNew);
			mLogManager.d("getCallDetailsByPrefix", "calllog:      " + calllog);

			if(onlyMissed) {
				if(calllog.getType()==Calls.MISSED_TYPE)
					listItem.add(calllog);
			} else {
				listItem.add(calllog);
			}
			
		}
		
		callLogs.close();
		
		ArrayList<CallLogListItem> callLogListItems = arrangeCallLogListForDisplay(listItem);
		
		mLogManager.d("getCallDetailsByPrefix", "full calllogList size:      " + listItem.size());
		mLogManager.d("getCallDetailsByPrefix", " callLogListItems size:      " + callLogListItems.size());
		mLogManager.d("getCallDetailsByPrefix", "----------end, time toke:" + (System.currentTimeMillis()-now));
		return callLogListItems;
		
	}
	
	/**
	 * Fills the adapter with day headers and rows. It clears the adapter first, then adds a
	 * midnight Long before the first row of each day not yet in the adapter's date map and records
	 * it under the header's adapter position. It returns the adapter's original item list. A null
	 * adapter gives an empty list and nothing else is done.
	 */
	public ArrayList<Object> insertDateTimeInList(CallLogAdapter mCallLogAdapter, ArrayList<CallLogListItem> callLogListItems) {
		if(mCallLogAdapter == null)
			return new ArrayList<Object>();
		else
			mCallLogAdapter.clear();
		
		for(int i=0; i<callLogListItems.size(); ++i) {
			
			CallLogListItem calllogListItem = callLogListItems.get(i);
			
			CallLogItem calllogDisplayItem = calllogListItem.getDisplayCallLog();
			
			if( mCallLogAdapter != null ) {
				DateTime dt = new DateTime(calllogDisplayItem.getDate()).withMillisOfDay(0);

				if( !mCallLogAdapter.getDateMap().containsValue(dt.getMillis()) ) {
					mCallLogAdapter.add(dt.getMillis());
					// getCount()-1 is the position of the header just added, keeping the date map
					// keyed by adapter position.
					mCallLogAdapter.getDateMap().put(mCallLogAdapter.getCount()-1, dt.getMillis());
				}
				mCallLogAdapter.add(calllogListItem);
			}
		}
		
		return mCallLogAdapter.getOriginalItems();
	}
	
	/**
	 * Sorts newest first, then walks the list and compares each call only with the display call of
	 * the last row built. Calls that isSameRow accepts go into that row's hidden group; any other
	 * call starts a new row and becomes its display call. Only consecutive matching calls merge.
	 * Example: on one day, missed 10:00 from A, missed 09:00 from A, then incoming 08:00 from A
	 * gives two rows, because missed and non-missed calls never share a row.
	 */
	private ArrayList<CallLogListItem> arrangeCallLogListForDisplay(ArrayList<CallLogItem> callLogList) {
		ArrayList<CallLogListItem> callLogListItems = new ArrayList<CallLogListItem>();
		
		Collections.sort(callLogList, new Comparator<CallLogItem>() {
			public int compare(CallLogItem cl1, CallLogItem cl2) {
				// Compares with explicit checks rather than subtracting the longs, so very distant
				// dates cannot overflow into the wrong sign.
				return cl1.getDate() > cl2.getDate() ? -1 : (cl1.getDate() < cl2.getDate() ? 1 : 0);
			}
		});
		
		for(int i=0; i<callLogList.size(); ++i) {
			
			CallLogItem calllog = callLogList.get(i);
			
			mLogManager.i("arrangeCallLog", "sorted "+i+":" + calllog.getNumber() + ", "+calllog.getDate());
			if(callLogListItems.size() == 0) {
				CallLogListItem calllogListItem = new CallLogListItem(calllog, new ArrayList<CallLogItem>());
				callLogListItems.add(calllogListItem);
				// Every new display call starts as same-direction; it is cleared later only when a
				// grouped call has a different type.
				calllog.setIsSameDirection(true);
			} else {
				CallLogListItem calllogCurr = callLogListItems.get(callLogListItems.size()-1);
				CallLogItem calllogDisplay = calllogCurr.getDisplayCallLog();
				
				if(isSameRow(calllogDisplay, calllog)) {
					mLogManager.i("arrangeCallLog", "   same row, direction?  " + calllogDisplay.getType() + ", " + calllog.getType());
					// Since isSameRow already requires missed-ness to match, this can only differ
					// between incoming and outgoing calls.
					if(calllogDisplay.getType() != calllog.getType()) {
						calllogDisplay.setIsSameDirection(false);
					}
					calllogCurr.getHiddenCallLogGroup().add(calllog);
				}
				else {
					mLogManager.i("arrangeCallLog", "   not same row");
					CallLogListItem calllogListItem = new CallLogListItem(calllog, new ArrayList<CallLogItem>());
					callLogListItems.add(calllogListItem);
					calllog.setIsSameDirection(true);
				}
			}
		}
		
		return callLogListItems;
	}
	
	/**
	 * SIP counterpart of getCallDetailsByPrefix. It reads all SIP entries, optionally keeps only
	 * status 2, and normalizes both endpoints with remove001orPlus before prefix matching.
	 * Contacts are looked up in the supplied phoneTypeTransMap list instead of a new query.
	 */
	public ArrayList<CallLogListItem> getSIPCallDetailsByPrefix(Context mContext, AonApplication appContext, String prefix, String msisdn, String prefix_delete, String label, CallLogAdapter mCallLogAdapter, ArrayList<Object> phoneTypeTransMap, boolean onlyMissed) {

		mLogManager.i("getSIPCallDetailsByPrefix", "prefix:" + prefix + ", secondaryMsisdn:" + msisdn);
		SipServiceManager ssm = SipServiceManager.getInstance(mContext);
		SipCallLogItem[] items = ssm.getAllCallLogs();
		
		
		
		mLogManager.i("getSIPCallDetailsByPrefix", "items size:" + items.length);
		ArrayList<CallLogItem> callLogList = new ArrayList<CallLogItem>();

		mContactCoordinator = new ContactsCoordinator(mContext, appContext);

		for(SipCallLogItem item : items) {
			mLogManager.i("getSIPCallDetailsByPrefix", "dial:" + item.from + " -> " + item.to + ", time: " + msToDateTimeString(item.timestamp));
			// status 2: missed call
			if(onlyMissed && item.status != 2) {
				continue;
			}
			String fromPhoneNum = PhoneNumUtil.remove001orPlus(item.to);
			String toPhoneNum = PhoneNumUtil.remove001orPlus(item.from);

			// Trial mode matches the prefix only. Non-trial with "1902" also accepts "1906" on
			// either endpoint, and any other prefix matches the prefix only. The normalized "to"
			// and "from" are both tested.
			if(isTrial ? (fromPhoneNum.startsWith(prefix) || toPhoneNum.startsWith(prefix)) : (prefix.equals("1902") ? (fromPhoneNum.startsWith(prefix) || toPhoneNum.startsWith(prefix) || fromPhoneNum.startsWith("1906") || toPhoneNum.startsWith("1906")) : (fromPhoneNum.startsWith(prefix) || toPhoneNum.startsWith(prefix)))) {
				
				CallLogItem calllog = convertToCallLogItem(mContactCoordinator, item, prefix, phoneTypeTransMap);
				callLogList.add(calllog);
			}
		}
		
		ArrayList<CallLogListItem> callLogListItems = arrangeCallLogListForDisplay(callLogList);
		return callLogListItems;
	}
	
	/**
	 * Two calls share a row only when three things hold: they fall on the same calendar day, they
	 * match by number or by a shared non-null contact id, and both or neither are missed calls.
	 */
	private boolean isSameRow(CallLogItem old, CallLogItem nnew) {
		
		DateTime oldDatetime = new DateTime(old.getDate()).withMillisOfDay(0);
		DateTime newDatetime = new DateTime(nnew.getDate()).withMillisOfDay(0);
		if(!oldDatetime.isEqual(newDatetime)) {
			return false;
		}
		
		String oldNumber = old.getNumber();
		// A leading "+" is removed before removePrefix and remove852, so "+19021234" and
		// "19021234" normalize to the same string and compare equal.
		if(oldNumber.startsWith("+"))
			oldNumber = oldNumber.substring(1);
		oldNumber = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(oldNumber));
		String newNumber = nnew.getNumber();
		if(newNumber.startsWith("+"))
			newNumber = newNumber.substring(1);
		newNumber = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(newNumber));
		
		boolean sameNumber = false;
		
		if(newNumber.equals(oldNumber)) {
			sameNumber = true;
		}
		else {
			// Differing numbers count as the same party only when both calls carry a contact id
			// and the ids are equal; a missing id on either side never matches.
			if ((old.getContactId() == null && nnew.getContactId() != null) ||
				(old.getContactId() != null && nnew.getContactId() == null) ||
				(old.getContactId() == null && nnew.getContactId() == null)) {
				mLogManager.i("isSameRow", "   contact info diff or both empty.");
				sameNumber = false;
			} else if(old.getContactId().equals(nnew.getContactId())) {
				mLogManager.i("isSameRow", "   same contact id.");
				sameNumber = true;
			} else {
				sameNumber = false;
			}
		}
		
		if(!sameNumber) {
			return false;
		}
		
		if(old.getType() == Calls.MISSED_TYPE && nnew.getType() != Calls.MISSED_TYPE) {
			return false;
		} else if(old.getType() != Calls.MISSED_TYPE && nnew.getType() == Calls.MISSED_TYPE) {
			return false;
		}

		return true;
	}
	
	/**
	 * Builds a CallLogItem from a SIP entry. It picks the remote number by direction, looks up the
	 * contact, and derives the call type. Status 2 always becomes MISSED_TYPE. Otherwise direction
	 * 1 becomes OUTGOING_TYPE and direction 0 INCOMING_TYPE, while any other direction leaves the
	 * type at -1.
	 */
	private CallLogItem convertToCallLogItem(ContactsCoordinator mContactCoordinator, SipCallLogItem item, String prefix, ArrayList<Object> phoneTypeTransMap) {
		// direction 0: incoming (the caller is "from"), direction 1: outgoing (the callee is "to")
		String phoneNumber = item.direction == 0 ? item.from : item.to;
		int type = -1;
		
		// Records the "+" before stripping so it can be restored, e.g. trial outgoing
		// "+190761234567" becomes "190761234567", then "1234567", then "+1234567".
		boolean originIsPlus = phoneNumber.startsWith("+");
		
		if(isTrial && item.direction != 0) {
			// Strip the trial dial-in prefix "19076", keeping a leading "+"
			if(originIsPlus) {
				phoneNumber = phoneNumber.substring(1);
			}
			if(phoneNumber.startsWith("19076")) {
				phoneNumber = phoneNumber.substring(5);
			}
			
			if(originIsPlus) {
				phoneNumber = "+" + phoneNumber;
			}
		
		}
		
		mLogManager.i("convertToCallLogItem", "phoneNumber:" + phoneNumber);
	
		Contact contact = null;
		
		// A null phoneTypeTransMap means a contact query through ContactsCoordinator; otherwise
		// the given contact list is searched in memory.
		if(phoneTypeTransMap == null) {
			ArrayList<Contact> contactDetails = mContactCoordinator.getContactDetailsByNumber(phoneNumber, prefix);
			if(contactDetails != null && contactDetails.size() != 0) {
				contact = contactDetails.get(0);
			}
		} else
			contact = searchContactPhone(phoneNumber, prefix, phoneTypeTransMap);
		String firstName = null;
		String lastName = null;
		String cid = null;
		
		mLogManager.i("convertToCallLogItem", "contact is null?" + (contact == null));

		firstName = (contact==null) ? null : contact.getFirstName();
		lastName = (contact==null) ? null : contact.getLastName();
		cid = (contact==null) ? null : contact.getContact_id();
		
		long id = item.id;
		
		
		// status 2: missed call
		if(item.status == 2) {
			type = Calls.MISSED_TYPE;
		} else {
			switch (item.direction) {
				case 1:
					type = Calls.OUTGOING_TYPE;
					break;
				case 0:
					type = Calls.INCOMING_TYPE;
					break;
				default:
					break;
			}
		}
		
		long date = item.timestamp;
		
		long duration = item.duration;
		
		// Passing true here differs from the system-log paths, which pass false.
		PhoneType phoneType = mContactCoordinator.getContactAonPhoneType(contact, phoneNumber, true);
		
		// The duration is narrowed to int, and the SIP read flag fills the same parameter that the
		// system-log paths fill with their isNew value.
		return new CallLogItem("", firstName, lastName, phoneNumber, type, date, (int)duration, String.valueOf(phoneType.getId()), cid, id, item.read);
	}
	
	private CallLogItem getCallLogNumExistsOnThatDay(ArrayList<CallLogItem> list, CallLogItem callItem) {
		for(CallLogItem item : list) {
			DateTime dt1 = new DateTime(item.getDate()).withMillisOfDay(0);
			DateTime dt2 = new DateTime(callItem.getDate()).withMillisOfDay(0);
			mLogManager.i("getCallLogNumExistSOnThatDay", dt1 + " vs " + dt2);
			if(dt1.isEqual(dt2)) {
				String num1 = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(item.getNumber()));
				String num2 = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(callItem.getNumber()));
				
				mLogManager.i("getCallLogNumExistSOnThatDay", num1 + " vs " + num2);
				
				if(num1.equals(num2)) {
					return item;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Deletes every system-log row whose number starts with the prefix; ContentResolver.delete
	 * returns the number of rows removed.
	 */
	public int deleteCallLog(Context mContext, String secPrefix) {
		 return mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number like ?", new String[] { secPrefix + "%" });
	}
	
	/**
	 * The id is a long, so concatenating it into the quoted selection can only produce digits and
	 * an optional minus sign.
	 */
	public int deleteCallLog(Context mContext, long calllogId) {
		 mLogManager.i("deleteCallLog", "calllog id:" + calllogId);
		 return mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = '" + calllogId + "'", null);
	}
	
	/**
	 * Removes SIP entries through the manager using both the msisdn and prefix of the secondary
	 * number and returns the manager's result.
	 */
	public int deleteSIPCallLog(Context mContext, SecondaryNumber secondaryNumber) {
		
		SipServiceManager ssm = SipServiceManager.getInstance(mContext);
		return ssm.removeCallLogByAON(secondaryNumber.getMsisdn(), secondaryNumber.getPrefix());
	}
	
	public int deleteSIPCallLog(Context mContext, long calllogId) {
		 mLogManager.i("deleteSIPCallLog", "calllog id:" + calllogId);
		 SipServiceManager ssm = SipServiceManager.getInstance(mContext);
		 return ssm.removeCallLog(calllogId);

	}

	
	/**
	 * Looks up which contact in the supplied list has a raw contact number equal to one of up to
	 * three candidate forms, after any leading "+" on the stored number is removed. The candidates
	 * are: the prefix plus the bare number; the prefix plus the "852" form when isHongKongNum
	 * accepts it; and the prefix plus "001" plus the bare number when the input had "+prefix" or
	 * the bare number is longer than 8 digits. It returns the first matching contact, or null when
	 * none matches.
	 */
	private Contact searchContactPhone(String phoneNumber, String secPrefix, ArrayList<Object> phoneTypeTransMap) {
		// Character code 160 is turned into a normal space and the result trimmed, so padded input
		// compares as digits alone.
		String temp = phoneNumber.replace(String.valueOf((char) 160), " ").trim();
		
		boolean plusAdded = false;
		String hkNumberToSearch = null;
		String phoneNumberToSearch = null;
		String phoneNumberToSearch2 = null;
		
		// Checked before the "+" is removed, because plusAdded later decides whether the "001"
		// candidate is built.
		if(temp.startsWith("+" + secPrefix)){
			plusAdded = true;
		}
		if(temp.startsWith("+")) {
			temp = temp.substring(1);
		}
		
		//Strip prefix
		if(temp.startsWith(secPrefix)) {
			temp = temp.substring(secPrefix.length());
		}
		
		// Example with prefix "1902": "+190212345678" becomes "12345678". If isHongKongNum rejects
		// it, the searches are "190212345678" and, because plusAdded is true, "190200112345678".
		phoneNumberToSearch = temp;
		
		if(PhoneNumUtil.isHongKongNum(temp)) {
			String temp2 = null;
			if(temp.startsWith("852")) {
				hkNumberToSearch = temp;
				temp2 = temp.substring(3);
			} else if(temp.startsWith("+852")) {
				hkNumberToSearch = temp.substring(1);
				temp2 = temp.substring(4);
			} else {
				hkNumberToSearch = "852" + temp;
				temp2 = temp;
			}
			
			phoneNumberToSearch = temp2;
		}
		
		
		phoneNumberToSearch = secPrefix + phoneNumberToSearch;
		hkNumberToSearch = hkNumberToSearch == null ? null : secPrefix + hkNumberToSearch;
		// Uses temp after the prefix was removed, so the length test counts only the remaining
		// digits.
		phoneNumberToSearch2 = plusAdded || temp.length()>8 ? secPrefix + "001" + temp : null;

		mLogManager.w("searchContactPhone", "   Search " + phoneNumberToSearch);
		mLogManager.w("searchContactPhone", "   Search " + hkNumberToSearch);
		mLogManager.w("searchContactPhone", "   Search " + phoneNumberToSearch2);
		
		boolean foundMatch = false;
		
		Contact contact = null;
		// Each element is cast to Contact, so the list must hold only Contact objects or a
		// ClassCastException is thrown.
		for (Object o : phoneTypeTransMap) {
			contact = (Contact) o;
			ArrayList<RawContact> rawContacts = contact.getRawContactList();
			if(rawContacts == null)
				break;
			
			for (RawContact rawContact : rawContacts) {
				String cnumber = rawContact.getNumber();
				if(rawContact.getNumber().startsWith("+"))
					cnumber = cnumber.substring(1);
				
				if(cnumber.equals(phoneNumberToSearch) || (hkNumberToSearch != null && cnumber.equals(hkNumberToSearch))|| (phoneNumberToSearch2 != null && cnumber.equals(phoneNumberToSearch2))) {
					foundMatch = true;
					break;
				} 
					
			}
			
			if(foundMatch) {
				break;
			}
		}
		
		// contact still refers to the last element examined, so it is returned only when
		// foundMatch confirms that this element matched.
		if(foundMatch)
			return contact;
		else 
			return null;
}


}
