/*
 * Response with a data list of MsgModel items, added to the fields inherited from CommonJson.
 */
package com.la.garage.http.json;

import com.la.garage.jpush.MsgModel;

import java.util.ArrayList;

/**
 * 推送消息内容
 */
public class MsgModelJson extends CommonJson {
    private ArrayList<MsgModel> data;


    public ArrayList<MsgModel> getData() {
        return data;
    }

    public void setData(ArrayList<MsgModel> data) {
        this.data = data;
    }
}
