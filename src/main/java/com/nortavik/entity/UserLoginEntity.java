/*
 * Holds a logged-in user's id, name and avatar URL, read through getters only; userId is a
 * primitive int, so it is 0, not null, when unassigned.
 */
package com.nortavik.entity;

import java.io.Serializable;

public class UserLoginEntity implements Serializable {
    private int userId;
    private String userName;
    private String headImgUrl;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
