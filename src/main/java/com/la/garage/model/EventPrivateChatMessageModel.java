/*
 * Event object pairing a read-state flag with an optional sender id. A new instance has hasRead
 * false and privateChatUserId null until the setters run.
 */
package com.la.garage.model;

/**
 * Posted when chat messages arrive (hasRead false) or were read (true). privateChatUserId is the
 * sender, when known.
 */
public class EventPrivateChatMessageModel {
	private boolean hasRead;
	private String privateChatUserId;

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public void setPrivateChatUserId(String privateChatUserId) {
		this.privateChatUserId = privateChatUserId;
	}
}
