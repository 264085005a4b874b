/*
 * Holds one garage car with a getter and setter for every field. The brand and model are kept both
 * as ids and as display names. carAge and imgPath stay as raw strings, so callers parse them.
 */
package com.nortavik.api.vo;

import java.io.Serializable;

/**
 * One car in a user's garage. garageId is null for a car not saved yet; carAge is a year
 * string; imgPath is a JSON array of ImagePathEntity.
 */
public class CarbarnVo implements Serializable {
    private Integer garageId;
    private Integer userId;
    private Integer brandModelId;
    private String brandName;
    private String brandModelName;
    private String carAge;
    private String imgPath;
    /**
     * A primitive int, so it reads 0 when never set, unlike the Integer fields, which read null.
     */
    private int numberNo;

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

    public Integer getBrandModelId() {
        return brandModelId;
    }

    public void setBrandModelId(Integer brandModelId) {
        this.brandModelId = brandModelId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandModelName() {
        return brandModelName;
    }

    public void setBrandModelName(String brandModelName) {
        this.brandModelName = brandModelName;
    }

    public String getCarAge() {
        return carAge;
    }

    public void setCarAge(String carAge) {
        this.carAge = carAge;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getNumberNo() {
        return numberNo;
    }

    public void setNumberNo(int numberNo) {
        this.numberNo = numberNo;
    }
}
