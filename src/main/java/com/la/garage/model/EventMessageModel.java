/*
 * Event object with one read-state flag, false on a new instance until setHasRead sets it.
 */
package com.la.garage.model;

/**
 * Posted when push messages arrive (hasRead false) or were read (true).
 */
public class EventMessageModel {
	private boolean hasRead;

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
}
