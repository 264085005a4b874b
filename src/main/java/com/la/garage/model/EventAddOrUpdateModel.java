/*
 * Serializable event payload holding an int type, an addOrUpdate flag that starts at 0, and an
 * untyped obj that receivers must cast.
 */
package com.la.garage.model;

import java.io.Serializable;

public class EventAddOrUpdateModel implements Serializable {
	private int type;
	private int addOrUpdate = 0;
	private Object obj;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAddOrUpdate() {
		return addOrUpdate;
	}

	public void setAddOrUpdate(int addOrUpdate) {
		this.addOrUpdate = addOrUpdate;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
