package com.yixia.homelibrary.web.callback;

import org.json.JSONObject;

/**
 * 页面通过 JS 桥调用的原生方法，在主线程回调，params 是页面传来的 JSON。
 */
public interface JsCallback {
    void onCall(JSONObject params);
}
