/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. Both methods return null when the key is null or not 16 characters
 * long, and also when anything in the cipher work throws, so callers must treat null as failure.
 * The key's UTF-8 bytes are used directly as the AES key.
 */
package com.fh.amap.net.encrypt;

import android.util.Base64;

import com.fh.amap.utils.LL;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * 使用AES加密字符串
     *
     * @param plainText 待加密明文
     * @param key       密钥，必须16位
     * @return base64加密字符串
     */
    public static String encrypt(String plainText, String key) {
        if (key == null) {
            LL.d("Key为空null");
            return null;
        }
        // The check counts characters, while the cipher receives the UTF-8 bytes of the key.
        if (key.length() != 16) {
            LL.d("Key长度不是16位");
            return null;
        }
        try {
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // A null plainText throws here and is caught below, so the method returns null. PKCS5
            // pads to whole 16-byte blocks, so a 5-byte input gives 16 bytes of ciphertext.
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line so it can sit in a URL query value; 16 bytes
            // become 24 Base64 characters.
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String decrypt(String base64CipherText, String key) {
        try {
            if (key == null) {
                LL.d("Key为空null");
                return null;
            }
            if (key.length() != 16) {
                LL.d("Key长度不是16位");
                return null;
            }
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // DEFAULT decoding accepts the single-line output of encrypt.
            byte[] encryptedBytes = Base64.decode(base64CipherText, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Malformed Base64, a wrong key or bad padding all end here and yield null.
            LL.d(e.toString());
        }
        return null;
    }

}
