/*
 * Holds a user's profile, read mostly through getters. Only name, sex, birthday and address have
 * setters, so only those can be changed on an instance after it is built. Codes and formatted
 * values such as sex, birthday and address stay in their raw form for callers to interpret.
 */
package com.nortavik.entity;

import java.io.Serializable;

/**
 * Full user profile. sex is 0 female, 1 male; birthday is "yyyy-MM-dd"; address is
 * "Province|City"; isapprove 2 means the business verification is under review (PersonInfoActivity
 * then also locks the name).
 */
public class UserInfoEntity implements Serializable {
    private Integer id;
    private String name;
    /**
     * An Integer, so it may be null when no sex was given.
     */
    private Integer sex;
    private String telephone;
    private String email;
    private String coord;
    private Integer type;
    private String idno;
    private String realname;
    private String description;
    private String birthday;
    private String address;
    private String avatarpath;
    private Integer isapprove;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getCoord() {
        return coord;
    }

    public Integer getType() {
        return type;
    }

    public String getIdno() {
        return idno;
    }

    public String getRealname() {
        return realname;
    }

    public String getDescription() {
        return description;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatarpath() {
        return avatarpath;
    }

    public Integer getIsapprove() {
        return isapprove;
    }
}
