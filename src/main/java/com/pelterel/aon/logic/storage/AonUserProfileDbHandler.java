/*
 * Stores the device user's profile (primary MSISDN, device id, tokens, ecrNum and IMSI) in the
 * UserProfile table through the shared DatabaseHandler, using one lazily created handler instance.
 * insert and update write the same six columns, and readRecord rebuilds a UserProfile from a row.
 * query reads back only the row with the highest _id.
 */
package com.pelterel.aon.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelterel.aon.logic.common.UserProfile;

import java.util.ArrayList;

public class AonUserProfileDbHandler extends DatabaseHandler {

	private static final String TAG = "AonUserProfileDbH";	
	
	/**
	 * Holds the shared handler; null until getInstance first runs, and null again after
	 * destroyInstance.
	 */
	private static AonUserProfileDbHandler sInstance;
	
	private AonUserProfileDbHandler(Context context) {
		super(context);			
	}
	
	/**
	 * Later calls reuse the first handler and ignore their context until destroyInstance clears
	 * the field.
	 */
	public static AonUserProfileDbHandler getInstance(Context context) {
		
		if(sInstance == null) {
			
			sInstance = new AonUserProfileDbHandler(context);			
		}
		
		return sInstance;
	}
	
	public static void destroyInstance() {
		
		sInstance = null;
	}
	
	public long insert(
			UserProfile userProfile) {
		
		ContentValues values = new ContentValues();
		
		values.put("primaryMsisdn", userProfile.getPrimaryMsisdn());
		values.put("deviceId", userProfile.getDeviceId());
		values.put("smcToken", userProfile.getSmcToken());
		values.put("pushToken", userProfile.getPushToken());
		values.put("ecrNum", userProfile.getEcrNum());
		values.put("IMSI", userProfile.getIMSI());
		
		return insert(values);
	}
	
	/**
	 * Overwrites all six data columns of the row whose _id is id with the profile's current
	 * values.
	 */
	public boolean update(UserProfile userProfile, int id) {
		
		String[] whereArgs = new String[]{id + ""};
		ContentValues values = new ContentValues();
		
		values.put("primaryMsisdn", userProfile.getPrimaryMsisdn());
		values.put("deviceId", userProfile.getDeviceId());
		values.put("smcToken", userProfile.getSmcToken());
		values.put("pushToken", userProfile.getPushToken());
		values.put("ecrNum", userProfile.getEcrNum());
		values.put("IMSI", userProfile.getIMSI());
		
		return update(values, "_id = ?", whereArgs);
	}
	
	public boolean delete(int id) {
		return delete("_id= ?", new String[]{id + ""});
	}
	
	public UserProfile query() {
		return queryLastRecord();
	}
	
	/**
	 * Sorts on field 1, which translateColumnName maps to _id, with isAsc false, so the highest id
	 * comes first. For rows with _id 1, 2 and 3 it returns row 3. Returns null on an empty table.
	 */
	public UserProfile queryLastRecord() {
		
		@SuppressWarnings("unchecked")
		ArrayList<UserProfile> list = 
				(ArrayList<UserProfile>)query(
						1
						, null
						, null
						, false);
		
		if(list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	protected String[] getColumns() {
		
		String[] columns = 
				new String[] {
				"_id"
				, "primaryMsisdn"
				, "deviceId"
				, "smcToken"
				, "pushToken"
				, "ecrNum"
				, "IMSI"
		};
		
		return columns;
	}

	@Override
	protected Object readRecord(Cursor cursor) {

		int idIndex = cursor.getColumnIndex("_id");
		int primaryMsisdnIndex = cursor.getColumnIndex("primaryMsisdn");
		int deviceIdIndex = cursor.getColumnIndex("deviceId");
		int smcTokenIndex = cursor.getColumnIndex("smcToken");
		int pushTokenIndex = cursor.getColumnIndex("pushToken");
		int ecrNumIndex = cursor.getColumnIndex("ecrNum");
		int imsiIndex = cursor.getColumnIndex("IMSI");
		
		// The constructor takes the id, primary MSISDN, device id and SMC token; the other three
		// fields are set afterwards.
		UserProfile userProfile = 
				new UserProfile(
						cursor.getInt(idIndex)
						, cursor.getString(primaryMsisdnIndex)
						, cursor.getString(deviceIdIndex)
						, cursor.getString(smcTokenIndex));
		
		userProfile.setEcrNum(cursor.getString(ecrNumIndex));
		userProfile.setPushToken(cursor.getString(pushTokenIndex));
		userProfile.setIMSI(cursor.getString(imsiIndex));
		
		return userProfile;
	}

	@Override
	protected String getTableName() {
		return "UserProfile";
	}

	/**
	 * Maps the numeric field ids 1 to 7 to column names; any other id yields null.
	 */
	@Override
	protected String translateColumnName(int columnId) {
		
		String columnName = null;
		
		switch(columnId) {
		case 1:
			columnName = "_id";
			break;
		case 2:
			columnName = "primaryMsisdn";
			break;
		case 3:
			columnName = "deviceId";
			break;
		case 4:
			columnName = "smcToken";
			break;
		case 5:
			columnName = "pushToken";
			break;
		case 6:
			columnName = "ecr_num";
			break;
		case 7:
			columnName = "IMSI";
			break;
		}
		
		return columnName;
	}

}
