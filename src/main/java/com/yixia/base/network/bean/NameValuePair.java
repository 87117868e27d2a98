/*
 * Immutable name and value pair for one form field. Either value may be null.
 */
package com.yixia.base.network.bean;

/**
 * 一个表单参数
 */
public class NameValuePair {

    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
