/*
 * Holds one information item with its type, like count, comment count and liked flag as a
 * serializable bean. The getters for id, type id, like count and comment count turn a null field
 * into 0, while toString reads the fields directly, so the two views of one object can differ.
 */
package com.nortavik.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 资讯Entity
 */
public class InformationEntity implements Serializable {
    private Integer informationId;
    private String informationContent;
    private String informationTitle;
    private Date informationCreatetime;
    private Integer informationTypeId;
    private String informationTypeName;
    private Integer informationGreatNumber;
    private Integer informationCommentNumber;
    private Integer isGreat;

    public Integer getInformationId() {
        // The conditional mixes int and Integer, so its result is an int that is boxed back. A
        // fresh object returns 0 here but shows informationId=null in toString.
        return informationId==null?0:informationId;
    }

    public String getInformationContent() {
        return informationContent;
    }

    public String getInformationTitle() {
        return informationTitle;
    }

    public Integer getInformationTypeId() {
        return informationTypeId==null?0:informationTypeId;
    }

    public String getInformationTypeName() {
        return informationTypeName;
    }

    public Integer getInformationGreatNumber() {
        return informationGreatNumber==null?0:informationGreatNumber;
    }

    public void setInformationGreatNumber(Integer informationGreatNumber) {
        this.informationGreatNumber = informationGreatNumber;
    }

    public Integer getInformationCommentNumber() {
        return informationCommentNumber==null?0:informationCommentNumber;
    }

    public void setInformationCommentNumber(Integer informationCommentNumber) {
        this.informationCommentNumber = informationCommentNumber;
    }

    public Date getInformationCreatetime() {
        return informationCreatetime;
    }

    /**
     * Unlike the counters above, isGreat is returned raw and may be null.
     */
    public Integer getIsGreat() {
        return isGreat;
    }

    public void setIsGreat(Integer isGreat) {
        this.isGreat = isGreat;
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public InformationEntity() {
    }

    @Override
    public String toString() {
        // Prints raw field values, so null appears where the getters would report 0.
        return "InformationEntity [informationId=" + informationId + ", informationContent=" + informationContent
                + ", informationTitle=" + informationTitle + ", informationCreatetime=" + informationCreatetime
                + ", informationTypeId=" + informationTypeId + ", informationTypeName=" + informationTypeName
                + ", informationGreatNumber=" + informationGreatNumber + ", informationCommentNumber="
                + informationCommentNumber + ", isGreat=" + isGreat + "]";
    }

}
