/*
 * Posts URL-encoded forms over one shared OkHttpClient with 10-second connect, read and write
 * timeouts. The body is returned only for a 2xx response, and the caller must close it.
 */
package com.yixia.base.network;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.yixia.base.network.bean.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpExecutor {
    /**
     * Static and shared by all instances; the first constructor builds it, so timeout fields of
     * later instances never take effect.
     */
    private static OkHttpClient client;
    /**
     * The timeouts are in seconds.
     */
    private int connectTimeout = 10;// 单位秒
    private int readTimeout = 10;
    private int writeTimeout = 10;

    public HttpExecutor() {
        buildClient();
    }

    private synchronized void buildClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            client = builder.build();
        }
    }

    public ResponseBody post(String url, List<NameValuePair> params, Map<String, String> headers) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Pairs with an empty name or value are skipped, as in addParam. A null or empty list
        // sends an empty form.
        if (params != null && params.size() > 0) {
            for (NameValuePair valuePair : params) {
                String name = valuePair.getName();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(valuePair.getValue())) {
                    continue;
                }
                formBuilder.add(name, valuePair.getValue());
            }
        }
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);

        // Headers with empty values are skipped; a null map sends none.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    requestBuilder.addHeader(entry.getKey(), value);
                }
            }
        }

        return execute(requestBuilder.build());
    }

    private ResponseBody execute(Request request) throws IOException {
        // Blocks the calling thread until a response or timeout; a network failure also throws
        // IOException.
        Response response = client.newCall(request).execute();
        // When response.isSuccessful() is false, response.body() is closed and an IOException is thrown.
        // Otherwise response.body() is returned, and the caller must close it.
        if (!response.isSuccessful()) {
            if (response.body() != null) {
                response.body().close();
            }
            throw new IOException("服务器异常：" + response);
        }
        return response.body();
    }
}
