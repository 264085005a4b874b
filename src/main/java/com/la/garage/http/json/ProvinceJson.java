/*
 * Region data with provinces and cities held in two separate lists. It does not extend CommonJson,
 * and the capitalised field names mean Gson reads the JSON keys Province and City as written.
 */
package com.la.garage.http.json;

import com.la.garage.model.CityModel;
import com.la.garage.model.ProvinceModel;

import java.util.ArrayList;

/**
 *获取地区
 */
public class ProvinceJson {
	private ArrayList<ProvinceModel> Province;
	private ArrayList<CityModel> City;

	public ArrayList<ProvinceModel> getProvince() {
		return Province;
	}

	public void setProvince(ArrayList<ProvinceModel> province) {
		Province = province;
	}

	public ArrayList<CityModel> getCity() {
		return City;
	}

	public void setCity(ArrayList<CityModel> city) {
		City = city;
	}

	
}
