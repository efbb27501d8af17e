/*
 * Encrypts a UTF-8 string with AES and returns the Base64 text on one line.
 */
package com.landera.smartlife.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密（ECB，PKCS5填充，16字节密钥），结果用Base64转成文字
 */
public class AESUtil {

    public static String aesEncrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a null argument or a key whose UTF-8 bytes are not a valid AES
            // key length, comes out as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
