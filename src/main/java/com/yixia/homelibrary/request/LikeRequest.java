/*
 * Sends a like value for an item id; sendLike puts both strings straight into the parameter map
 * and calls request, and parseBody reads the plain JSON reply into a ResponseBean whose payload
 * type is Object. The class is abstract, so it is used through a subclass.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class LikeRequest extends JsonRequest<Object> {
    @Override
    public String getApiPath() {
        return "/pineapple/feed/like";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    public void sendLike(String id, String like) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("like", like);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
