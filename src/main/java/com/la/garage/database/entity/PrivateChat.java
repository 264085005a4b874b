/*
 * Holds one private chat message between two users as a serializable record: a numeric row key,
 * sender and recipient ids, the text, the send time and a read flag, all read and written through
 * plain getters and setters.
 */
package com.la.garage.database.entity;

import java.io.Serializable;

public class PrivateChat implements Serializable {

    /**
     * Row key; PrivateChatOperate pages conversation history by comparing _ID, so larger keys are
     * treated as newer messages.
     */
    private Long _id;
    private String fromUserId;
    private String toUserId;
    private String pcContent;
    /**
     * Send time; the contact queries in PrivateChatOperate skip rows where PC_TIME is null and
     * sort by it.
     */
    private java.util.Date pcTime;
    /**
     * Read flag kept boxed, so it may be null; PrivateChatOperate's unread query selects only rows
     * whose IS_READ is 0.
     */
    private Integer isRead;

    public PrivateChat() {
    }

    public PrivateChat(Long _id) {
        this._id = _id;
    }

    public PrivateChat(Long _id, String fromUserId, String toUserId, String pcContent, java.util.Date pcTime, Integer isRead) {
        this._id = _id;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.pcContent = pcContent;
        this.pcTime = pcTime;
        this.isRead = isRead;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getPcContent() {
        return pcContent;
    }

    public void setPcContent(String pcContent) {
        this.pcContent = pcContent;
    }

    public java.util.Date getPcTime() {
        return pcTime;
    }

    public void setPcTime(java.util.Date pcTime) {
        this.pcTime = pcTime;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

}
