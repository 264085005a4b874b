/*
 * Holds one circle's title, description, creation time, owner, image path, status and counts as a
 * serializable bean whose values go in through setters and come out through getters and toString.
 * Not every field has both accessors: circleStatus can be set but not read back, isCollect can be
 * read but not set, and orderby has neither, so those three are visible only through toString.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

public class CircleEntity implements Serializable{
    private Integer circleId;
    private String circleTitle;
    private String  circleDes;
    private Date circleCreatetime;
    private Integer userId;
    private String userName;
    private String circlePath;
    private Integer circleStatus;
    /**
     * Boxed Integer counters start as null rather than zero, so unboxing the result of
     * getThemeNumber or getIsCollect into an int before a value is assigned throws
     * NullPointerException.
     */
    private Integer  themeNumber;
    private Integer  isCollect;
    private Integer orderby;

    public Integer getCircleId() {
        return circleId;
    }

    public void setCircleId(Integer circleId) {
        this.circleId = circleId;
    }

    public String getCircleTitle() {
        return circleTitle;
    }

    public void setCircleTitle(String circleTitle) {
        this.circleTitle = circleTitle;
    }

    public String getCircleDes() {
        return circleDes;
    }

    public void setCircleDes(String circleDes) {
        this.circleDes = circleDes;
    }

    public Date getCircleCreatetime() {
        return circleCreatetime;
    }

    public void setCircleCreatetime(Date circleCreatetime) {
        this.circleCreatetime = circleCreatetime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getCirclePath() {
        return circlePath;
    }

    public void setCirclePath(String circlePath) {
        this.circlePath = circlePath;
    }

    public void setCircleStatus(Integer circleStatus) {
        this.circleStatus = circleStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getThemeNumber() {
        return themeNumber;
    }

    public void setThemeNumber(Integer themeNumber) {
        this.themeNumber = themeNumber;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as the text null, so an empty bean yields
        // circleId=null and likewise for every other field.
        return "CircleEntity [circleId=" + circleId + ", circleTitle=" + circleTitle + ", circleDes=" + circleDes
                + ", circleCreatetime=" + circleCreatetime + ", userId=" + userId + ", userName=" + userName
                + ", circlePath=" + circlePath + ", circleStatus=" + circleStatus + ", themeNumber=" + themeNumber
                + ", isCollect=" + isCollect + ", orderby=" + orderby + "]";
    }
}
