/*
 * Fetches the rolling comments of one post by post id alone, with no paging parameters. The plain
 * JSON reply is parsed as a ResponseBean wrapping a RecommendListBean, the payload type the feed
 * requests use, not the CommentListBean of the paged comment list.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;
import com.yixia.homelibrary.bean.RecommendListBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class PostRollCommentRequest extends JsonRequest<RecommendListBean> {
    @Override
    public String getApiPath() {
        return "/pineapple/hfl_comment/get_post_roll_comment";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<RecommendListBean>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    public void loadPostRollComments(String postId) {
        Map<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
