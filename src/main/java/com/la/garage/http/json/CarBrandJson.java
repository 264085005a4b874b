/*
 * Response type for brands: CommonJson plus a data list of BrandVo, null when the key is absent.
 */
package com.la.garage.http.json;

import com.nortavik.api.vo.BrandVo;

import java.util.ArrayList;

/**
 * 汽车品牌
 */
public class CarBrandJson extends CommonJson{
	private ArrayList<BrandVo> data;

	public ArrayList<BrandVo> getData() {
		return data;
	}

	public void setData(ArrayList<BrandVo> data) {
		this.data = data;
	}
}
