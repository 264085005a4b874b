/*
 * CommonJson plus a data list of MessageCommentEntity; Gson leaves data null when the reply has no
 * data key.
 */
package com.la.garage.http.json;

import com.nortavik.entity.MessageCommentEntity;

import java.util.ArrayList;

/**
 *查询消息评论实体
 */
public class MessageCommentEntityJson extends CommonJson{
	private ArrayList<MessageCommentEntity> data;

	public ArrayList<MessageCommentEntity> getData() {
		return data;
	}

	public void setData(ArrayList<MessageCommentEntity> data) {
		this.data = data;
	}
}
