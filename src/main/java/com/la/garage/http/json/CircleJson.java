/*
 * Carries circle entries under data in a LinkedList, so Gson builds that list type when parsing;
 * other fields come from CommonJson.
 */
package com.la.garage.http.json;

import com.nortavik.entity.CircleEntity;

import java.util.LinkedList;

/**
 *车友圈实体
 */
public class CircleJson extends CommonJson{
	private LinkedList<CircleEntity> data;

	public LinkedList<CircleEntity> getData() {
		return data;
	}

	public void setData(LinkedList<CircleEntity> data) {
		this.data = data;
	}
	
}
