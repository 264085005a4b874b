/*
 * Reply body whose data field holds a list of CarbarnVo records, added to the CommonJson fields.
 */
package com.la.garage.http.json;

import com.nortavik.api.vo.CarbarnVo;

import java.util.ArrayList;

/**
 * 车库信息
 */
public class CarBarnVoJson extends CommonJson{
	private ArrayList<CarbarnVo> data;

	public ArrayList<CarbarnVo> getData() {
		return data;
	}

	public void setData(ArrayList<CarbarnVo> data) {
		this.data = data;
	}
	
}
