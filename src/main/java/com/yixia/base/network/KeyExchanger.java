/*
 * Keeps an encryption session for the SDK on first getInstance. It restores a session saved in
 * AppPrefs if its expiry, in Unix seconds, has not passed. When the saved key is near or past
 * expiry, or cannot be read, it runs a handshake request. Retries then run on a single background
 * thread every 15 seconds until the server returns result 10000. exchangeKey is synchronized, so
 * the background retries and the calling thread's exchange never overlap.
 */
package com.yixia.base.network;

import com.yixia.base.Encrypt;
import com.yixia.base.YiXiaSDK;
import com.yixia.base.json.GsonFactory;
import com.yixia.base.network.bean.ExchangeKeyBean;
import com.yixia.base.network.handshake.HandshakeRequest;
import com.yixia.base.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KeyExchanger {

    private static KeyExchanger instance = null;
    private long lastExchangeTime;
    /**
     * True once a stored key is still valid or an exchange returns 10000.
     */
    private boolean exchanged;

    /**
     * Created only when an exchange is needed.
     */
    private ExecutorService executor = null;

    private KeyExchanger() {
        exchanged = false;
        try {
            ExchangeKeyBean keyBean = GsonFactory.getGson()
                    .fromJson(AppPrefs.getInstance().getString("yxs.k", "{}"), ExchangeKeyBean.class);
            // A stored key still before its expiry becomes the active session.
            if (System.currentTimeMillis() / 1000 < keyBean.getE()) {
                YiXiaSDK.updateSession(keyBean.getS());
                exchanged = true;
            }

            // Seconds left before expiry, negative once expired. For example, an expiry 100000
            // seconds away gives 100000 < 172800, so an exchange starts.
            long interval = keyBean.getE() - (System.currentTimeMillis() / 1000);
            if (interval < 172800L) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }

                // retry the key exchange on the executor until it succeeds
                Observable.just(keyBean)
                        .observeOn(Schedulers.from(executor))
                        .subscribe(new Consumer<ExchangeKeyBean>() {
                            @Override
                            public void accept(ExchangeKeyBean exchangeKeyBean) throws Exception {
                                // Each failed attempt waits 15 seconds on the executor thread
                                // before retrying.
                                while (!exchangeKey(exchangeKeyBean)) {
                                    Thread.sleep(15 * 1000L);
                                }
                            }
                        });

                // A further exchange also runs on the thread calling getInstance, so the first
                // getInstance can block on the network.
                exchangeKey(keyBean);
            }
        } catch (Exception e) {
            // Any failure restoring the key, such as malformed saved JSON, triggers one
            // synchronous exchange with no retry.
            e.printStackTrace();
            exchangeKey(null);
        }
    }

    public static KeyExchanger getInstance() {
        if (instance == null) {
            synchronized (KeyExchanger.class) {
                if (instance == null) {
                    instance = new KeyExchanger();
                }
            }
        }
        return instance;
    }

    private synchronized boolean exchangeKey(ExchangeKeyBean keyBean) {
        HandshakeRequest req = new HandshakeRequest();// 发起密钥协商请求
        try {
            Encrypt encrypt = new Encrypt();
            req.addParam("_p", encrypt.getSafeKey());
            HttpClient httpClient = new HttpClient();
            // If the request fails, src is null and ByteArrayInputStream throws, which the catch
            // turns into a false return.
            byte[] src = httpClient.requestBytes(req.buildUrl(), req.getParams(), null);
            Reader reader = new InputStreamReader(new ByteArrayInputStream(src));
            req.parseResponse(reader);
            reader.close();
            req.deliver();
            lastExchangeTime = System.currentTimeMillis();
            // Only 10000 counts here, narrower than deliver, which also accepts 1.
            exchanged = req.response != null && req.response.getResult() == 10000;
            return exchanged;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
