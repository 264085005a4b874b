/*
 * Response with a data list of InformationCommentEntity, beside the CommonJson fields; getData
 * returns the same list instance that setData stored.
 */
package com.la.garage.http.json;

import com.nortavik.entity.InformationCommentEntity;

import java.util.ArrayList;

/**
 *车圈新闻评论
 */
public class NewsCommentJson extends CommonJson{
	private ArrayList<InformationCommentEntity> data;

	public ArrayList<InformationCommentEntity> getData() {
		return data;
	}

	public void setData(ArrayList<InformationCommentEntity> data) {
		this.data = data;
	}
}
