/*
 * Serializable province holding read-only id and name strings.
 */
package com.la.garage.model;

import java.io.Serializable;

public class ProvinceModel implements Serializable {
	private String Id;
	private String Name;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}
}
