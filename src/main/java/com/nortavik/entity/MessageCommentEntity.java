/*
 * Holds one comment on a message, with its author's name and avatar path and the user it replies
 * to, as a serializable bean. The comment id and message id can only be set, and the reply user id
 * and name have no accessors at all, so these four values leave the object only through toString.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

public class MessageCommentEntity implements Serializable {
    private Integer messageCommentId;
    /**
     * Message ids are strings here, while comment and user ids are Integers.
     */
    private  String messageId;
    private Date messageCommentCreatetime;
    private Integer userId;
    private  String userName;
    private String headPath;
    private String  messageCommentContent;
    /**
     * No method in the class assigns replyUserId or replyUserName, so a new instance keeps both
     * null.
     */
    private Integer replyUserId;
    private String replyUserName;

    public void setMessageCommentId(Integer messageCommentId) {
        this.messageCommentId = messageCommentId;
    }



    public Date getMessageCommentCreatetime() {
        return messageCommentCreatetime;
    }

    public void setMessageCommentCreatetime(Date messageCommentCreatetime) {
        this.messageCommentCreatetime = messageCommentCreatetime;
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

    public String getMessageCommentContent() {
        return messageCommentContent;
    }

    public void setMessageCommentContent(String messageCommentContent) {
        this.messageCommentContent = messageCommentContent;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        // Every field is concatenated, so unset ones, including the reply fields, print as null.
        return "MessageCommentEntity [messageCommentId=" + messageCommentId + ", messageId=" + messageId
                + ", messageCommentCreatetime=" + messageCommentCreatetime + ", userId=" + userId + ", userName="
                + userName + ", headPath=" + headPath + ", messageCommentContent=" + messageCommentContent
                + ", replyUserId=" + replyUserId + ", replyUserName=" + replyUserName + "]";
    }
}
