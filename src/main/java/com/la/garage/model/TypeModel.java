/*
 * Serializable menu option holding an id, a name and a drawable icon id, which Keeper fills in;
 * the id can be set but has no getter.
 */
package com.la.garage.model;

import java.io.Serializable;

public class TypeModel implements Serializable {
	private int typeId;
	private String typeName;
	private int iconResId;

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
