/*
 * Serializable city holding a name and the id of its province, both read-only here.
 */
package com.la.garage.model;

import java.io.Serializable;

public class CityModel implements Serializable {

	private String Name;
	private String ProvinceID;

	public String getName() {
		return Name;
	}

	public String getProvinceID() {
		return ProvinceID;
	}
}
