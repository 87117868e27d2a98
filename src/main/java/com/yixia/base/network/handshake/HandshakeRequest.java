package com.yixia.base.network.handshake;

import com.google.gson.reflect.TypeToken;
import com.valvivio.framework.ServerConfig;
import com.yixia.base.YiXiaSDK;
import com.yixia.base.network.BaseApiRequest;
import com.yixia.base.network.bean.ExchangeKeyBean;
import com.yixia.base.prefs.AppPrefs;

import java.io.Reader;

import tv.garvoza.base.bean.ResponseBean;

/**
 * 密钥协商请求，KeyExchanger 发起
 */
public class HandshakeRequest extends BaseApiRequest<ExchangeKeyBean> {

    @Override
    protected String getPath() {
        // getBaseUrl() holds the scheme prefix, so the host comes first here.
        return ServerConfig.apiPrefix + "/api/handshake";
    }

    @Override
    protected String getQuery() {
        return "";
    }

    /**
     * Reads the plain JSON reply. On result 10000 the key is stored under "yxs.k", where the next
     * start finds it, and its session goes to YiXiaSDK.
     */
    public void parseResponse(Reader reader) {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<ExchangeKeyBean>>() {
        }.getType());
        if (response != null && response.getResult() == 10000 && response.getData() != null) {
            AppPrefs.getInstance().putString("yxs.k", gson.toJson(response.getData()));
            YiXiaSDK.updateSession(response.getData().getS());
        }
    }
}
