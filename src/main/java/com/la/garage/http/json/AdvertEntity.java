/*
 * Plain data holder for one advert: a title, an image path, a link and a list of generated
 * image-path entries, each with a getter and setter and no checks. Being Serializable, serializing
 * it also needs every ImagePathEntity in the list to be serializable.
 */
package com.la.garage.http.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告
 */
public class AdvertEntity implements Serializable {
    /**
     * 广告标题
     */
    private String advertTitle;

    /**
     * 广告图片
     */
    private String advertImgPath;

    /**
     * 广告链接
     */
    private String advertUrl;

    /**
     * 生成图片路径 Entity集合
     */
    private ArrayList<ImagePathEntity> imagePathList;

    public String getAdvertTitle() {
        return advertTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        this.advertTitle = advertTitle;
    }

    public String getAdvertImgPath() {
        return advertImgPath;
    }

    public void setAdvertImgPath(String advertImgPath) {
        this.advertImgPath = advertImgPath;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show here; null until set.
     */
    public ArrayList<ImagePathEntity> getImagePathList() {
        return imagePathList;
    }

    public void setImagePathList(ArrayList<ImagePathEntity> imagePathList) {
        this.imagePathList = imagePathList;
    }
}
