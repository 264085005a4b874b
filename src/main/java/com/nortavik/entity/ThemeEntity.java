/*
 * Holds one theme post inside a circle as a serializable bean: content, image path, creation time,
 * author with avatar path, title, like and comment counts, and a liked flag. Each field except
 * themeTitle has a matching getter and setter that pass values through unchanged. themeTitle can
 * be set but is read back only through toString.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

public class ThemeEntity implements Serializable {
    private Integer themeId;
    private String themeContent;
    private String themePath;
    /**
     * The Date is stored and returned by reference, so mutating the returned object changes this
     * theme's time too.
     */
    private Date themeCreatetime;
    private Integer userId;
    private String userName;
    private String headPath;
    private String themeTitle;
    /**
     * circleId links the theme to a circle by id only; no circle object is held.
     */
    private Integer circleId;
    /**
     * The counters and isGreat are boxed Integers with no null default, so unlike
     * InformationEntity's getters these return null when unset, and unboxing them throws
     * NullPointerException.
     */
    private Integer themeGreatNumber;
    private Integer  themeCommentNumber;
    private Integer isGreat;

    public Integer getThemeId() {
        return themeId;
    }

    public void setThemeId(Integer themeId) {
        this.themeId = themeId;
    }

    public String getThemeContent() {
        return themeContent;
    }

    public void setThemeContent(String themeContent) {
        this.themeContent = themeContent;
    }

    public String getThemePath() {
        return themePath;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }

    public Date getThemeCreatetime() {
        return themeCreatetime;
    }

    public void setThemeCreatetime(Date themeCreatetime) {
        this.themeCreatetime = themeCreatetime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getThemeGreatNumber() {
        return themeGreatNumber;
    }

    public void setThemeGreatNumber(Integer themeGreatNumber) {
        this.themeGreatNumber = themeGreatNumber;
    }

    public Integer getThemeCommentNumber() {
        return themeCommentNumber;
    }

    public void setThemeCommentNumber(Integer themeCommentNumber) {
        this.themeCommentNumber = themeCommentNumber;
    }

    public Integer getCircleId() {
        return circleId;
    }

    public void setCircleId(Integer circleId) {
        this.circleId = circleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public Integer getIsGreat() {
        return isGreat;
    }

    public void setIsGreat(Integer isGreat) {
        this.isGreat = isGreat;
    }

    @Override
    public String toString() {
        // Concatenates every field, so themeTitle appears here even though no getter returns it;
        // unset fields print as null.
        return "ThemeEntity [themeId=" + themeId + ", themeContent=" + themeContent + ", themePath=" + themePath
                + ", themeCreatetime=" + themeCreatetime + ", userId=" + userId + ", userName=" + userName
                + ", headPath=" + headPath + ", themeTitle=" + themeTitle + ", circleId=" + circleId
                + ", themeGreatNumber=" + themeGreatNumber + ", themeCommentNumber=" + themeCommentNumber + ", isGreat="
                + isGreat + "]";
    }
}
