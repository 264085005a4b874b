/*
 * Response type pairing the CommonJson fields with a data list of BrandModelVo entries, read and
 * replaced whole through getData and setData.
 */
package com.la.garage.http.json;

import com.nortavik.api.vo.BrandModelVo;

import java.util.ArrayList;

/**
 * 汽车品牌车系
 */
public class CarBrandModelJson extends CommonJson{
	private ArrayList<BrandModelVo> data;

	public ArrayList<BrandModelVo> getData() {
		return data;
	}

	public void setData(ArrayList<BrandModelVo> data) {
		this.data = data;
	}
}
