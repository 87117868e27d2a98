/*
 * Submits a question text for a post id: createQuestion places both strings in the parameter map
 * unchanged and calls request, and parseBody reads the plain JSON reply as a ResponseBean whose
 * payload is left as Object. The class is abstract, so it is used through a subclass.
 */
package com.yixia.homelibrary.request;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.net.JsonRequest;

public abstract class CreateQuestionRequest extends JsonRequest<Object> {
    @Override
    public String getApiPath() {
        return "/pineapple/hfl_comment/create_question";
    }

    @Override
    public void parseBody(String body) {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = gson.fromJson(body, type);
    }

    public void createQuestion(String postId, String question) {
        Map<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        map.put("question", question);
        request(map);
    }

    @Override
    public String needsReadMessage() {
        return null;
    }
}
