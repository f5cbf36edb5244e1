/*
 * Chat room with an id, creation time and member numbers; toString lists all fields.
 */
package com.pelterel.aon.logic.chat;

import java.util.ArrayList;

public class AonChatRoom extends ChatRoom {
	public static final int FIELD_ID = 1;
	public static final int FIELD_CREATE_TIME = 2;
	public static final int FIELD_NAME = 4;
	public static final int FIELD_LAST_UPDATE_TIME = 5;
	
	/**
	 * Constructor
	 */
	public AonChatRoom(int id, long createTime, ArrayList<String> members){
		super(id, createTime, members);
	}
	
	/**
	 * Returns the first member not equal to primary, or null when members or primary are null or
	 * every member equals primary.
	 */
	public String getSecondaryNumber(String primary){
		if (mMembers !=null && primary != null){
			for (String m: mMembers){
				if (!primary.equals(m)){
					return m;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "AonChatRoom [mId=" + mId + ", mCreateTime=" + mCreateTime
				+ ", mMembers=" + mMembers + ", mName=" + mName
				+ ", mLastUpdateTime=" + mLastUpdateTime + ", mLastMessage="
				+ mLastMessage + ", mLastMessageIsRead=" + mLastMessageIsRead
				+ ", mUnreadCount=" + mUnreadCount + "]";
	}	
}
