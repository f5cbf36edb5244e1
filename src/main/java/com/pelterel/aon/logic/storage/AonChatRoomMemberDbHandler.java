/*
 * Stores and reads chat room members on top of the shared DatabaseHandler, where each row links a
 * chat room id to a phone number string. Inserts and deletes work on single rows. queryMember
 * filters on chatRoomId and, through readRecord, returns only the number column of each matching
 * row.
 */
package com.pelterel.aon.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class AonChatRoomMemberDbHandler extends DatabaseHandler{
	
	private static final String TABLE_NAME = "ChatRoomMember";
	
	public AonChatRoomMemberDbHandler(Context context) {
		super(context);			
	}
	
	/**
	 * Insert a chat room member
	 * @param chatRoomId
	 * @param number
	 * @return
	 */
	public long insert(
			long chatRoomId
			, String number) {
		
		ContentValues values = new ContentValues();
		
		values.put("chatRoomId", chatRoomId);
		values.put("number", number);
		
		return insert(values);
	}
	
	public ArrayList<String> queryMember(
			int chatRoomId
			, int sortField
			, boolean isAsc) {
		
		// readRecord returns a bare String per row, so the list holds numbers only, with no row
		// ids or chat room ids. sortField should be one of the FIELD_ constants below.
		ArrayList<String> list = 
				(ArrayList<String>)query(
						sortField
						, "chatRoomId = ?"
						, new String[]{chatRoomId + ""}
						, isAsc);
		
		return list;
	}
	
	/**
	 * Delete a chat room member
	 * @param id
	 * @return
	 */
	public boolean delete(int id) {
		// Matches on the row _id, not on chatRoomId, so one call removes a single membership row.
		return delete("_id= ?", new String[]{id + ""});
	}
	
	@Override
	protected String[] getColumns() {
		
		String[] columns = 
				new String[] {
				"_id"
				, "chatRoomId"
				, "number"
		};
		
		return columns;
	}

	@Override
	protected Object readRecord(Cursor cursor) {
		
		int fullNumberIndex = 
				cursor.getColumnIndex("number");
		
		String number = 
				cursor.getString(fullNumberIndex);
		
		return number;
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	
	public static final int FIELD_ID = 1;
	public static final int FIELD_CHAT_ROOM_ID = 2;
	public static final int FIELD_NUMBER = 3;
	

	/**
	 * Maps the FIELD_ constants to column names; any other id yields null.
	 */
	@Override
	protected String translateColumnName(int columnId) {
		String columnName = null;
		
		switch(columnId) {
		case FIELD_ID:
			columnName = "_id";
			break;
		case FIELD_CHAT_ROOM_ID:
			columnName = "chatRoomId";
			break;
		case FIELD_NUMBER:
			columnName = "number";
			break;
		}
		
		return columnName;
	}
}
