/*
 * Event that carries one system Action, here only LOGOUT.
 */
package com.yixia.base.bean.event;

/**
 * 系统事件，如登出
 */
public class SystemEventBean {

    public enum Action {
        LOGOUT
    }

    private Action action;

    public SystemEventBean(Action action) {
        this.action = action;
    }
}
