package tv.garvoza.base.net;

import android.text.TextUtils;

import c.aa;
import c.ab;
import c.ac;
import c.q;
import c.v;
import c.w;
import c.x;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private x client;
    private static HttpClient instance;

    private HttpClient() {
        super();
    }

    /**
     * Builds one shared client lazily under the RequestMarker class lock. The instance is kept
     * even if building the client throws.
     */
    public static HttpClient getInstance() {
        synchronized(RequestMarker.class) {
            if(HttpClient.instance == null) {
                HttpClient.instance = new HttpClient();
                try {
                    x.a_2 builder = new x.a_2();
                    // Three timeouts: 20, 15 and 15 seconds.
                    HttpClient.instance.client = builder.a(20L, TimeUnit.SECONDS).c(15L, TimeUnit.SECONDS).b(15L, TimeUnit.SECONDS).a();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return HttpClient.instance;
    }

    public ac get(String url, Map<String, String> params) throws IOException {
        q.a_2 formBuilder = new q.a_2();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            // Null or empty values are left out, so a key mapped to "" is not sent at all.
            if(!TextUtils.isEmpty(value)) {
                formBuilder.a(entry.getKey(), value);
            }
        }

        q form = formBuilder.a();
        aa request = new aa.a_2().a(url).a(form).b();
        return this.client.a(request).a();
    }

    public ac upload(String url, Map<String, String> params, Map<String, String> files, final UploadCallback callback) throws IOException {
        w.a_2 multipartBuilder = new w.a_2().a(w.e);
        if(params != null) {
            // Unlike get, empty values are kept here.
            for(Map.Entry<String, String> entry : params.entrySet()) {
                multipartBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        if(files != null) {
            long totalSize = 0L;
            for(Map.Entry<String, String> entry : files.entrySet()) {
                File file = new File(entry.getValue());
                // Missing files are skipped and not counted, so the total covers only the parts
                // added.
                if(!file.exists()) {
                    continue;
                }

                totalSize += file.length();
                multipartBuilder.a(entry.getKey(), file.getName(), new ProgressRequestBody(ab.a(v.a(file.getName()), file), new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten) {
                        // Passes each chunk's size. callback must be non-null whenever files is
                        // non-null, because setTotal is always called then.
                        callback.updateProgress(bytesWritten);
                    }
                }));
            }

            callback.setTotal(totalSize);
        }

        w multipart = multipartBuilder.a();
        aa request = new aa.a_2().a(url).a(multipart).b();
        return this.client.a(request).a();
    }
}
