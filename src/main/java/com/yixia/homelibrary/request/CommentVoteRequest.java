/*
 * Sends a vote on one comment of a post: voteComment packs the post id, comment id and vote number
 * into string parameters for request, and parseBody reads the plain JSON reply into a ResponseBean
 * with an untyped Object payload.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class CommentVoteRequest extends JsonRequest<Object> {
    @Override
    public String getApiPath() {
        return "/pineapple/hfl_comment/vote";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    public void voteComment(String postId, String commentId, int vote) {
        Map<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        map.put("comment_id", commentId);
        // The vote goes out as its decimal string, so 1 becomes "1" and -1 becomes "-1".
        map.put("vote", String.valueOf(vote));
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
