/*
 * Receives an upload's total byte size first, then per-chunk written counts.
 */
package tv.garvoza.base.net;

public interface UploadCallback {
    void setTotal(long total);

    void updateProgress(long bytesWritten);
}
