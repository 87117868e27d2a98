/*
 * One page of feed items plus the server's total, which is 0 when the reply leaves it out.
 */
package com.yixia.homelibrary.bean;

import com.yixia.hflbaselibrary.bean.RecommendBean;

import java.util.List;

/**
 * 一页推荐列表；total 是服务端的总条数，用来判断还有没有下一页。
 */
public class RecommendListBean {

    private List<RecommendBean> list;
    private int total;

    public List<RecommendBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
