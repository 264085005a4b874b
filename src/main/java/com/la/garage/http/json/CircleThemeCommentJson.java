/*
 * Response holding a list of ThemeCommentEntity items in data, in addition to the fields
 * CommonJson defines; no validation is done.
 */
package com.la.garage.http.json;

import com.nortavik.entity.ThemeCommentEntity;

import java.util.ArrayList;

public class CircleThemeCommentJson  extends CommonJson{
	private ArrayList<ThemeCommentEntity> data ;

	public ArrayList<ThemeCommentEntity> getData() {
		return data;
	}

	public void setData(ArrayList<ThemeCommentEntity> data) {
		this.data = data;
	} 
	
	
}
