/*
 * Plain event object filled through setters and read by subscribers; type decides what kind of
 * item id refers to.
 */
package com.la.garage.model;

/**
 * Posted when a comment was added: type 2 is a circle theme, id is the theme id.
 */
public class EventCommentModel {
	private int type;
	private int id;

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
}
