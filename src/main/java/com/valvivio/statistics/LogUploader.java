/*
 * Sends report bodies by HTTP POST with blocking OkHttp calls on the caller's thread and returns
 * the reply body as text. syncConfig posts the JSON unchanged. syncJsonString encodes the text as
 * UTF-8 and hands it to syncJsonBytes, which gzips the bytes and adds a Content-Encoding header.
 * Network IOExceptions propagate to the caller, and a single shared client serves every call.
 */
package com.valvivio.statistics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.valvivio.statistics.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * 日志上报工具类，目前都使用同步方法进行上报
 */
class LogUploader {

    /**
     * The volatile field, with the double-checked locking below, ensures threads see a fully built
     * client.
     */
    private static volatile LogUploader instance;
    @NonNull
    private OkHttpClient httpClient;

    private LogUploader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The connect, write and read phases each allow up to 15 seconds, and the calling worker
        // thread waits through them.
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    static LogUploader getInstance() {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType textType = MediaType.parse("text/plain");

    /**
     * 发出心跳包，进行配置参数以及token的初始化
     *
     * @param reportJson json 字符串
     * @param reportUrl  上报url
     * @return json 字符串
     * @throws IOException 网络请求错误
     */
    String syncConfig(@NonNull String reportJson, @NonNull String reportUrl) throws IOException {
        Logger.log("\n-------------report config sync---------------\n");

        RequestBody body = RequestBody.create(jsonType, reportJson);
        Request request = buildRequest(body, reportUrl);
        // The HTTP status is not checked. The body of any reply, error or not, goes back to the
        // caller, and LogResponseParser decides success.
        Response response = httpClient.newCall(request).execute();
        return readResponseBody(response);
    }

    /**
     * 上报json字符串方式
     *
     * @param json      待上报的json字符串
     * @param reportUrl 上报的url
     * @return json 字符串
     * @throws IOException 网络请求错误
     */
    String syncJsonString(@NonNull String json, @NonNull String reportUrl) throws IOException {
        Logger.log("\n-------------report json string sync---------------\n");
        // Encoding explicitly as UTF-8 fixes the byte form regardless of the device's default
        // charset.
        byte[] jsonBytes = json.getBytes("UTF-8");
        return syncJsonBytes(jsonBytes, reportUrl);
    }

    /**
     * 上报json字符串的压缩字节方式
     *
     * @param jsonBytes 待上报的json字符串
     * @param reportUrl 上报的url
     * @return json 字符串
     * @throws IOException 网络请求错误
     */
    String syncJsonBytes(@NonNull byte[] jsonBytes, @NonNull String reportUrl) throws IOException {
        Logger.log("\n-------------report json bytes sync---------------\n");
        // 使用GZIP压缩上报内容
        byte[] bytes = gzip(jsonBytes);

        // The content type stays application/json, while the gzip header tells the server the body
        // must be inflated first.
        RequestBody body = RequestBody.create(jsonType, bytes);
        Request request = buildGzipRequest(body, reportUrl);
        Response response = httpClient.newCall(request).execute();
        return readResponseBody(response);
    }

    private Request buildRequest(@NonNull RequestBody body, @NonNull String reportUrl) {
        Request.Builder builder = new Request.Builder();
        return builder
                .url(reportUrl)
                .post(body)
                .build();
    }

    private Request buildGzipRequest(@NonNull RequestBody body, @NonNull String reportUrl) {
        Logger.log(reportUrl);
        Request.Builder builder = new Request.Builder();
        return builder
                .url(reportUrl)
                .post(body)
                .header("Content-Encoding", "gzip")
                .build();
    }

    @Nullable
    private String readResponseBody(@Nullable Response response) throws IOException {
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                // body.bytes() reads and closes the whole body, and the text is decoded with the
                // platform default charset.
                return new String(body.bytes());
            }
        }
        // No response or no body gives "", which the parser counts as failure.
        return "";
    }

    /**
     * 将字节数组进行GZIP压缩
     *
     * @param bytes GZIP压缩处理之前的字节数组
     * @return GZIP压缩之后的字节数组
     * @throws IOException GZIP输出错误
     */
    private static byte[] gzip(@NonNull byte[] bytes) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
        gzipOut.write(bytes);
        gzipOut.flush();
        // close finishes the deflate stream and writes the gzip trailer, so toByteArray must come
        // after it or the output would be cut short.
        gzipOut.close();
        return byteOut.toByteArray();
    }
}
