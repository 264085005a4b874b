/*
 * Response whose data field is a single ComDataEntity object rather than a list.
 */
package com.la.garage.http.json;

/**
 * 用户评论 返回数据实体
 */
public class ComDatatJson extends  CommonJson {
    private ComDataEntity data;

    public ComDataEntity getData() {
        return data;
    }

    public void setData(ComDataEntity data) {
        this.data = data;
    }
}
