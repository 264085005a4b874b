/*
 * Response whose data is a single UserLoginEntity, next to the fields from CommonJson.
 */
package com.la.garage.http.json;

import com.nortavik.entity.UserLoginEntity;

/**
 * 获取 登录后返回数据实体
 */
public class UserInfoJson extends CommonJson {

    private UserLoginEntity data;

    public UserLoginEntity getData() {
        return data;
    }

    public void setData(UserLoginEntity data) {
        this.data = data;
    }
}
