/*
 * Contract for messages that record when they were sent, as a SQL timestamp.
 */
package com.priretec.aon.messaging.entity;

import java.sql.Timestamp;

public interface IActivityLogManaged {
	public void setSentDate(Timestamp sentDate);
	public Timestamp getSentDate();
}
