package com.yixia.base.network.bean;

/**
 * 密钥协商的结果
 */
public class ExchangeKeyBean {

    /**
     * e: expiry in unix seconds; s: the session. Both stay 0 / null when absent.
     */
    private long e;
    private String s;

    public long getE() {
        return e;
    }

    public String getS() {
        return s;
    }
}
