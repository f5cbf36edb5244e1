/*
 * Maps AonChat objects to rows of the Chat table and back. Full writes go through toValues, which
 * fills every column except _id. Reads go through the base class query. The base class calls
 * getTableName and getColumns, turns each row into a chat with readRecord, and uses
 * translateColumnName to map an AonChat.FIELD_ constant to the sort column. The read and sent
 * flags also have their own one-column updates, so marking a message does not rewrite the rest of
 * the row.
 */
package com.pelterel.aon.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelterel.aon.logic.chat.AonChat;

import java.util.ArrayList;

/**
 * Reads and writes chat messages in the Chat table. Booleans are stored as 1 or 0; the room id and
 * the chat id are kept as strings on AonChat and as integers here.
 */
public class AonChatDbHandler extends DatabaseHandler {

	private static final String TABLE_NAME = "Chat";

	public AonChatDbHandler(Context context) {
		super(context);
	}

	/**
	 * _id is not among the values, so the new row's id comes from the table.
	 */
	public long insert(AonChat chat) {
		return insert(toValues(chat));
	}

	/**
	 * Overwrites every column of the row with this _id from the chat.
	 */
	public boolean update(AonChat chat, int id) {
		// The int id is bound as its decimal text, for example 7 becomes "7".
		return update(toValues(chat), "_id = ?", new String[]{id + ""});
	}

	public boolean delete(int id) {
		return delete("_id = ?", new String[]{id + ""});
	}

	/**
	 * Only the isRead column is written; every other column keeps its value.
	 */
	public boolean updateReadState(int id, boolean isRead) {
		ContentValues values = new ContentValues();
		values.put("isRead", isRead ? 1 : 0);
		return update(values, "_id = ?", new String[]{id + ""});
	}

	public boolean updateSentState(int id, boolean isSent) {
		ContentValues values = new ContentValues();
		values.put("isSent", isSent ? 1 : 0);
		return update(values, "_id = ?", new String[]{id + ""});
	}

	/**
	 * Returns the chat with this _id, or null when there is none.
	 */
	public AonChat queryById(int id) {
		@SuppressWarnings("unchecked")
		ArrayList<AonChat> list =
				(ArrayList<AonChat>)query(
						AonChat.FIELD_ID
						, "_id = ?"
						, new String[]{id + ""}
						, true);

		// Both no list and an empty list give null, so callers test for null only.
		if(list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	/**
	 * Every chat of the room, in ascending order of sortField (one of the AonChat.FIELD_
	 * constants).
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<AonChat> queryByChatRoom(int chatRoomId, int sortField) {
		return (ArrayList<AonChat>)query(
				sortField
				, "chatRoomId = ?"
				, new String[]{chatRoomId + ""}
				, true);
	}

	/**
	 * The chats of the room created at or after the given time.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<AonChat> queryByChatRoom(int chatRoomId, long offset, int sortField) {
		// The offset is compared with createTime in the same unit that getCreateTime stores. A
		// chat with createTime exactly equal to offset is included.
		return (ArrayList<AonChat>)query(
				sortField
				, "chatRoomId = ? AND createTime >= ?"
				, new String[]{chatRoomId + "", offset + ""}
				, true);
	}

	/**
	 * The chats of the room created from fromOffset to toOffset, both included.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<AonChat> queryByChatRoom(int chatRoomId, long fromOffset, long toOffset, int sortField) {
		// Both ends are inclusive. A fromOffset larger than toOffset matches no row.
		return (ArrayList<AonChat>)query(
				sortField
				, "chatRoomId = ? AND createTime >= ? AND createTime <= ?"
				, new String[]{chatRoomId + "", fromOffset + "", toOffset + ""}
				, true);
	}

	private ContentValues toValues(AonChat chat) {
		ContentValues values = new ContentValues();

		values.put("chatRoomId", chat.getChatRoomId());
		values.put("chatTo", chat.getToMember());
		values.put("chatFrom", chat.getFromMember());
		// contentType is derived from hasMedia when writing, but readRecord never reads it back.
		// The column is therefore only a copy kept in the table.
		values.put("contentType", chat.hasMedia() ? "MMS" : "SMS");
		values.put("textMessage", chat.getMessage());
		values.put("isRead", chat.isRead() ? 1 : 0);
		values.put("isSent", chat.isSent() ? 1 : 0);
		values.put("isSendByMe", chat.isSendByMe() ? 1 : 0);
		values.put("attachmentMIME", chat.getMediaType());
		values.put("attachmentFilename", chat.getMediaFilename());
		values.put("createTime", chat.getCreateTime());

		return values;
	}

	@Override
	protected String[] getColumns() {
		// readRecord finds every column by name, so the order of this list does not affect
		// reading.
		return new String[] {
				"_id"
				, "chatRoomId"
				, "chatTo"
				, "chatFrom"
				, "contentType"
				, "textMessage"
				, "isRead"
				, "isSent"
				, "isSendByMe"
				, "attachmentMIME"
				, "attachmentFilename"
				, "createTime"
		};
	}

	@Override
	protected Object readRecord(Cursor cursor) {
		// The integer columns chatRoomId and _id are read with getString, which gives their
		// decimal text; a room id of 42 becomes "42". Note that the constructor takes the room id
		// before _id, and chatFrom before chatTo.
		AonChat chat = new AonChat(
				cursor.getString(cursor.getColumnIndex("chatRoomId"))
				, cursor.getString(cursor.getColumnIndex("_id"))
				, cursor.getString(cursor.getColumnIndex("chatFrom"))
				, cursor.getString(cursor.getColumnIndex("chatTo"))
				, cursor.getLong(cursor.getColumnIndex("createTime"))
				, cursor.getString(cursor.getColumnIndex("textMessage"))
				, cursor.getString(cursor.getColumnIndex("attachmentFilename"))
				, cursor.getString(cursor.getColumnIndex("attachmentMIME"))
				, cursor.getInt(cursor.getColumnIndex("isSendByMe")) == 1);

		// The read and sent flags are not constructor arguments, so they are set afterwards. Only
		// a stored 1 counts as true.
		chat.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")) == 1);
		chat.setIsSent(cursor.getInt(cursor.getColumnIndex("isSent")) == 1);

		return chat;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String translateColumnName(int columnId) {
		// Any field constant missing from the switch leaves null as the column name.
		String columnName = null;

		switch(columnId) {
		case AonChat.FIELD_ID:
			columnName = "_id";
			break;
		case AonChat.FIELD_CHAT_ROOM_ID:
			columnName = "chatRoomId";
			break;
		case AonChat.FIELD_FROM_MEMBER:
			columnName = "chatFrom";
			break;
		case AonChat.FIELD_TO_MEMBER:
			columnName = "chatTo";
			break;
		case AonChat.FIELD_CREATE_TIME:
			columnName = "createTime";
			break;
		case AonChat.FIELD_MESSAGE:
			columnName = "textMessage";
			break;
		// Sorting by the media field orders the rows by attachment MIME type, not by filename.
		case AonChat.FIELD_MEDIA:
			columnName = "attachmentMIME";
			break;
		case AonChat.FIELD_IS_READ:
			columnName = "isRead";
			break;
		case AonChat.FIELD_IS_SENT:
			columnName = "isSent";
			break;
		case AonChat.FIELD_IS_SEND_BY_ME:
			columnName = "isSendByMe";
			break;
		}

		return columnName;
	}
}
