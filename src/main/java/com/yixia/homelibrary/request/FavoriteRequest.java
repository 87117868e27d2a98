/*
 * Sets the favorite state of an item: sendFavorite forwards the id and the favorites value, both
 * already strings, and parseBody maps the unencrypted JSON reply to a ResponseBean with an Object
 * payload. The class is abstract and is used through a subclass.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class FavoriteRequest extends JsonRequest<Object> {
    @Override
    public String getApiPath() {
        return "/pineapple/feed/favorites";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    public void sendFavorite(String id, String favorites) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("favorites", favorites);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
