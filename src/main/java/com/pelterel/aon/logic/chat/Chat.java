/*
 * Holds one chat message: its room and own ids, sender and recipient, creation time, text,
 * optional media name, type and bytes, and read, sent and sent-by-me flags. The constructor fills
 * the identity and content fields through setters; read and sent start false and the media bytes
 * start null. The identity setters are protected, so code outside the package and its subclasses
 * can change only the text, media name and bytes, and the three flags.
 */
package com.pelterel.aon.logic.chat;

import java.util.Arrays;

public abstract class Chat {
	private String mChatRoomId = null;
	private String mId = null;
	private String mFromMember = null;
	private String mToMember = null;
	private long mCreateTime = 0;
	private String mMessage = null;
	private boolean mIsRead = false;
	private boolean mIsSent = false;
	private boolean mIsSendByMe = false;
	private String mMediaFilename = null;
	/**
	 * Not set by the constructor; stays null until setMediaContent is called, even when a media
	 * filename is given.
	 */
	private byte[] mMediaContent = null;
	private String mMediaType = null;
	
	public Chat(String chatRoomId, String id, String from, String to, long createTime, String message, String mediaFilename, String mediaType, boolean isSendByMe)
	{
		setChatRoomId(chatRoomId);
		setId(id);
		setFromMember(from);
		setToMember(to);
		setCreateTime(createTime);
		setMessage(message);
		setMediaFilename(mediaFilename);
		setMediaType(mediaType);
		setIsSendByMe(isSendByMe);
	}

	protected void setFromMember(String from) {
		mFromMember = from;
	}

	protected void setChatRoomId(String chatRoomId) {
		mChatRoomId = chatRoomId;
	}

	protected void setToMember(String to) {
		mToMember = to;
	}

	protected void setCreateTime(long createTime) {
		mCreateTime = createTime;
	}

	protected void setId(String id) {
		mId = id;
	}
	
	protected void setMediaType(String type) {
		this.mMediaType = type;
	}

	public String getChatRoomId() {
		return mChatRoomId;
	}

	public String getFromMember() {
		return mFromMember;
	}

	public String getToMember() {
		return mToMember;
	}

	public String getMessage() {
		return mMessage;
	}
	
	public void setMessage(String message)
	{
		this.mMessage = message;
	}

	public boolean isRead() {
		return mIsRead;
	}
	
	public void setIsRead(boolean isRead) {
		this.mIsRead = isRead;
	}
	
	public boolean isSent() {
		return mIsSent;
	}
	
	public void setIsSent(boolean isSent) {
		this.mIsSent = isSent;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public String getId() {
		return mId;
	}

	public String getMediaFilename() {
		return mMediaFilename;
	}

	public void setMediaFilename(String mediaFilename) {
		this.mMediaFilename = mediaFilename;
	}
	
	public String getMediaType() {
		return mMediaType;
	}

	public byte[] getMediaContent() {
		return mMediaContent;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show through getMediaContent.
	 */
	public void setMediaContent(byte[] mediaContent) {
		this.mMediaContent = mediaContent;
	}

	public boolean isSendByMe()
	{
		return mIsSendByMe;
	}
	
	public void setIsSendByMe(boolean isSendByMe)
	{
		this.mIsSendByMe = isSendByMe;
	}

	@Override
	public String toString() {
		// Prints every byte of the media content through Arrays.toString, so the string grows with
		// the attachment size; a null array prints as null.
		return "Chat [mChatRoomId=" + mChatRoomId + ", mId=" + mId
				+ ", mFromMember=" + mFromMember + ", mToMember=" + mToMember
				+ ", mCreateTime=" + mCreateTime + ", mMessage=" + mMessage
				+ ", mIsRead=" + mIsRead + ", mIsSent=" + mIsSent
				+ ", mIsSendByMe=" + mIsSendByMe + ", mMediaFilename="
				+ mMediaFilename + ", mMediaContent="
				+ Arrays.toString(mMediaContent) + ", mMediaType=" + mMediaType
				+ "]";
	}

}
