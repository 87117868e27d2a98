/*
 * Base64-decodes the data and then decrypts it. The UTF-8 bytes of key must be 16, 24 or 32 long,
 * or init throws. Every failure goes to the caller as Exception.
 */
package com.yixia.homelibrary.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密 feed 和文章接口的返回：Base64 文本 -> AES/ECB/PKCS5Padding -> UTF-8 字符串。
 */
public class AesUtil {

    public static String decrypt(String data, String key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }
}
