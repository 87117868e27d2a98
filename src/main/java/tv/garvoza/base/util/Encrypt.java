package tv.garvoza.base.util;

import java.nio.charset.Charset;

/**
 * 请求的安全参数 _secdata
 */
public class Encrypt {

    /**
     * The UTF-8 text through the body codec (Base64); the server decodes it the same way.
     */
    public static String encode(String text) {
        return new String(CodecUtil.encode(text.getBytes(Charset.forName("UTF-8"))), Charset.forName("UTF-8"));
    }
}
