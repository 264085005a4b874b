/*
 * Event object for a change in likes: type and id name the item, and checkAddOrSub, set through
 * setCheckAddOrSub, records which way the count changed.
 */
package com.la.garage.model;

/**
 * Posted when a like was added or removed: type 1 is a news item, id is its id.
 */
public class EventThumbUpModel {
	private int type;
	private int id;
	private boolean checkAddOrSub;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCheckAddOrSub(boolean checkAddOrSub) {
		this.checkAddOrSub = checkAddOrSub;
	}
}
