/*
 * Holds a summary of one message together with its poster's name, avatar and address, as a
 * serializable value read through getters only. No method in the class assigns a field, so each
 * getter returns whatever was placed there, or null.
 */
package com.nortavik.api.vo;

import java.io.Serializable;
import java.util.Date;

public class MessageInfoVo implements Serializable {
    private String id;
    private String avatar;
    private String userName;
    private Integer userId;
    private String address;
    /**
     * Price is text, not a number.
     */
    private String price;
    private Date updateTime;
    private String path;
    private String title;
    private Integer assayId;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public Integer getAssayId() {
        return assayId;
    }
}
