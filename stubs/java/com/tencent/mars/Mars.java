// Stand-in for Tencent Mars' com.tencent.mars.Mars (not served). The native libraries it loads
// are the empty ones the build makes (build/prepare.sh).
package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

public class Mars {

    public static void loadDefaultMarsLibrary() {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
    }

    // The stand-in has no network or log components, so there is nothing to bind to the
    // context and handler.
    public static void init(Context context, Handler handler) {
    }
}
