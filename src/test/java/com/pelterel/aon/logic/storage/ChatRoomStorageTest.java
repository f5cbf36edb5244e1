/*
 * Tests chat room storage on Robolectric's SQLite with a plain Application. Rooms created through
 * AonChatRoomHandler are reused for the same member set in any order and found by any subset of
 * their members. Unread counts include only chats that were received and unread. Rooms are listed
 * by last update time with their last message, and removing a room removes its members and chats.
 * Chats are inserted directly through AonChatDbHandler. Because the handlers keep static state,
 * setUp first runs tearDown, then takes fresh handlers.
 */
package com.pelterel.aon.logic.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ChatRoom, ChatRoomMember and Chat tables through AonChatRoomHandler; chats are stored the
 * way AonChatHandler stores them, through AonChatDbHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRoomStorageTest {

	/**
	 * Three distinct numbers; the tests rely only on their being different.
	 */
	private static final String ME = "85261110001";
	private static final String PEER = "85291110002";
	private static final String OTHER = "85291110003";

	private AonChatRoomHandler mRooms;
	private AonChatDbHandler mChats;

	@Before
	public void setUp() {
		// one database per test: the handlers share static state
		tearDown();

		Context context = RuntimeEnvironment.getApplication();
		mRooms = AonChatRoomHandler.getInstance(context);
		mChats = new AonChatDbHandler(context);
	}

	@After
	public void tearDown() {
		DatabaseHandler.closeDatabase();
		// Dropping the shared open helper makes the next handler open the database afresh for this
		// test's Application.
		DatabaseHandler.mDatabaseOpenHelper = null;
		AonChatRoomHandler.destroyInstance();
	}

	private static ArrayList<String> members(String... numbers) {
		return new ArrayList<String>(Arrays.asList(numbers));
	}

	private long storeChat(AonChatRoom room, String from, String to, long time, String text,
			boolean isRead, boolean isSendByMe) {
		// The room id is passed as a string; read and sent flags are set after construction, and
		// the id insert returns is passed back.
		AonChat chat = new AonChat("" + room.getId(), "0", from, to, time, text, null, null, isSendByMe);
		chat.setIsRead(isRead);
		chat.setIsSent(true);
		return mChats.insert(chat);
	}

	@Test
	public void createChatRoomReusesTheRoomOfTheSameMembers() {
		AonChatRoom room = mRooms.createChatRoom(members(ME, PEER), "");
		// Members in reverse order still resolve to the first room, so only the group adds a
		// second room.
		AonChatRoom again = mRooms.createChatRoom(members(PEER, ME), "");
		AonChatRoom group = mRooms.createChatRoom(members(ME, PEER, OTHER), "group");

		assertEquals(room.getId(), again.getId());
		assertEquals(2, mRooms.getChatRoom().size());
		assertEquals(members(ME, PEER), mRooms.getChatRoom("" + room.getId()).getMembers());
		// a room is found by any subset of its members
		assertEquals(2, mRooms.getChatRoomWithMember(members(ME, PEER), true, AonChatRoom.FIELD_ID, true).size());
		assertEquals(group.getId(), mRooms.getChatRoomWithMember(members(PEER, OTHER), true, AonChatRoom.FIELD_ID, true).get(0).getId());
		// OTHER plus a number in no room matches nothing, so every given member must be in the
		// room.
		assertEquals(0, mRooms.getChatRoomWithMember(members(OTHER, "85290000000"), true, AonChatRoom.FIELD_ID, true).size());
	}

	@Test
	public void unreadCountsOnlyReceivedUnreadChatsToTheMember() {
		AonChatRoom room = mRooms.createChatRoom(members(ME, PEER), "");
		AonChatRoom room2 = mRooms.createChatRoom(members(ME, OTHER), "");
		storeChat(room, PEER, ME, 1000L, "unread", false, false);
		storeChat(room, PEER, ME, 2000L, "read", true, false);
		storeChat(room, ME, PEER, 3000L, "mine", false, true);
		storeChat(room2, OTHER, ME, 4000L, "unread too", false, false);

		// Only PEER's unread chat to ME counts: the read chat and ME's own chat are left out, and
		// PEER gets 0 because it received nothing unread.
		assertEquals(1, mRooms.getUnreadMessageCount("" + room.getId(), ME));
		assertEquals(0, mRooms.getUnreadMessageCount("" + room.getId(), PEER));
		// One unread received chat in each of the two rooms gives 2.
		assertEquals(2, mRooms.getAllUnreadMessageCount(ME));
		assertEquals(3, mRooms.getMessageCount("" + room.getId()));
		assertEquals(1, mRooms.getMessageCount("" + room.getId(), true, true));
		// The last chat is ME's own at time 3000, the latest of the three.
		assertEquals("mine", mRooms.getLastChat("" + room.getId()).getMessage());
	}

	@Test
	public void roomsWithLastMessageComeLatestUpdatedFirst() {
		AonChatRoom older = mRooms.createChatRoom(members(ME, PEER), "");
		AonChatRoom newer = mRooms.createChatRoom(members(ME, OTHER), "");
		storeChat(older, PEER, ME, 1000L, "first", false, false);
		storeChat(older, PEER, ME, 5000L, "latest", false, false);
		AonChatRoomDbHandler roomDb = new AonChatRoomDbHandler(RuntimeEnvironment.getApplication());
		// Update times are set directly, older at 9000 and newer at 8000, so descending order puts
		// the room created first at the top.
		roomDb.updateLastUpdateTime(older.getId(), 9000L);
		roomDb.updateLastUpdateTime(newer.getId(), 8000L);

		ArrayList<AonChatRoom> rooms = mRooms.getChatRoomWithLastMessageByMember(ME, AonChatRoom.FIELD_LAST_UPDATE_TIME, false);

		assertEquals(older.getId(), rooms.get(0).getId());
		assertEquals("latest", rooms.get(0).getLastMessage());
		assertFalse(rooms.get(0).getLastMessageIsRead());
		// Both of the older room's chats were received and unread, giving 2.
		assertEquals(2, rooms.get(0).getUnreadCount());
		assertEquals(members(ME, PEER), rooms.get(0).getMembers());
		// The newer room has no chats: no last message and zero unread.
		assertNull(rooms.get(1).getLastMessage());
		assertEquals(0, rooms.get(1).getUnreadCount());
	}

	@Test
	public void removeChatRoomDropsItsMembersAndChats() {
		AonChatRoom room = mRooms.createChatRoom(members(ME, PEER), "");
		storeChat(room, PEER, ME, 1000L, "gone", false, false);

		// removeChatRoom returns the room it removed.
		assertEquals(room.getId(), mRooms.removeChatRoom("" + room.getId()).getId());

		assertNull(mRooms.getChatRoom("" + room.getId()));
		assertTrue(mRooms.getChatRoomWithMember(ME, AonChatRoom.FIELD_ID, true).isEmpty());
		assertEquals(0, mRooms.getAllUnreadMessageCount(ME));
		// a new room for the same members starts empty
		AonChatRoom fresh = mRooms.createChatRoom(members(ME, PEER), "");
		assertEquals(0, mRooms.getMessageCount("" + fresh.getId()));
	}
}
