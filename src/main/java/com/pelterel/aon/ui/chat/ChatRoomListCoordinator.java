/*
 * Sits between the chat screens and the AonChatRoomHandler singleton and fixes the sort field,
 * sort direction and member-matching mode for each kind of room list. getChatRoom(String) builds
 * each room's last message and unread count with two extra queries per room;
 * getChatRoomWithLastMessage gets the same data from one query.
 */
package com.pelterel.aon.ui.chat;

import android.app.Activity;
import android.content.Context;

import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;
import com.pelterel.aon.logic.common.SecondaryNumber;

import java.util.ArrayList;

/**
 * ChatRoomListCoordinator定義: <br>
 * 聊天室列表的管理者
 *
 */
public class ChatRoomListCoordinator {
	private Context mContext;
	private AonChatRoomHandler mChatRoomHandler;

	/**
	 * 建構子
	 *
	 * @param context
	 * @param activity
	 */
	public ChatRoomListCoordinator(Context context, Activity activity) {
		this.mContext = context;
		// The shared handler is fetched once and kept for the coordinator's lifetime.
		mChatRoomHandler = AonChatRoomHandler.getInstance(mContext);
	}

	/**
	 * The rooms whose members include every given number, oldest room first.
	 */
	public ArrayList<AonChatRoom> getChatRoom(ArrayList<String> members) {
		// true asks for rooms holding every member rather than any member, and FIELD_ID ascending
		// puts the lowest room id first.
		return mChatRoomHandler.getChatRoomWithMember(members, true, AonChatRoom.FIELD_ID, true);
	}

	/**
	 * The rooms of the number, latest updated first, each with its last message and the number's
	 * unread count, read room by room.
	 */
	public ArrayList<AonChatRoom> getChatRoom(String msisdn) {
		ArrayList<AonChatRoom> rooms = mChatRoomHandler.getChatRoomWithMember(msisdn,
				AonChatRoom.FIELD_LAST_UPDATE_TIME, false);
		for (AonChatRoom room : rooms) {
			// Room ids are passed as strings. With N rooms this method makes 2N+1 queries in all.
			AonChat lastChat = mChatRoomHandler.getLastChat(String.valueOf(room.getId()));
			// A room with no messages keeps its last message unset.
			if (lastChat != null) {
				room.setLastMessage(lastChat.getMessage());
				room.setLastMessageIsRead(lastChat.isRead());
			}
			room.setUnreadCount(mChatRoomHandler.getUnreadMessageCount(String.valueOf(room.getId()), msisdn));
		}
		return rooms;
	}

	/**
	 * Same list as getChatRoom(String), read in one query.
	 */
	public ArrayList<AonChatRoom> getChatRoomWithLastMessage(String msisdn) {
		return mChatRoomHandler.getChatRoomWithLastMessageByMember(msisdn,
				AonChatRoom.FIELD_LAST_UPDATE_TIME, false);
	}

	public AonChatRoom getChatRoomById(String chatroomId) {
		return mChatRoomHandler.getChatRoom(chatroomId);
	}

	/**
	 * Returns the existing room of these members, or a new one.
	 */
	public AonChatRoom createChatRoom(ArrayList<String> members, String name) {
		return mChatRoomHandler.createChatRoom(members, name);
	}

	/**
	 * Unread messages to the number, over all its rooms.
	 */
	public int countTotalUnreadMessageBySql(SecondaryNumber number) {
		// number must not be null; the activity checks this before calling.
		return mChatRoomHandler.getAllUnreadMessageCount(number.getMsisdn());
	}
}
