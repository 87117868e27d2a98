/*
 * Posts form parameters and headers through a new HttpExecutor and reads the whole response body
 * into a byte array. requestBytes returns null on any IOException, including a non-2xx status, and
 * always closes the body it received.
 */
package com.yixia.base.network;

import okhttp3.ResponseBody;

import com.yixia.base.network.bean.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpClient {

    public byte[] requestBytes(String path, List<NameValuePair> params, Map<String, String> headers) {
        ResponseBody resp = null;
        try {
            HttpExecutor executor = new HttpExecutor();
            resp = executor.post(path, params, headers);
            // readStream leaves the stream open; closing resp in the finally block releases it.
            return readStream(resp.byteStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (resp != null) {
                try {
                    resp.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, so callers must handle null.
        return null;
    }

    public byte[] readStream(InputStream inStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; an empty stream gives an empty array.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
            outSteam.flush();
        }
        outSteam.close();
        return outSteam.toByteArray();
    }
}
