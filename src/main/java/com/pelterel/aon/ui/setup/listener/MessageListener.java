/*
 * Single callback that passes the text of a message screen when Next is clicked.
 */
package com.pelterel.aon.ui.setup.listener;

public interface MessageListener {
	void onMessageNextClicked(String message);
}
