/*
 * Parses a server reply into a LogResponseBean and, when the reply reports success, stores any
 * non-empty token through TokenStore. The boolean result tells LogReportService whether a config
 * sync or an upload was accepted, and so whether files get deleted.
 */
package com.valvivio.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valvivio.statistics.bean.LogResponseBean;
import com.valvivio.statistics.util.Logger;
import com.valvivio.statistics.util.TokenStore;

import java.lang.reflect.Type;

/**
 * 上报之后，处理返回值
 */
class LogResponseParser {

    private static volatile LogResponseParser instance;
    @NonNull
    private Gson gson = new Gson();

    private LogResponseParser() {
    }

    static LogResponseParser getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile field builds one parser even when several
            // threads call this at once.
            synchronized (LogResponseParser.class) {
                if (instance == null) {
                    instance = new LogResponseParser();
                }
            }
        }
        return instance;
    }

    /**
     * 上报之后，处理相关的返回值
     *
     * @param context        处理过程中需要用到的 context
     * @param responseString 服务器返回的字符串
     * @return true 全部解析正确，并成功处理全部的返回值
     * false 不全全部正确解析项
     */
    boolean handleResponse(@NonNull Context context, @Nullable String responseString) {
        Logger.log("\n-------------response-------------\n" + responseString);
        // A null or empty reply, such as the "" given when no secret or no JSON lines exist,
        // returns false without parsing.
        if (!TextUtils.isEmpty(responseString)) {
            Type type = new TypeToken<LogResponseBean>() {
            }.getType();
            try {
                LogResponseBean logResponseBean = gson.fromJson(responseString, type);
                // Success needs both a non-null bean and responseSuccess. A successful reply
                // without a token still returns true and leaves any stored token in place.
                if (logResponseBean != null && logResponseBean.responseSuccess()) {
                    String token = logResponseBean.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        TokenStore.getInstance().saveToken(context, token);
                    }
                    return true;
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and counts as failure, so the caller keeps its files.
                Logger.log(e.getMessage());
            }
        }
        return false;
    }

}
