/*
 * Holds one comment on a news item, linked to it through informationId, with plain accessors. The
 * author's id, name and avatar path travel with each comment, so a comment list can be shown from
 * these objects alone. The comment id can be set but has no getter here.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Comment on a news item. A replyUserId above 0 marks a reply to replyUserName.
 */
public class InformationCommentEntity implements Serializable {
    private Integer informationCommentId;
    private Integer informationId;
    private Date informationCommentCreatetime;
    private Integer userId;
    private String userName;
    private String headPath;
    private String informationCommentContent;
    /**
     * An Integer, so it is null when no reply target was given; callers comparing it with 0 have
     * to handle that.
     */
    private Integer replyUserId;
    private String replyUserName;

    public void setInformationCommentId(Integer informationCommentId) {
        this.informationCommentId = informationCommentId;
    }

    public Integer getInformationId() {
        return informationId;
    }

    public void setInformationId(Integer informationId) {
        this.informationId = informationId;
    }

    public Date getInformationCommentCreatetime() {
        return informationCommentCreatetime;
    }

    public void setInformationCommentCreatetime(Date informationCommentCreatetime) {
        this.informationCommentCreatetime = informationCommentCreatetime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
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

    public String getInformationCommentContent() {
        return informationCommentContent;
    }

    public void setInformationCommentContent(String informationCommentContent) {
        this.informationCommentContent = informationCommentContent;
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
}
