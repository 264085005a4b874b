/*
 * Response whose data field holds one UpLoadEntity alongside CommonJson.
 */
package com.la.garage.http.json;

/**
 * 查上传文件
 */
public class UpLoadJson extends CommonJson {
    private UpLoadEntity data;

    public UpLoadEntity getData() {
        return data;
    }

    public void setData(UpLoadEntity data) {
        this.data = data;
    }
}
