/*
 * MMS message that adds a sent timestamp and a message id, and turns its attachments into Media
 * objects when they are read. The copy constructor takes the address, text, SMIL, sender and
 * attachment fields from another MMS message. getAttachments then converts any map entries and
 * stores the result, so later reads see only Media.
 */
package com.priretec.aon.messaging.entity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MMSMessageWithMediaAttachments extends MMSMessage implements IActivityLogManaged {
	private Timestamp sentDate;
	private String msgId;

	public MMSMessageWithMediaAttachments() { super(); }

	public MMSMessageWithMediaAttachments(MMSMessage msg) {
		this.setOa(msg.getOa());
		this.setDa(msg.getDa());
		this.setSmil(msg.getSmil());
		this.setText(msg.getText());
		this.setSenderName(msg.getSenderName());
		this.setAttachments(msg.getAttachments());
	}

	public void setSentDate(Timestamp sentDate) {
		this.sentDate = sentDate;
	}

	public Timestamp getSentDate() {
		return this.sentDate;
	}

	// Converts raw map attachments (filename/type/contents) into Media objects
	@Override
	public List<Media> getAttachments() {
		// A missing attachment list stays null rather than becoming empty, and the loop below is
		// skipped.
		List<Media> ret = super.getAttachments()==null ? null : new ArrayList<Media>();
		if (ret != null) {
			for (Object obj: super.getAttachments()) {

				// Entries that are neither Media nor Map are dropped, so the result can be shorter
				// than the stored list.
				if (obj instanceof Media)
					ret.add((Media)obj);
				else if (obj instanceof Map) {
					Map m = ((Map)obj);
					String filename = null;
					String type = null;
					byte[] contents = null;
					// Keys are matched case-insensitively through toString. A key that is absent
					// leaves its field null, so {FileName: "a.jpg", TYPE: "image/jpeg"} gives
					// Media("a.jpg", "image/jpeg", null). Values are cast, so a non-String name or
					// type, or contents that are not byte[], throw ClassCastException.
					for (Object key: m.keySet()) {
						if ("filename".equalsIgnoreCase(key.toString()))
							filename = (String)m.get(key);
						else if ("type".equalsIgnoreCase(key.toString()))
							type = (String)m.get(key);
						else if ("contents".equalsIgnoreCase(key.toString()))
							contents = (byte[])m.get(key);
					}
					ret.add(new Media(filename, type, contents));
				}


			}
		}
		// Writing the converted list back means the next call finds only Media entries and skips
		// map parsing; the stored list is replaced by this new one.
		super.setAttachments(ret);

		return ret;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
