/*
 * One page of comments.
 */
package com.yixia.homelibrary.bean;

import com.yixia.hflbaselibrary.bean.CommentBean;

import java.util.List;

/**
 * 一页评论，list 为 null 时表示没有数据。
 */
public class CommentListBean {

    private List<CommentBean> list;

    public List<CommentBean> getList() {
        return list;
    }
}
