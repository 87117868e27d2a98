/*
 * Event that carries one Status value, fixed when it is built.
 */
package com.yixia.base.bean.event;

/**
 * 应用前后台状态的变化
 */
public class EventAppStatusBean {

    public enum Status {
        INITIALIZATION, FOREGROUND, BACKGROUND
    }

    private Status status;

    public EventAppStatusBean(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
