/*
 * Holds one log entry for a car, with plain getters and setters. It links to the car through
 * garageId and to the author through userId. Text and images are kept apart; the image list stays
 * as a raw string for callers to parse.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a car's log. logContentImgPath is a JSON array of ImagePathEntity or "";
 * isPraise above 0 means the viewer already liked it.
 */
public class CarLogEntity implements Serializable {
    private Integer logId;
    private Integer garageId;
    private Integer userId;
    private String logContentText;
    private String logContentImgPath;
    private Date createTime;
    /**
     * Primitive ints, so the like count and the liked flag read 0 when the data leaves them out.
     */
    private int praiseNumber;
    private int isPraise;

    public Integer getLogId() {
        return logId;
    }

    public void setLogId(Integer logId) {
        this.logId = logId;
    }

    public Integer getGarageId() {
        return garageId;
    }

    public void setGarageId(Integer garageId) {
        this.garageId = garageId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getLogContentText() {
        return logContentText;
    }

    public void setLogContentText(String logContentText) {
        this.logContentText = logContentText;
    }

    public String getLogContentImgPath() {
        return logContentImgPath;
    }

    public void setLogContentImgPath(String logContentImgPath) {
        this.logContentImgPath = logContentImgPath;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
