/*
 * Response carrying a list of MessageInfoVo in data, together with the fields inherited from
 * CommonJson.
 */
package com.la.garage.http.json;

import com.nortavik.api.vo.MessageInfoVo;

import java.util.ArrayList;

/**
 * 车友圈消息  查询当前用户的消息列表
 */
public class MessageInfoVoJson extends CommonJson {
    private ArrayList<MessageInfoVo> data;

	public ArrayList<MessageInfoVo> getData() {
		return data;
	}

	public void setData(ArrayList<MessageInfoVo> data) {
		this.data = data;
	}
    
}
