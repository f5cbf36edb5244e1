/*
 * Stores chat rooms in SQLite, with room rows in ChatRoom, member rows reached through
 * AonChatRoomMemberDbHandler and messages reached through AonChatDbHandler. Every list query goes
 * through queryRooms or readMembers, so each returned room already carries its members. insert
 * writes the room row before its member rows because the members need the new _id. delete removes
 * messages and members before the room row. Counts and last-message reads go straight to the Chat
 * table while holding a lock on the database object.
 */
package com.pelterel.aon.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatRoom;

import java.util.ArrayList;

/**
 * Reads and writes chat rooms in the ChatRoom table, their members in ChatRoomMember, and counts
 * and reads the rooms' messages in Chat.
 * <p/>
 * A message counts as unread for a member when it was sent to that member, not sent by this
 * device, and not marked read.
 */
public class AonChatRoomDbHandler extends DatabaseHandler {

	private static final String TABLE_NAME = "ChatRoom";

	/**
	 * Selection that matches the rooms having a member row whose number equals the single ?
	 * argument; queryWithLastMessageByMember prefixes it with "r." so that it reads "r._id IN
	 * (...)".
	 */
	private static final String MEMBER_ROOMS = "_id IN (SELECT chatRoomId FROM ChatRoomMember WHERE number = ?)";
	/**
	 * Same as MEMBER_ROOMS but with LIKE; callers wrap the text as "%text%", and any % or _ inside
	 * the text also act as wildcards.
	 */
	private static final String MEMBER_ROOMS_LIKE = "_id IN (SELECT chatRoomId FROM ChatRoomMember WHERE number LIKE ?)";
	/**
	 * Takes one ? (the member); when it follows "chatRoomId = ? AND", the member becomes the
	 * second argument.
	 */
	private static final String UNREAD = "isRead = 0 AND isSendByMe = 0 AND chatTo = ?";

	/**
	 * Both helper handlers are built once in the constructor and reused by every call on this
	 * instance.
	 */
	private AonChatRoomMemberDbHandler mMemberDbHandler = null;
	private AonChatDbHandler mChatDbHandler = null;

	public AonChatRoomDbHandler(Context context) {
		super(context);
		mMemberDbHandler = new AonChatRoomMemberDbHandler(context);
		mChatDbHandler = new AonChatDbHandler(context);
	}

	/**
	 * Stores the room and one member row per member; returns the room's new _id.
	 */
	public long insert(AonChatRoom chatRoom) {
		ContentValues values = new ContentValues();

		values.put("name", chatRoom.getName());
		values.put("createTime", chatRoom.getCreateTime());
		values.put("lastUpdateTime", chatRoom.getLastUpdateTime());

		// The new row id becomes the chatRoomId of every member row written below.
		long id = insert(values);

		// A room with a null member list is stored with no member rows.
		if (chatRoom.getMembers() != null) {
			for (String member : chatRoom.getMembers()) {
				mMemberDbHandler.insert(id, member);
			}
		}

		return id;
	}

	/**
	 * Deletes the room with its member rows and its messages.
	 */
	public boolean delete(int id) {
		// The id goes in as a string because selection arguments are strings; the same array
		// serves all three deletes.
		String[] whereArgs = new String[]{id + ""};
		// Messages and members go first so no rows are left pointing at a removed room; only the
		// result of the room-row delete is returned.
		mChatDbHandler.delete("chatRoomId = ?", whereArgs);
		mMemberDbHandler.delete("chatRoomId = ?", whereArgs);
		return delete("_id = ?", whereArgs);
	}

	public boolean updateLastUpdateTime(int id, long lastUpdateTime) {
		ContentValues values = new ContentValues();
		values.put("lastUpdateTime", lastUpdateTime);
		return update(values, "_id = ?", new String[]{id + ""});
	}

	/**
	 * Every room, in ascending order of sortField (one of the AonChatRoom.FIELD_ constants).
	 */
	public ArrayList<AonChatRoom> queryWithOrder(int sortField) {
		// A null selection puts no filter on the query, so every room is returned.
		return queryRooms(sortField, null, null, true);
	}

	/**
	 * Returns the room with this _id, or null when there is none.
	 */
	public AonChatRoom queryById(int id) {
		// Filtering on _id gives at most one row in practice, so only the first element is used.
		ArrayList<AonChatRoom> list = queryRooms(AonChatRoom.FIELD_ID, "_id = ?", new String[]{id + ""}, true);

		if(list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	/**
	 * The rooms that have this member.
	 */
	public ArrayList<AonChatRoom> queryByMember(String member, int sortField, boolean isAsc) {
		return queryByMember(member, false, sortField, isAsc);
	}

	/**
	 * The rooms that have this member; with isPartial, the rooms with a member whose number
	 * contains the text.
	 */
	public ArrayList<AonChatRoom> queryByMember(String member, boolean isPartial, int sortField, boolean isAsc) {
		if (isPartial) {
			// For example, the member "912" becomes the pattern "%912%", which matches any number
			// containing 912.
			return queryRooms(sortField, MEMBER_ROOMS_LIKE, new String[]{"%" + member + "%"}, isAsc);
		}
		return queryRooms(sortField, MEMBER_ROOMS, new String[]{member}, isAsc);
	}

	/**
	 * With isAnd, the rooms that have every one of the members (and maybe others); otherwise the
	 * rooms that have at least one of them. Ascending order of sortField.
	 */
	public ArrayList<AonChatRoom> queryByMember(ArrayList<String> members, boolean isAnd, int sortField) {
		StringBuilder selection = new StringBuilder();
		// The arguments keep the list order, and each MEMBER_ROOMS clause or IN placeholder uses
		// one of them. With ["a","b"] and isAnd the selection is two MEMBER_ROOMS clauses joined
		// by AND; otherwise it is "... number IN (?, ?)". An empty list gives an empty selection
		// string.
		String[] selectionArgs = members.toArray(new String[members.size()]);

		if (isAnd) {
			for (int i = 0; i < members.size(); i++) {
				if (i > 0) {
					selection.append(" AND ");
				}
				selection.append(MEMBER_ROOMS);
			}
		} else {
			selection.append("_id IN (SELECT chatRoomId FROM ChatRoomMember WHERE number IN (");
			for (int i = 0; i < members.size(); i++) {
				selection.append(i > 0 ? ", ?" : "?");
			}
			selection.append("))");
		}

		return queryRooms(sortField, selection.toString(), selectionArgs, true);
	}

	/**
	 * The rooms of the member, each with its last message, whether that message is read, and the
	 * member's unread count, read in one query.
	 */
	public ArrayList<AonChatRoom> queryWithLastMessageByMember(String member, boolean isPartial, int sortField, boolean isAsc) {
		// The %s is filled with one Chat column. Ties on createTime go to the higher _id, the same
		// order queryLastChat uses, so both pick the same message. A room with no messages gets
		// null from this subquery.
		String lastChat = "SELECT %s FROM Chat c WHERE c.chatRoomId = r._id ORDER BY c.createTime DESC, c._id DESC LIMIT 1";
		// An unknown sortField gives null, and then the SQL has no ORDER BY clause.
		String orderBy = translateColumnName(sortField);
		String sql = "SELECT r._id, r.name, r.createTime, r.lastUpdateTime"
				+ ", (" + String.format(lastChat, "c.textMessage") + ") AS lastMessage"
				+ ", (" + String.format(lastChat, "c.isRead") + ") AS lastIsRead"
				+ ", (SELECT COUNT(*) FROM Chat c WHERE c.chatRoomId = r._id"
				+ " AND c.isRead = 0 AND c.isSendByMe = 0 AND c.chatTo = ?) AS unread"
				+ " FROM ChatRoom r WHERE r." + (isPartial ? MEMBER_ROOMS_LIKE : MEMBER_ROOMS)
				+ (orderBy == null ? "" : " ORDER BY r." + orderBy + (isAsc ? "" : " DESC"));

		ArrayList<AonChatRoom> rooms = new ArrayList<AonChatRoom>();
		SQLiteDatabase db = getReadableDatabase();
		synchronized (db) {
			// The arguments follow the order of the placeholders: the unread subquery's chatTo
			// comes first in the select list, then the member filter in WHERE.
			Cursor cursor = db.rawQuery(sql, new String[]{member, isPartial ? "%" + member + "%" : member});
			for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
				// readRecord reads only the four room columns by name, so the three extra columns
				// are read separately below.
				AonChatRoom room = (AonChatRoom) readRecord(cursor);
				room.setLastMessage(cursor.getString(cursor.getColumnIndex("lastMessage")));
				room.setLastMessageIsRead(cursor.getInt(cursor.getColumnIndex("lastIsRead")) == 1);
				room.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread")));
				rooms.add(room);
			}
			cursor.close();
		}

		// Members are read after the cursor is closed and the lock is released, with one member
		// query per room.
		readMembers(rooms);
		return rooms;
	}

	public int queryChatCount(int chatRoomId) {
		return countChat("chatRoomId = ?", new String[]{chatRoomId + ""});
	}

	/**
	 * The flags are compared as "1" or "0", which is how isSendByMe and isSent are matched in the
	 * Chat table.
	 */
	public int queryChatCount(int chatRoomId, boolean isSender, boolean isSent) {
		return countChat("chatRoomId = ? AND isSendByMe = ? AND isSent = ?",
				new String[]{chatRoomId + "", isSender ? "1" : "0", isSent ? "1" : "0"});
	}

	public int queryUnreadChatCount(int chatRoomId, String member) {
		return countChat("chatRoomId = ? AND " + UNREAD, new String[]{chatRoomId + "", member});
	}

	public int queryAllUnreadChatCount(String member) {
		return countChat(UNREAD, new String[]{member});
	}

	/**
	 * The room's latest message by create time, or null when it has none.
	 */
	public AonChat queryLastChat(int chatRoomId) {
		AonChat chat = null;
		SQLiteDatabase db = getReadableDatabase();
		synchronized (db) {
			// The limit of "1" with newest-first ordering returns only the latest message.
			Cursor cursor = db.query("Chat", mChatDbHandler.getColumns(), "chatRoomId = ?",
					new String[]{chatRoomId + ""}, null, null, "createTime DESC, _id DESC", "1");
			if (cursor.moveToFirst()) {
				chat = (AonChat) mChatDbHandler.readRecord(cursor);
			}
			cursor.close();
		}
		return chat;
	}

	private int countChat(String selection, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		synchronized (db) {
			// queryNumEntries returns a long, which is narrowed to int here.
			return (int) DatabaseUtils.queryNumEntries(db, "Chat", selection, selectionArgs);
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<AonChatRoom> queryRooms(int sortField, String selection, String[] selectionArgs, boolean isAsc) {
		// The cast holds because every element is built by readRecord below; the rooms then get
		// their members before they are returned.
		ArrayList<AonChatRoom> rooms = (ArrayList<AonChatRoom>) query(sortField, selection, selectionArgs, isAsc);
		readMembers(rooms);
		return rooms;
	}

	private void readMembers(ArrayList<AonChatRoom> rooms) {
		for (AonChatRoom room : rooms) {
			room.setMembers(mMemberDbHandler.queryMember(room.getId(), AonChatRoomMemberDbHandler.FIELD_ID, true));
		}
	}

	@Override
	protected String[] getColumns() {
		return new String[] {
				"_id"
				, "name"
				, "createTime"
				, "lastUpdateTime"
		};
	}

	/**
	 * Members are read afterwards from ChatRoomMember.
	 */
	@Override
	protected Object readRecord(Cursor cursor) {
		// Members are passed as null here; readMembers fills them once the cursor rows have been
		// read.
		AonChatRoom chatRoom = new AonChatRoom(
				cursor.getInt(cursor.getColumnIndex("_id"))
				, cursor.getLong(cursor.getColumnIndex("createTime"))
				, null);

		chatRoom.setName(cursor.getString(cursor.getColumnIndex("name")));
		chatRoom.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));

		return chatRoom;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String translateColumnName(int columnId) {
		// An id outside the four cases gives null.
		String columnName = null;

		switch(columnId) {
		case AonChatRoom.FIELD_ID:
			columnName = "_id";
			break;
		case AonChatRoom.FIELD_CREATE_TIME:
			columnName = "createTime";
			break;
		case AonChatRoom.FIELD_NAME:
			columnName = "name";
			break;
		case AonChatRoom.FIELD_LAST_UPDATE_TIME:
			columnName = "lastUpdateTime";
			break;
		}

		return columnName;
	}
}
