package com.valvivio.statistics.bean;

/**
 * 上报的数据部分；心跳包中为空对象 {}
 */
public class LogBean {
}
