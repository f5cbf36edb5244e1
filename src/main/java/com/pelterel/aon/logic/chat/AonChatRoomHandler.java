/*
 * Keeps one shared handler that answers chat-room queries by turning string ids into integers and
 * passing them to the storage layer, and tells registered listeners about new rooms and new
 * messages. createChatRoom first searches for a room holding all the given members and inserts one
 * only when none is found; onChatAdded stamps the room's update time in storage. Each event goes
 * out on its own new thread, which reads a snapshot of the listener list taken under the list's
 * lock. Listeners therefore run off the caller's thread, and two events may reach them in either
 * order.
 */
package com.pelterel.aon.logic.chat;

import android.content.Context;

import com.pelterel.aon.logic.storage.AonChatRoomDbHandler;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class AonChatRoomHandler {
	private static final String TAG = "AonChatRoomHandler";
	private AonChatRoomDbHandler mDbHandler = null;
	private ArrayList<AonChatRoomListener> mListeners = null;
	/**
	 * Created lazily by getInstance and cleared by destroyInstance; the Context of the first call
	 * builds the storage handler, and Contexts passed later are ignored.
	 */
	private static AonChatRoomHandler sInstance = null;
	/**
	 * Event codes read by dispatchEvent to choose the listener callback; any other value makes it
	 * call nothing.
	 */
	private static final int EVENT_CHAT_ROOM_CREATED = 1;
	private static final int EVENT_CHAT_ROOM_MESSAGE_ARRIVED = 2;
	
	private AonChatRoomHandler(Context context)
	{
		mDbHandler = new AonChatRoomDbHandler(context);
		mListeners = new ArrayList<AonChatRoomListener>();
	}
	
	public static AonChatRoomHandler getInstance(Context context)
	{
		if(sInstance == null)
		{
			sInstance = new AonChatRoomHandler(context);
		}
		
		return sInstance;
	}
	
	/**
	 * Later getInstance calls build a new handler with a new storage handler and an empty listener
	 * list, so listeners added to the old one are not carried over.
	 */
	public static void destroyInstance()
	{
		sInstance = null;
	}
	
	public ArrayList<AonChatRoom> getChatRoom()
	{
		return mDbHandler.queryWithOrder(AonChatRoom.FIELD_ID);
	}
	
	public AonChatRoom getChatRoom(String id)
	{
		// Integer.parseInt throws NumberFormatException for ids that are not decimal integers, as
		// in every method here that takes a string room id.
		AonChatRoom chatRoom = mDbHandler.queryById(Integer.parseInt(id));
		
		return chatRoom;
	}
	
	public ArrayList<AonChatRoom> getChatRoomWithMember(String memberId, int orderBy, boolean isAsc)
	{
		return mDbHandler.queryByMember(memberId, orderBy, isAsc);
	}
	
	/**
	 * Removes the chat room with the given id from the DB and returns the room as it was before deletion.
	 */
	public ChatRoom removeChatRoom(String id) {
		// The room is read before the delete so it can still be returned afterwards.
		AonChatRoom c = mDbHandler.queryById(Integer.parseInt(id));
		
		mDbHandler.delete(Integer.parseInt(id));
		
		return c;
	}
	
	public void setChatRoomListener(AonChatRoomListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeChatRoomListener(AonChatRoomListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}
	
	public int getMessageCount(String id) {
		return mDbHandler.queryChatCount(Integer.parseInt(id));

	}

	public int getUnreadMessageCount(String id, String memberId) {
		return mDbHandler.queryUnreadChatCount(Integer.parseInt(id), memberId);
	}
	
	public int getAllUnreadMessageCount(String memberId) {
		return mDbHandler.queryAllUnreadChatCount(memberId);
	}
	
	public int getMessageCount(String id, boolean isSender, boolean isSent) {
		return mDbHandler.queryChatCount(Integer.parseInt(id), isSender, isSent);
	}
	
	public AonChat getLastChat(String chatRoomId)
	{
		AonChat ac = mDbHandler.queryLastChat(Integer.parseInt(chatRoomId));
		
		return ac;
	}

	/**
	 * Looks up chat rooms by a list of members; returns null for a null or empty list.
	 */
	public ArrayList<AonChatRoom> getChatRoomWithMember(ArrayList<String> members, boolean isAnd, int orderBy, boolean isAsc)
	{
		LogManager.d("getChatRoomWithMember", "members:" + members + ", criteriaAND:" + isAnd + ", order:" + orderBy + ", isAscending:" + isAsc);
		ArrayList<AonChatRoom> chatRooms = null;
		
		// Null or empty input gives null rather than an empty list, so createChatRoom checks for
		// both.
		if(members == null || members.size() == 0)
		{
			return chatRooms;
		}
		
		// One member goes to the single-member query, which honours isAsc; the list query takes
		// isAnd but no sort direction.
		if(members.size() == 1)
		{
			chatRooms = getChatRoomWithMember(members.get(0), orderBy, isAsc);
		}
		else
		{
			chatRooms = mDbHandler.queryByMember(members, isAnd, orderBy);
		}
		LogManager.d("getChatRoomWithMember", "got chatroom:" + chatRooms.size());
		
		return chatRooms;
	}
	
	public ArrayList<AonChatRoom> searchChatRoom(String searchCriteria, int orderBy, boolean isAsc)
	{
		ArrayList<AonChatRoom> chatRooms = null;
		
		// Unlike getChatRoomWithMember, a missing criterion yields an empty list here.
		if(searchCriteria == null)
		{
			return new ArrayList<AonChatRoom>();
		}
		
		chatRooms = mDbHandler.queryByMember(searchCriteria, true, orderBy, isAsc);
		
		return chatRooms;
	}
	
	public ArrayList<AonChatRoom> getChatRoomWithLastMessageByMember(String member, int sortBy, boolean isAsc)
	{
		ArrayList<AonChatRoom> chatRooms = null;
		
		chatRooms = mDbHandler.queryWithLastMessageByMember(member, false, sortBy, isAsc);
		LogManager.d("getChatRoomWithMember", "got chatroom:" + chatRooms.size());
		
		return chatRooms;
	}
	
	public AonChatRoom createChatRoom(ArrayList<String> members, String name)
	{
		// isAnd true asks for rooms containing all the members; for example members [a, b] match a
		// room only if both a and b are in it.
		ArrayList<AonChatRoom> chatRooms = getChatRoomWithMember(members, true, AonChatRoom.FIELD_ID, true);
		AonChatRoom chatRoom = null;
		
		// With null or empty members the lookup returns null, so a new room is still created.
		if(chatRooms == null || chatRooms.size() == 0)
		{
			LogManager.w(TAG, "no ChatRoom found, create a new one");
			long createTime = System.currentTimeMillis();
			// Id 0 is only a placeholder for the insert; the room is rebuilt with the id the
			// storage layer returns.
			AonChatRoom c = new AonChatRoom(0, createTime, members);
			
			c.setLastUpdateTime(createTime);
			c.setName(name);
			
			long id = mDbHandler.insert(c);
			
			// rebuild the room with the id assigned by the DB
			c = new AonChatRoom((int)id, createTime, members);
			
			c.setLastUpdateTime(createTime);
			c.setName(name);
			chatRoom = c;

			LogManager.d(TAG, "going to dispatch onChatRoomCreated");
			// The created event runs on a new thread, so listeners may be called after this method
			// has already returned the room.
			DispatchEventThread t = new DispatchEventThread();
			t.setEventType(EVENT_CHAT_ROOM_CREATED);
			t.setDispatchObject(c);
			t.start();
		}
		else
		{
			// An existing match is reused and no created event is sent.
			chatRoom = chatRooms.get(0);
			LogManager.w(TAG, "found ChatRoom, chatRooms member:" + chatRoom.getMembers().toString());
		}
		
		return chatRoom;
	}
	
	protected void onChatAdded(AonChat chat, AonChatRoom room)
	{
		LogManager.d(TAG, "going to dispatch onChatRoomAdded");
		// The stored update time is refreshed before the event thread starts, so listeners that
		// read storage see the new time; the room object handed to them is not changed here.
		mDbHandler.updateLastUpdateTime(room.getId(), System.currentTimeMillis());
		DispatchEventThread t = new DispatchEventThread();
		t.setEventType(EVENT_CHAT_ROOM_MESSAGE_ARRIVED);
		t.setDispatchObject(room);
		t.start();
	}
	
	protected void updateLastUpdateTime(String chatRoomId) {
		mDbHandler.updateLastUpdateTime(Integer.parseInt(chatRoomId), System.currentTimeMillis());
	}	

	/**
	 * The setters must be called before start(); Thread.start makes the values set earlier visible
	 * inside run().
	 */
	private class DispatchEventThread extends Thread
	{
		private Object dispatchObject = null;
		private int eventType = 0;
		
		public void setDispatchObject(Object dispatchObject)
		{
			this.dispatchObject = dispatchObject;
		}
		
		public void setEventType(int eventType)
		{
			this.eventType = eventType;
		}
		
		@Override
		public void run() {
			AonChatRoomHandler.this.dispatchEvent(eventType, dispatchObject);
		}
	}
	
	private void dispatchEvent(int eventType, Object dispatchObject)
	{
		if (mListeners != null) {
			ArrayList<AonChatRoomListener> listeners;
			synchronized (mListeners) {
				// Copying under the lock lets listeners add or remove themselves during a callback
				// without a ConcurrentModificationException, and keeps the lock free while
				// callbacks run.
				listeners = new ArrayList<AonChatRoomListener>(mListeners);
			}
			for (AonChatRoomListener listener : listeners) {
				switch (eventType) {
				case EVENT_CHAT_ROOM_CREATED:
					listener.onChatRoomCreated((AonChatRoom) dispatchObject);
					break;
				case EVENT_CHAT_ROOM_MESSAGE_ARRIVED:
					listener.onChatRoomStateChanged((AonChatRoom) dispatchObject);
					break;
				}
			}
		}	
	}
}
