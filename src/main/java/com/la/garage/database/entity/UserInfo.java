package com.la.garage.database.entity;

import java.io.Serializable;

/**
 * Row for one user seen in chat: id, name and avatar path.
 */
public class UserInfo implements Serializable {

    private Long id;
    private String userId;
    private String userName;
    private String userPath;

    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }

    public UserInfo(Long id, String userId, String userName, String userPath) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.userPath = userPath;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPath() {
        return userPath;
    }

    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

}
