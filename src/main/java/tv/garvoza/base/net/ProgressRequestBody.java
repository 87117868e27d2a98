package tv.garvoza.base.net;

import c.ab;
import c.v;

import d.l;
import d.r;

import java.io.IOException;

/**
 * Wraps another request body and reports bytes as they are written. The content type and length
 * come from the wrapped body.
 */
public class ProgressRequestBody extends ab {
    protected ab body;
    protected ProgressListener listener;
    protected CountingSink sink;

    public ProgressRequestBody(ab wrappedBody, ProgressListener progressListener) {
        super();
        this.body = wrappedBody;
        this.listener = progressListener;
    }

    // content type of the wrapped body
    @Override
    public v a() {
        return this.body.a();
    }

    // content length of the wrapped body, -1 if unknown
    @Override
    public long b() {
        try {
            return this.body.b();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return -1L;
    }

    // writes the wrapped body through a sink that reports each written chunk
    @Override
    public void a(d.d_2 target) throws IOException {
        // Each write call gets a fresh counting sink, so writing twice reports all bytes again.
        this.sink = new CountingSink(target);
        d.d_2 bufferedSink = l.a(this.sink);
        this.body.a(bufferedSink);
        // Flushing sends what the buffer still holds through the counting sink before this method
        // returns.
        bufferedSink.flush();
    }

    protected final class CountingSink extends d.g {
        public CountingSink(r delegate) {
            super(delegate);
        }

        @Override
        public void a_(d.c_2 source, long byteCount) throws IOException {
            super.a_(source, byteCount);
            // Called after the delegate write succeeds, with this chunk's size rather than a
            // running total.
            ProgressRequestBody.this.listener.onProgress(byteCount);
        }
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
