/*
 * Response with a data list of ReportEntity, added to the CommonJson fields; data stays null if
 * the reply omits it.
 */
package com.la.garage.http.json;

import java.util.ArrayList;

/**
 * 获取车库信息  小区所有车
 */
public class ReportEntityJson extends  CommonJson {
    private ArrayList<ReportEntity> data;

    public ArrayList<ReportEntity> getData() {
        return data;
    }

    public void setData(ArrayList<ReportEntity> data) {
        this.data = data;
    }
}
