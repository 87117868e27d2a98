/*
 * Fetches a page of comments for one post: loadPostComments puts page, limit and post_id into the
 * map for request, and parseBody reads the unencrypted reply as a ResponseBean wrapping a
 * CommentListBean.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;
import com.yixia.homelibrary.bean.CommentListBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class PostCommentListRequest extends JsonRequest<CommentListBean> {
    @Override
    public String getApiPath() {
        return "/pineapple/hfl_comment/get_post_comment";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<CommentListBean>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    /**
     * Page and limit arrive as strings, such as "1" and "20", and are sent without any range check
     * here.
     */
    public void loadPostComments(String postId, String page, String limit) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("limit", limit);
        map.put("post_id", postId);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
