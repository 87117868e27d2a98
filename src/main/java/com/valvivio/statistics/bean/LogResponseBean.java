/*
 * Holds a log-service reply; success means a code of exactly 200.
 */
package com.valvivio.statistics.bean;

/**
 * 日志服务的返回：{"code":200,"msg":"ok","token":"..."}，token 只在心跳包的返回中有
 */
public class LogResponseBean {

    private int code;
    private String msg;
    private String token;

    public boolean responseSuccess() {
        return code == 200;
    }

    public String getToken() {
        return token;
    }
}
