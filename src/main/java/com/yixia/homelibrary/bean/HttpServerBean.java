/*
 * Server choice with a name and address. checked starts false and is changed only through
 * setChecked.
 */
package com.yixia.homelibrary.bean;

/**
 * 可选服务器：显示名、地址前缀，以及是否为当前选中项。
 */
public class HttpServerBean {

    private String name;
    private String address;
    private boolean checked;

    public HttpServerBean(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
