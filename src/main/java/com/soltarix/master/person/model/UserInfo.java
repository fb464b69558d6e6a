/*
 * A plain bean of four String fields, each with a getter and setter that store and return the
 * value unchanged; nothing validates or defaults them, so a field that was never set reads as
 * null.
 */
package com.soltarix.master.person.model;

/**
 * The passport's answer about the signed-in user.
 */
public class UserInfo {

    private String email;
    private String id;
    private String nickname;
    private String avatar;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
