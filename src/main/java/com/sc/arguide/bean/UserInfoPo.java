/*
 * Mutable user record, filled from the server reply and kept by DbManager, with a setter for each
 * field so any of them can be changed in place.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * The logged-in user, as the server returns it and DbManager stores it.
 */
public class UserInfoPo implements Serializable {

    private int id;
    private String telephone;
    private String password;
    private String username;
    private String headImage;
    /**
     * 0 secret, 1 female, 2 male.
     */
    private int gender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public int getGender() {
        return gender;
    }

    /**
     * No check is made, so values other than 0, 1 and 2 are stored as given.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }
}
