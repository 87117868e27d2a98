package com.yixia.base.network;

import android.text.TextUtils;

import c.aa;
import c.ac;
import c.ad;
import c.q;
import c.x;

import com.yixia.base.network.bean.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpExecutor {
    /**
     * Built once, on the first constructor call, with 10-second timeouts. Changing the timeout
     * fields later has no effect on this client.
     */
    private static x client;
    private int connectTimeout = 10;// 单位秒
    private int readTimeout = 10;
    private int writeTimeout = 10;

    public HttpExecutor() {
        buildClient();
    }

    private synchronized void buildClient() {
        if (client == null) {
            x.a_2 builder = new x.a_2();
            builder.a(connectTimeout, TimeUnit.SECONDS);
            builder.c(writeTimeout, TimeUnit.SECONDS);
            builder.b(readTimeout, TimeUnit.SECONDS);
            client = builder.a();
        }
    }

    /**
     * Pairs with an empty name or value are skipped before formBuilder, and headers with an empty
     * value are skipped too.
     */
    public ad post(String url, List<NameValuePair> params, Map<String, String> headers) throws IOException {
        q.a_2 formBuilder = new q.a_2();
        if (params != null && params.size() > 0) {
            for (NameValuePair valuePair : params) {
                String name = valuePair.getName();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(valuePair.getValue())) {
                    continue;
                }
                formBuilder.a(name, valuePair.getValue());
            }
        }
        q formBody = formBuilder.a();

        aa.a_2 requestBuilder = new aa.a_2();
        requestBuilder.a(url);
        requestBuilder.a(formBody);

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    requestBuilder.b(entry.getKey(), value);
                }
            }
        }

        return execute(requestBuilder.b());
    }

    private ad execute(aa request) throws IOException {
        ac response = client.a(request).a();
        // When response.c() is false, response.f() is closed and an IOException is thrown.
        // Otherwise response.f() is returned, and the caller must close it.
        if (!response.c()) {
            if (response.f() != null) {
                response.f().close();
            }
            throw new IOException("服务器异常：" + response);
        }
        return response.f();
    }
}
