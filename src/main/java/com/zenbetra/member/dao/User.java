/*
 * Holds one member user: a local numeric row key, a separate text user id, phone, nickname, avatar
 * address and the interest-chosen flag kept as text. UserDao writes and reads the six fields in
 * declaration order, so a new field has to be added there at matching positions in every mapping
 * method.
 */
package com.zenbetra.member.dao;

/**
 * 会员用户
 */
public class User {

    /**
     * Local row key, separate from userId; it stays null on a new object until UserDao inserts the
     * row and stores the assigned rowid here.
     */
    private Long id;
    /** 用户Id */
    private String userId;
    /** 手机号 */
    private String phoneNumber;
    /** 昵称 */
    private String nickName;
    /** 头像地址 */
    private String headimgurl;
    /** 是否已选兴趣爱好（"true"/"false"） */
    private String isChooseInterest;

    public User() {
    }

    /**
     * Argument order matches the table's column order, which is how UserDao.readEntity builds a
     * User straight from one cursor row.
     */
    public User(Long id, String userId, String phoneNumber, String nickName, String headimgurl, String isChooseInterest) {
        this.id = id;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.nickName = nickName;
        this.headimgurl = headimgurl;
        this.isChooseInterest = isChooseInterest;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getIsChooseInterest() {
        return isChooseInterest;
    }

    public void setIsChooseInterest(String isChooseInterest) {
        this.isChooseInterest = isChooseInterest;
    }

}
