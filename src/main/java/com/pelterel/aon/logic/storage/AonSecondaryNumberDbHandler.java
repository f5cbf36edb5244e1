/*
 * Persists the user's secondary numbers, each tied to a primary MSISDN, in the SecondaryNumber
 * table through the shared DatabaseHandler. insert and update flatten a SecondaryNumber into
 * column values, and insert stores booleans as 1 or 0. readRecord rebuilds the object from a
 * cursor row and maps the stored status integer back onto a Status value. Queries select by
 * primary MSISDN, by row id or by secondary MSISDN; the ascending owner query moves an EC number
 * to the end. One instance is shared through getInstance until destroyInstance clears it.
 */
package com.pelterel.aon.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumber.Status;

import java.util.ArrayList;

public class AonSecondaryNumberDbHandler extends DatabaseHandler {

	private static final String TAG = "Aon2ndNumberDbH";	
	
	/**
	 * Holds the shared handler; null until getInstance first runs, and null again after
	 * destroyInstance.
	 */
	private static AonSecondaryNumberDbHandler sInstance;
	
	private AonSecondaryNumberDbHandler(Context context) {
		super(context);			
	}
	
	/**
	 * Creates the handler only on the first call; the context passed on later calls is ignored
	 * until destroyInstance resets the field.
	 */
	public static AonSecondaryNumberDbHandler getInstance(Context context) {
		
		if(sInstance == null) {
			
			sInstance = new AonSecondaryNumberDbHandler(context);			
		}
		
		return sInstance;
	}
	
	public static void destroyInstance() {
		
		sInstance = null;
	}
	
	/**
	 * Returns the base class insert result. Status is stored by its numeric id, which readRecord
	 * later maps back through its switch.
	 */
	public long insert(SecondaryNumber number) {
		
		ContentValues values = new ContentValues();
		
		values.put("primaryMsisdn", number.getPrimaryMsisdn());
		values.put("secondaryMsisdn", number.getMsisdn());
		values.put("label", number.getLabel());
		values.put("color", number.getColor());
		values.put("prefix", number.getPrefix());
		values.put("incomingCallsTo", number.getIncomingCallsTo());
		values.put("isShowCallId", number.isShowCallId() ? 1 : 0);
		values.put("expiryTime", number.getExpiryTime());
		values.put("isNew", number.isNew() ? 1 : 0);
		values.put("status", number.getStatus().getId());
		values.put("aonId", number.getAonId());
		values.put("nextbillDate", number.getNextBillDate());
		values.put("plan", number.getPlan());
		values.put("ableToDelete", number.isAbleToDelete() ? 1 : 0);
		return insert(values);
	}
	
	/**
	 * Every mapped column of the row whose _id equals id takes the object's current values, so a
	 * partly filled object replaces stored values with its own.
	 */
	public boolean update(SecondaryNumber number, int id) {
		
		String[] whereArgs = new String[]{id + ""};
		
		ContentValues values = new ContentValues();		
		
		values.put("primaryMsisdn", number.getPrimaryMsisdn());
		values.put("secondaryMsisdn", number.getMsisdn());
		values.put("label", number.getLabel());
		values.put("color", number.getColor());
		values.put("prefix", number.getPrefix());
		values.put("incomingCallsTo", number.getIncomingCallsTo());
		values.put("isShowCallId", number.isShowCallId() ? 1 : 0);
		values.put("expiryTime", number.getExpiryTime());
		values.put("isNew", number.isNew() ? 1 : 0);
		values.put("status", number.getStatus().getId());
		values.put("aonId", number.getAonId());
		values.put("nextbillDate", number.getNextBillDate());
		values.put("ableToDelete", number.isAbleToDelete());
		values.put("plan", number.getPlan());
		return update(values, "_id = ?", whereArgs);
	}
	
	public boolean delete(int id) {
		return delete("_id= ?", new String[]{id + ""});
	}
	
	/**
	 * Selects every number owned by primaryMsisdn, sorted on the column that translateColumnName
	 * maps sortField to.
	 */
	public ArrayList<SecondaryNumber> query(
			String primaryMsisdn
			, int sortField
			, boolean isAsc) {
		
		ArrayList<SecondaryNumber> list = 
				(ArrayList<SecondaryNumber>)query(
						sortField
						, "primaryMsisdn = ?"
						, new String[]{primaryMsisdn}
						, isAsc);
		
		// Only ascending results are reordered; a descending query returns the base list
		// untouched.
		if(isAsc) {
			SecondaryNumber ecNumber = null;
			
			ArrayList<SecondaryNumber> tmpList = 
					new ArrayList<SecondaryNumber>();
			
			// the EC number (the last one found) is moved to the end of the list
			for(SecondaryNumber aonNumber : list) {
				// Non-EC numbers keep their sorted order. When several entries are EC numbers,
				// each later one replaces the earlier, so only the last reaches the output.
				// Example: [A, EC1, B, EC2] becomes [A, B, EC2].
				if(aonNumber.isEcNumber()) {
					ecNumber = aonNumber;
				}else {
					tmpList.add(aonNumber);
				}
			}
			if(ecNumber != null) {
				tmpList.add(ecNumber);
			}
			return tmpList;
		}else {
			return list;
		}
	}

	
	/**
	 * Matches the argument against the _id column; returns the first row, or null when nothing
	 * matches.
	 */
	public SecondaryNumber queryById(String aonId) {
		
		ArrayList<SecondaryNumber> list = 
				(ArrayList<SecondaryNumber>)query(
						SecondaryNumber.FIELD_ID
						, "_id = ?"
						, new String[]{aonId + ""}
						, true);
		
		if(list == null || list.size() == 0) {
			return null;
		}else {
			return list.get(0);
		}
	}
	
	/**
	 * Returns the first row whose secondaryMsisdn equals msisdn, or null when none does; any
	 * further matching rows are ignored.
	 */
	public SecondaryNumber queryByMsisdn(String msisdn) {
		ArrayList<SecondaryNumber> list = 
				(ArrayList<SecondaryNumber>)query(
						SecondaryNumber.FIELD_MSISDN
						, "secondaryMsisdn = ?"
						, new String[]{msisdn + ""}
						, true);
		
		if(list == null || list.size() == 0) {
			return null;
		}else {
			return list.get(0);
		}
	}
	
	@Override
	protected String[] getColumns() {
		
		String[] columns = 
				new String[] {
				"_id"
				, "primaryMsisdn"
				, "secondaryMsisdn"
				, "label"
				, "color"
				, "prefix"
				, "incomingCallsTo"
				, "isShowCallId"
				, "expiryTime"
				, "isNew"
				, "status"
				, "aonId"
				, "nextBillDate"
				, "plan"
				, "ableToDelete"
		};
		
		return columns;
	}

	/**
	 * Each column is looked up by name, so the column order in getColumns does not matter here.
	 */
	@Override
	protected Object readRecord(Cursor cursor) {
		
		int idIndex = cursor.getColumnIndex("_id");
		int primaryMsisdnIndex = cursor.getColumnIndex("primaryMsisdn");
		int prefixIndex = cursor.getColumnIndex("prefix");
		int msisdnIndex = cursor.getColumnIndex("secondaryMsisdn");
		int labelIndex = cursor.getColumnIndex("label");
		int colorIndex = cursor.getColumnIndex("color");
		int incomingCallsToIndex = cursor.getColumnIndex("incomingCallsTo");
		int isShowCallIdIndex = cursor.getColumnIndex("isShowCallId");
		int expiryTimeIndex = cursor.getColumnIndex("expiryTime");
		int isNewIndex = cursor.getColumnIndex("isNew");
		int aonIdIndex = cursor.getColumnIndex("aonId");
		int statusIndex = cursor.getColumnIndex("status");
		int nextbillDateIndex = cursor.getColumnIndex("nextBillDate");
		int ableToDeleteIndex = cursor.getColumnIndex("ableToDelete");
		int planIndex= cursor.getColumnIndex("plan");
		
		// The constructor takes the id, prefix and primary MSISDN in that order; every other field
		// is set afterwards.
		SecondaryNumber secondaryNumber = 
				new SecondaryNumber(
						cursor.getInt(idIndex)
						, cursor.getString(prefixIndex)
						, cursor.getString(primaryMsisdnIndex));
		
		secondaryNumber.setMsisdn(cursor.getString(msisdnIndex));
		secondaryNumber.setLabel(cursor.getString(labelIndex));
		secondaryNumber.setColor(cursor.getString(colorIndex));
		secondaryNumber.setIncomingCallsTo(cursor.getString(incomingCallsToIndex));
		// A stored 1 reads back as true; 0 or any other value reads as false.
		secondaryNumber.setIsShowCallId(cursor.getInt(isShowCallIdIndex) == 1);
		secondaryNumber.setIsNew(cursor.getInt(isNewIndex) == 1);
		secondaryNumber.setExpiryTime(cursor.getLong(expiryTimeIndex));
		secondaryNumber.setAonId(cursor.getString(aonIdIndex));
		secondaryNumber.setNextBillDate(cursor.getString(nextbillDateIndex));
		secondaryNumber.setAbleToDelete(cursor.getInt(ableToDeleteIndex)==1);
		secondaryNumber.setPlan(cursor.getString(planIndex));
		
		int status = cursor.getInt(statusIndex);
		// Several stored codes collapse onto one Status: 6, 7 and 8 all become EcNumber, and any
		// code not listed becomes Others. Example: a stored 7 reads as EcNumber, a stored 4 as
		// Others.
		switch(status) {
		case 0:
			secondaryNumber.setStatus(Status.Active);
			break;
		case 1:
			secondaryNumber.setStatus(Status.Suspend);
			break;
		case 2:
			secondaryNumber.setStatus(Status.Expired);
			break;
		case 3:
			secondaryNumber.setStatus(Status.Pending);
			break;
		case 6:
		case 7:
		case 8:
			secondaryNumber.setStatus(Status.EcNumber);
			break;
		default:
			secondaryNumber.setStatus(Status.Others);
			break;
		}
		
		return secondaryNumber;
	}

	@Override
	protected String getTableName() {
		return "SecondaryNumber";
	}

	/**
	 * Maps the SecondaryNumber FIELD_ constants to column names; an id not listed yields null.
	 */
	@Override
	protected String translateColumnName(int columnId) {
		
		String columnName = null;
		
		switch(columnId) {
		case SecondaryNumber.FIELD_ID:
			columnName = "_id";
			break;
		case SecondaryNumber.FIELD_PREFIX:
			columnName = "prefix";
			break;
		case SecondaryNumber.FIELD_MSISDN:
			columnName = "secondaryMsisdn";
			break;
		case SecondaryNumber.FIELD_PRIMARY_MSISDN:
			columnName = "primaryMsisdn";
			break;
		case SecondaryNumber.FIELD_LABEL:
			columnName = "label";
			break;
		case SecondaryNumber.FIELD_COLOR:
			columnName = "color";
			break;
		case SecondaryNumber.FIELD_INCOMING_CALLS_TO:
			columnName = "incomingCallsTo";
			break;
		case SecondaryNumber.FIELD_SHOW_CALL_ID:
			columnName = "isShowCallId";
			break;
		case SecondaryNumber.FIELD_EXPIRY_TIME:
			columnName = "expiryTime";
			break;
		case SecondaryNumber.FIELD_IS_NEW:
			columnName = "isNew";
			break;
		case SecondaryNumber.FIELD_STATUS:
			columnName = "status";
			break;
		case SecondaryNumber.FIELD_AON_ID:
			columnName = "aonId";
			break;
		case SecondaryNumber.FIELD_NEXT_BILL_DATE:
			columnName = "nextBillDate";
			break;
		case SecondaryNumber.FIELD_IS_ABLE_TO_DELETE:
			columnName = "ableToDelete";
			break;
		case SecondaryNumber.FIELD_PLAN:
			columnName = "plan";
			break;
		}
		
		return columnName;
	}
}
