/*
 * Response with data declared as a List of UserInfoEntity, so Gson fills it with its default list
 * implementation.
 */
package com.la.garage.http.json;

import com.nortavik.entity.UserInfoEntity;

import java.util.List;

/**
 * 查询所有用户
 */
public class UserInfoEntityListJson extends CommonJson{
	private List<UserInfoEntity> data;
	public void setData(List<UserInfoEntity> data) {
		this.data = data;
	}
	public List<UserInfoEntity> getData() {
		return data;
	}
	
}
