package com.la.garage.database.entity;

import java.io.Serializable;

/**
 * Row for one push message of a user. The page query filters on userId and sorts on msgTime by
 * column name.
 */
public class MessageModel implements Serializable {

    private Long id;
    private String userId;
    private String msgContent;
    private java.util.Date msgTime;

    public MessageModel() {
    }

    public MessageModel(Long id) {
        this.id = id;
    }

    public MessageModel(Long id, String userId, String msgContent, java.util.Date msgTime) {
        this.id = id;
        this.userId = userId;
        this.msgContent = msgContent;
        this.msgTime = msgTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public java.util.Date getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(java.util.Date msgTime) {
        this.msgTime = msgTime;
    }

}
