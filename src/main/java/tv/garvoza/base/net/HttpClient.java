/*
 * Holds one shared OkHttp client and sends requests on the calling thread, blocking until the
 * response arrives. getInstance creates the instance lazily, under a lock on RequestMarker.class,
 * with a 20 s connect timeout and 15 s read and write timeouts. get posts the params as a
 * URL-encoded form. upload sends a multipart form whose file parts report their write progress to
 * an UploadCallback through ProgressRequestBody.
 */
package tv.garvoza.base.net;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private OkHttpClient client;
    private static HttpClient instance;

    private HttpClient() {
        super();
    }

    public static HttpClient getInstance() {
        synchronized(RequestMarker.class) {
            if(HttpClient.instance == null) {
                HttpClient.instance = new HttpClient();
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    HttpClient.instance.client = builder.connectTimeout(20L, TimeUnit.SECONDS).writeTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).build();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return HttpClient.instance;
    }

    /**
     * Sends a POST, not a GET, with the params as form fields.
     */
    public Response get(String url, Map<String, String> params) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            // Null or empty values are dropped instead of being sent as empty fields.
            if(!TextUtils.isEmpty(value)) {
                formBuilder.add(entry.getKey(), value);
            }
        }

        FormBody form = formBuilder.build();
        Request request = new Request.Builder().url(url).post(form).build();
        return this.client.newCall(request).execute();
    }

    public Response upload(String url, Map<String, String> params, Map<String, String> files, final UploadCallback callback) throws IOException {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if(params != null) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        if(files != null) {
            long totalSize = 0L;
            for(Map.Entry<String, String> entry : files.entrySet()) {
                File file = new File(entry.getValue());
                // Paths that do not exist are skipped without notice and add nothing to the total.
                if(!file.exists()) {
                    continue;
                }

                totalSize += file.length();
                multipartBuilder.addFormDataPart(entry.getKey(), file.getName(), new ProgressRequestBody(RequestBody.create(MediaType.parse(file.getName()), file), new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten) {
                        // bytesWritten is the size of one written chunk, not a running total.
                        callback.updateProgress(bytesWritten);
                    }
                }));
            }

            // callback must be non-null whenever files is non-null. setTotal receives the summed
            // size of the existing files before the call runs, so it comes before any
            // updateProgress.
            callback.setTotal(totalSize);
        }

        MultipartBody multipart = multipartBuilder.build();
        Request request = new Request.Builder().url(url).post(multipart).build();
        return this.client.newCall(request).execute();
    }
}
