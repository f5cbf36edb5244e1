/*
 * Chat message passed as thread id, id, from, to, time, text, media key and type and a sent-by-me
 * flag to Chat, plus an optional link to another AonChat; the FIELD_ constants number its fields,
 * and the setter comments refer to those numbers. The copy constructor passes only those
 * constructor values, so the copy's reference chat starts null.
 */
package com.pelterel.aon.logic.chat;

public class AonChat extends Chat {
	public static final int FIELD_ID = 1;
	public static final int FIELD_CHAT_ROOM_ID = 2;
	public static final int FIELD_FROM_MEMBER = 3;
	public static final int FIELD_TO_MEMBER = 4;
	public static final int FIELD_CREATE_TIME = 5;
	public static final int FIELD_MESSAGE = 6;
	public static final int FIELD_MEDIA = 7;
	public static final int FIELD_IS_READ = 8;
	public static final int FIELD_IS_SENT = 9;
	public static final int FIELD_IS_SEND_BY_ME = 10;
	private AonChat mReferenceChat;
	
	/**
	 * Constructor
	 */
	public AonChat(String threadId, String id, String from, String to, long time, String message, String mediaKey, String mediaType, boolean isSentByMe) {
		super(threadId, id, from, to, time, message, mediaKey, mediaType, isSentByMe);
	}
	
	/**
	 * Constructor: copy a new one from existing object
	 * @param other
	 */
	public AonChat(AonChat other){
		super(other.getChatRoomId(), other.getId(), other.getFromMember(), other.getToMember(), other.getCreateTime(), 
				other.getMessage(), other.getMediaFilename(), other.getMediaType(), other.isSendByMe());
	}
	
	/**
	 * Both media type and media filename must be non-null; empty strings still count as media.
	 */
	public boolean hasMedia(){
		if (getMediaType()!=null && getMediaFilename()!=null){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Field 5
	 * @param time
	 */
	@Override
	public void setCreateTime(long time) {
		super.setCreateTime(time);
	}
	
	/**
	 * Field 7
	 * @param type
	 */
	@Override
	public void setMediaType(String type){
		super.setMediaType(type);
	}
	
	/**
	 * @return the mReferenceChat
	 */
	public AonChat getReferenceChat() {
		return mReferenceChat;
	}

	/**
	 * @param aChat the mReferenceChat to set
	 */
	public void setReferenceChat(AonChat aChat) {
		this.mReferenceChat = aChat;
	}
}
