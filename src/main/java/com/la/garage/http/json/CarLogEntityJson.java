/*
 * Wraps a list of CarLogEntity under data on top of CommonJson; the getter hands back the stored
 * list, not a copy.
 */
package com.la.garage.http.json;

import com.nortavik.entity.CarLogEntity;

import java.util.ArrayList;

/**
 *车日志实体
 */
public class CarLogEntityJson extends CommonJson{
	private ArrayList<CarLogEntity> data;

	public ArrayList<CarLogEntity> getData() {
		return data;
	}

	public void setData(ArrayList<CarLogEntity> data) {
		this.data = data;
	}
		
}
