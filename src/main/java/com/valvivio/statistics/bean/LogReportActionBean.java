/*
 * Holds the fields of one heartbeat report, filled through setters and written out by field name.
 * There are no getters, so the values are read only by serialising the object. The timestamp is
 * kept as a String.
 */
package com.valvivio.statistics.bean;

/**
 * 心跳包：ver 协议版本，did 设备 id，app_key，ct 毫秒时间戳，sig 签名，data 数据
 */
public class LogReportActionBean {

    private String ver;
    private String did;
    private String app_key;
    private String ct;
    private String sig;
    private LogBean data;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setData(LogBean data) {
        this.data = data;
    }
}
