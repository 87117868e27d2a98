/*
 * Requests one article by id. loadArticle puts the id into the parameter map for request, and
 * parseBody AES-decrypts the reply with a fixed key before Gson reads it as a ResponseBean
 * wrapping a RecommendBean, stored in the inherited response field.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.util.AesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class ArticleRequest extends JsonRequest<RecommendBean> {
    @Override
    public String getApiPath() {
        return "/pineapple/feed/article";
    }

    @Override
    public void parseBody(String body) {
        // The body arrives encrypted and is decrypted before parsing
        String data = null;
        try {
            // If decryption throws, the trace is printed and data stays null; Gson returns null
            // for a null string, so response ends up null.
            data = AesUtil.decrypt(body, "YOUR_DECRYPT_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<ResponseBean<RecommendBean>>() {
        }.getType();
        response = gson.fromJson(data, type);
    }

    public void loadArticle(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
