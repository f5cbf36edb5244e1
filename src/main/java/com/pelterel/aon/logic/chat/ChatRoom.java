/*
 * Holds a chat room's id, creation time, member list, name, last update time, and a summary of its
 * last message and unread count. The constructor sets only the id, members and creation time; the
 * other fields keep their defaults until set.
 */
package com.pelterel.aon.logic.chat;

import java.util.ArrayList;

public abstract class ChatRoom {
	protected int mId = 0;
	protected long mCreateTime = 0;
	protected ArrayList<String> mMembers = null;
	protected String mName = null;
	protected long mLastUpdateTime = 0;
	protected String mLastMessage = null;
	protected boolean mLastMessageIsRead = false;
	protected int mUnreadCount = 0;

	public ChatRoom(int id, long createTime, ArrayList<String> members) {
		setId(id);
		setMembers(members);
		setCreateTime(createTime);
	}
	
	public void setMembers(ArrayList<String> members)
	{
		// Keeps the caller's list itself, not a copy, so getMembers returns that same list and
		// edits made through either side change the room.
		this.mMembers = members;
	}
	
	public ArrayList<String> getMembers()
	{
		return mMembers;
	}
	
	public int getId() {
		return mId;
	}

	public long getCreateTime() {
		return mCreateTime;
	}
	
	public String getName() {
		return mName;
	}
	
	
	public void setName(String name) {
		mName = name;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long mLastUpdateTime) {
		this.mLastUpdateTime = mLastUpdateTime;
	}

	/**
	 * Id and creation time are protected, so only subclasses and the package can change them.
	 */
	protected void setId(int id) {
		mId = id;
	}

	protected void setCreateTime(long createTime) {
		mCreateTime = createTime;
	}
	
	public void setLastMessage(String message)
	{
		this.mLastMessage = message;
	}
	
	public String getLastMessage()
	{
		return mLastMessage;
	}
	
	public void setUnreadCount(int count)
	{
		this.mUnreadCount = count;
	}
	
	public int getUnreadCount()
	{
		return mUnreadCount;
	}
	
	public void setLastMessageIsRead(boolean isRead)
	{
		this.mLastMessageIsRead = isRead;
	}
	
	public boolean getLastMessageIsRead()
	{
		return mLastMessageIsRead;
	}
}
