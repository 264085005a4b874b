/*
 * Response whose data is a single UserInfoEntity, while UserInfoJson carries a UserLoginEntity
 * instead.
 */
package com.la.garage.http.json;

import com.nortavik.entity.UserInfoEntity;

/**
 * 获取 登录后返回数据实体
 */
public class UserInfoEntityJson extends CommonJson{
	private UserInfoEntity data;
	public UserInfoEntity getData() {
		return data;
	}

	public void setData(UserInfoEntity data) {
		this.data = data;
	}
}
