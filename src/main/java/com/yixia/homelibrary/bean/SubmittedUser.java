/*
 * Plain data holder for a user's profile fields and activity counters, with one getter and one
 * setter per field and no other logic. Field names use underscore spelling, which Gson's default
 * name matching pairs with JSON keys of the same spelling. Counters stay 0 and strings null until
 * set.
 */
package com.yixia.homelibrary.bean;

/**
 * 映射实体类
 */

public class SubmittedUser {

    private int comments_count;
    private String img_url;
    private boolean isBindPhone;
    private String jid;
    private int liked_count;
    private String nick;
    private int save_count;
    /**
     * Stored only as true or false; the code gives no meaning to either value.
     */
    private boolean sex;
    private int submitted_count;

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }

    /**
     * The accessors keep the "is" prefix of the field, giving setIsBindPhone and getIsBindPhone
     * rather than isBindPhone.
     */
    public void setIsBindPhone(boolean isBindPhone) {
        this.isBindPhone = isBindPhone;
    }

    public boolean getIsBindPhone() {
        return isBindPhone;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    public void setLiked_count(int liked_count) {
        this.liked_count = liked_count;
    }

    public int getLiked_count() {
        return liked_count;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public void setSave_count(int save_count) {
        this.save_count = save_count;
    }

    public int getSave_count() {
        return save_count;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public boolean getSex() {
        return sex;
    }

    public void setSubmitted_count(int submitted_count) {
        this.submitted_count = submitted_count;
    }

    public int getSubmitted_count() {
        return submitted_count;
    }
}
