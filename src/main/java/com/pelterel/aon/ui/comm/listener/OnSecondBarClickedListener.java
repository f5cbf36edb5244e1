package com.pelterel.aon.ui.comm.listener;

/**
 * Callback for the secondary bar's add-chat-room button.
 */
public abstract interface OnSecondBarClickedListener {
	public abstract void onAddChatRoomBtnClicked();
}
