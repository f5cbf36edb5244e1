/*
 * Callbacks from the chat details screen to its host: the contact and attachment buttons, and
 * whether a send succeeded.
 */
package com.pelterel.aon.ui.chat;

/**
 * Implemented by the activity that hosts ChatDetailsFragment.
 */
public interface OnChatDetailsClickedListener {
	void onAddFromContactClicked();

	void onAttachmetnButtonClicked();

	/**
	 * A message was sent in the room with this id.
	 */
	void onChatSent(String chatroomId);

	/**
	 * Sending failed with this result of the send (below 0).
	 */
	void onChatSendFail(int errorCode);
}
