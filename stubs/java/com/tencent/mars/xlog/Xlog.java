// Stand-in for Tencent Mars' com.tencent.mars.xlog.Xlog (not served). The project writes no
// log through it, so there is no buffer to flush and no file to close.
package com.tencent.mars.xlog;

public class Xlog {

    public void appenderFlush(boolean isSync) {
    }

    public void appenderClose() {
    }
}
