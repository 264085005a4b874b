/*
 * Response with a data list of InformationEntity, beside the CommonJson fields; both accessors
 * just read or replace the field.
 */
package com.la.garage.http.json;

import com.nortavik.entity.InformationEntity;

import java.util.ArrayList;

/**
 *车圈新闻列表
 */
public class NewsJson extends CommonJson {
	private ArrayList<InformationEntity> data;

	public ArrayList<InformationEntity> getData() {
		return data;
	}

	public void setData(ArrayList<InformationEntity> data) {
		this.data = data;
	}
}
