/*
 * Base for API requests whose URL is the base URL plus a subclass's path and query. Callers add
 * form parameters with addParam and send buildUrl and getParams through the HTTP layer. The parsed
 * result is then stored in response, and deliver routes it to the callback.
 */
package com.yixia.base.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import tv.garvoza.base.bean.ResponseBean;
import com.yixia.base.json.BooleanTypeAdapter;
import com.yixia.base.json.DoubleTypeAdapter;
import com.yixia.base.json.FloatTypeAdapter;
import com.yixia.base.json.IntegerTypeAdapter;
import com.yixia.base.json.LongTypeAdapter;
import com.yixia.base.network.bean.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseApiRequest<T> {

    /**
     * One Gson shared by all request types. Its adapters turn null, empty or unparseable scalars
     * into defaults instead of failing.
     */
    protected static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
            .registerTypeAdapter(long.class, new LongTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
            .registerTypeAdapter(Float.class, new FloatTypeAdapter())
            .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .create();

    /**
     * Subclasses may override this to use another host.
     */
    protected String getBaseUrl() {
        return ApiConfig.baseUrl;
    }

    /**
     * Set by subclass parsing; deliver treats null as a failure.
     */
    protected ResponseBean<T> response;

    private ApiCallback<T> callback;

    private List<NameValuePair> params = new ArrayList<>();

    protected abstract String getPath();

    protected abstract String getQuery();

    public String buildUrl() {
        // Plain concatenation with no separators added: base "h/", path "p" and query "?a=1" give
        // "h/p?a=1".
        return String.format(Locale.CHINA, "%s%s%s", getBaseUrl(), getPath(), getQuery());
    }

    /**
     * Returns the live list, so entries added to it directly skip addParam's emptiness checks.
     */
    @NonNull
    public List<NameValuePair> getParams() {
        return params;
    }

    public void deliver() {
        // Nothing is delivered unless a callback is set.
        if (callback == null) {
            return;
        }
        // Result codes 10000 and 1 both count as success.
        if (response != null && (response.getResult() == 10000 || response.getResult() == 1)) {
            callback.onSuccess(response.getData());
        } else {
            // With no parsed response a placeholder carrying a fixed message is made, so onError
            // gets a new ResponseBean's default result code and that text.
            if (response == null) {
                response = new ResponseBean<>();
                response.setMsg("对不起，服务器忙");
            }
            callback.onError(response.getResult(), response.getMsg());
        }
        // Runs after either branch, so each delivery ends with onComplete.
        callback.onComplete();
    }

    public void addParam(String name, String value) {
        // A pair with an empty name or value is dropped silently. Duplicate names are kept, in
        // insertion order.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        params.add(new NameValuePair(name, value));
    }

    public interface ApiCallback<T> {

        void onSuccess(T data);

        void onError(int result, String msg);

        void onComplete();
    }
}
