/*
 * Holds one comment on a theme, with its author, avatar path, content, creation time and the user
 * being replied to, as a serializable bean. Most fields have a getter and setter that pass values
 * through unchanged. The comment id and theme id have setters only, so once set they can be read
 * back only in the toString output.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

public class ThemeCommentEntity implements Serializable {
    private Integer themeCommentId;
    private Integer themeId;
    /**
     * The Date is held by reference: the getter and setter pass the same object, so changing it
     * outside also changes this comment.
     */
    private Date themeCommentCreatetime;
    private Integer userId;
    private String userName;
    private String headPath;
    private String  themeCommentContent;
    /**
     * Reply fields start as null and are returned as stored, so callers must check for null before
     * unboxing replyUserId.
     */
    private Integer replyUserId;
    private String replyUserName;


    public void setThemeCommentId(Integer themeCommentId) {
        this.themeCommentId = themeCommentId;
    }

    public void setThemeId(Integer themeId) {
        this.themeId = themeId;
    }

    public Date getThemeCommentCreatetime() {
        return themeCommentCreatetime;
    }

    public void setThemeCommentCreatetime(Date themeCommentCreatetime) {
        this.themeCommentCreatetime = themeCommentCreatetime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getThemeCommentContent() {
        return themeCommentContent;
    }

    public void setThemeCommentContent(String themeCommentContent) {
        this.themeCommentContent = themeCommentContent;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public Integer getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(Integer replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    @Override
    public String toString() {
        // Unset fields print as null.
        return "ThemeCommentEntity [themeCommentId=" + themeCommentId + ", themeId=" + themeId
                + ", themeCommentCreatetime=" + themeCommentCreatetime + ", userId=" + userId + ", userName=" + userName
                + ", headPath=" + headPath + ", themeCommentContent=" + themeCommentContent + ", replyUserId="
                + replyUserId + ", replyUserName=" + replyUserName + "]";
    }
}
