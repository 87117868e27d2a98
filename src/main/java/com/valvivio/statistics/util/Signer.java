/*
 * Hashes the UTF-8 bytes of the content and writes each of the 16 digest bytes as two hex digits.
 */
package com.valvivio.statistics.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 上报签名：内容的 MD5，32 位小写十六进制
 */
public class Signer {

    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and not as a
                // negative number. %02x pads small values, e.g. 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is present on every Android device.
            throw new IllegalStateException(e);
        }
    }
}
