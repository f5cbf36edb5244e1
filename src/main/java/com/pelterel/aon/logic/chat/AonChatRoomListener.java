package com.pelterel.aon.logic.chat;

/**
 * Receives new rooms and rooms with new messages, on a background thread.
 */
public interface AonChatRoomListener {
	public void onChatRoomCreated(AonChatRoom c);
	public void onChatRoomStateChanged(AonChatRoom c);
}
