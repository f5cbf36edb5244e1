/*
 * Wraps the messaging library's Media type for chat, passing filename, type and content unchanged.
 */
package com.pelterel.aon.logic.chat;

import com.priretec.aon.messaging.entity.Media;

public class ChatMedia extends Media{

	public ChatMedia(String filename, String type, byte[] content) {
		super(filename, type, content);
	}
}
