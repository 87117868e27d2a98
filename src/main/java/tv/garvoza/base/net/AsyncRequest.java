package tv.garvoza.base.net;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Handler binds to the Looper of the thread that constructs the request, so notifyResult runs
 * on that thread. Construct requests on a thread with a Looper.
 */
public abstract class AsyncRequest extends BaseRequest {
    private static ExecutorService executor;
    private Handler handler;

    static {
        // Five workers are shared by all requests, and further requests wait in the queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public AsyncRequest() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                AsyncRequest.this.notifyResult();
                return true;
            }
        });
    }

    /**
     * Hands the channel on as the from value of every later request. After init it replaces the
     * whole value, sdkId prefix included (see BaseRequest.init).
     */
    public static void post(String channel) {
        setFrom(channel);
    }

    @Override
    public void request(final Map<String, String> params) {
        // Runs the request on the pool, then reports back on the handler's thread.
        executor.execute((Runnable) new WeakReference(new Runnable() {
            @Override
            public void run() {
                AsyncRequest.super.request(params);
                // This is sent only after the request has finished, so the response is already
                // set.
                AsyncRequest.this.handler.sendEmptyMessage(0);
            }
        }).get());
    }
}
