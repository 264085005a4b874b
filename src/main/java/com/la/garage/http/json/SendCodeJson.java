/*
 * Response whose data field holds a single SendCodEntity, added to CommonJson.
 */
package com.la.garage.http.json;

/**
 * 发送短信验证码
 */
public class SendCodeJson extends CommonJson {
    private SendCodEntity data;

    public SendCodEntity getData() {
        return data;
    }

    public void setData(SendCodEntity data) {
        this.data = data;
    }
}
