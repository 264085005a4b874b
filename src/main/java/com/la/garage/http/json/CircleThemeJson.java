/*
 * Response holding a list of ThemeEntity items in data, beside the CommonJson fields.
 */
package com.la.garage.http.json;

import com.nortavik.entity.ThemeEntity;

import java.util.ArrayList;

public class CircleThemeJson extends CommonJson{
	private ArrayList<ThemeEntity> data ;

	public ArrayList<ThemeEntity> getData() {
		return data;
	}

	public void setData(ArrayList<ThemeEntity> data) {
		this.data = data;
	} 
	
	
}
