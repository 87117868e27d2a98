/*
 * Wraps another RequestBody so that each chunk written to the network is reported to a
 * ProgressListener. The type and length come from the wrapped body. writeTo sends the wrapped body
 * through a CountingSink, which forwards every write and then passes its byte count on.
 */
package tv.garvoza.base.net;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody {
    protected RequestBody body;
    protected ProgressListener listener;
    protected CountingSink sink;

    public ProgressRequestBody(RequestBody wrappedBody, ProgressListener progressListener) {
        super();
        this.body = wrappedBody;
        this.listener = progressListener;
    }

    // content type of the wrapped body
    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    // content length of the wrapped body, -1 if unknown
    @Override
    public long contentLength() {
        try {
            return this.body.contentLength();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return -1L;
    }

    // writes the wrapped body through a sink that reports each written chunk
    @Override
    public void writeTo(BufferedSink target) throws IOException {
        this.sink = new CountingSink(target);
        BufferedSink bufferedSink = Okio.buffer(this.sink);
        this.body.writeTo(bufferedSink);
        // The Okio buffer holds bytes until it is flushed, so without this the tail of the body
        // would never reach the target or be counted.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The listener gets only the bytes of this write, after they have been forwarded;
            // callers add them up to track progress.
            ProgressRequestBody.this.listener.onProgress(byteCount);
        }
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
