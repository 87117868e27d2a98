/*
 * Posts a new comment on a post. createComment turns its int arguments into strings and sends them
 * with the post id and text through request; the unencrypted JSON reply is mapped by parseBody to
 * a ResponseBean with an Object payload.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class CreateCommentRequest extends JsonRequest<Object> {
    @Override
    public String getApiPath() {
        return "/pineapple/hfl_comment/create_comment";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    public void createComment(int type, int depth, String postId, int fid, String content) {
        Map<String, String> map = new HashMap<>();
        // Every value travels as a string, so type 2, depth 1 and fid 0 go out as "2", "1" and
        // "0".
        map.put("type", String.valueOf(type));
        map.put("depth", String.valueOf(depth));
        map.put("post_id", postId);
        map.put("fid", String.valueOf(fid));
        map.put("content", content);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
