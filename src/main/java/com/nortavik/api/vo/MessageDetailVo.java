/*
 * Carries the details of a single message as a serializable, read-only value. The class declares
 * getters but no setters or constructor, so nothing within it assigns the fields, and each getter
 * returns its field unchanged, including null.
 */
package com.nortavik.api.vo;

import java.io.Serializable;
import java.util.Date;

public class MessageDetailVo implements Serializable {

    private String id;
    private Integer userId;
    /**
     * Amounts are kept as strings, so callers get the text as stored and must parse it before
     * doing arithmetic.
     */
    private String originalCost;
    private String price;
    private Date updateTime;
    private String description;                         // 描述
    private String title;                               // 标题
    private String brandModelName;
    private String path;
    private String phone;
    private String brandName;                           // 品牌名
    private Integer assayId;

    public String getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getOriginalCost() {
        return originalCost;
    }

    public String getPrice() {
        return price;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getBrandModelName() {
        return brandModelName;
    }

    public String getPath() {
        return path;
    }

    public String getPhone() {
        return phone;
    }

    public String getBrandName() {
        return brandName;
    }

    public Integer getAssayId() {
        return assayId;
    }
}
