package tv.garvoza.base.util;

import android.util.Base64;

/**
 * 请求返回体的编解码：标准 Base64
 */
public class CodecUtil {

    /**
     * Base64 without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Accepts Base64 with or without line breaks.
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
