/*
 * Response shape whose data field holds a list of adverts, added to the CommonJson fields.
 */
package com.la.garage.http.json;

import java.util.ArrayList;

/**
 * 广告 返回实体
 */
public class AdvertEntityJson extends CommonJson {
    private ArrayList<AdvertEntity> data;

    public ArrayList<AdvertEntity> getData() {
        return data;
    }

    public void setData(ArrayList<AdvertEntity> data) {
        this.data = data;
    }
}
