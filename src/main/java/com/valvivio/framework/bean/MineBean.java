package com.valvivio.framework.bean;

/**
 * 当前登录的用户，MemberManager 以 JSON 存于 "member"
 */
public class MineBean {

    /**
     * 0 when nobody is logged in.
     */
    private long id;
    private String accessToken;

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
