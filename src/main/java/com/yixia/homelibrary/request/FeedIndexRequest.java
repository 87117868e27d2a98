/*
 * Loads one page of the index feed. loadFeed sends page and limit as strings through request;
 * parseBody AES-decrypts the body with a fixed key, then Gson reads the plaintext as a
 * ResponseBean wrapping a RecommendListBean, stored in the inherited response field. The recommend
 * request follows the same decrypt-then-parse steps.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;
import com.yixia.homelibrary.bean.RecommendListBean;
import com.yixia.homelibrary.util.AesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class FeedIndexRequest extends JsonRequest<RecommendListBean> {
    @Override
    public String getApiPath() {
        return "/pineapple/feed/index";
    }

    @Override
    public void parseBody(String body) {
        // The body arrives encrypted and is decrypted before parsing
        String data = null;
        try {
            // On a decryption exception data remains null, and Gson then yields a null response
            // instead of parsing the encrypted text.
            data = AesUtil.decrypt(body, "YOUR_DECRYPT_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<ResponseBean<RecommendListBean>>() {
        }.getType();
        response = gson.fromJson(data, type);
    }

    public void loadFeed(String page, String limit) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("limit", limit);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
