/*
 * Both methods build the key through keySpec and the cipher from TRANSFORMATION, so ciphertext
 * from encrypt2PHP round-trips through decrypt2PHP when the same key string is used. Checked
 * crypto exceptions are rethrown as unchecked IllegalArgumentException.
 */
package com.smarthome.aoogee.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与PHP互通的AES加解密，等同于PHP的 openssl_encrypt($data, 'AES-256-ECB', $key) / openssl_decrypt(...)：
 * <ul>
 * <li>AES/ECB/PKCS5Padding（即PKCS#7），无IV；</li>
 * <li>密钥：key字符串的UTF-8字节，不足32字节在末尾补0x00，超过32字节截断（AES-256）；
 * 32位的MD5十六进制串正好是32字节；</li>
 * <li>明文按UTF-8编码，密文为标准Base64（带=补位、不换行）。</li>
 * </ul>
 * 解密失败（含空串、非Base64、补位错误）抛出IllegalArgumentException。
 */
public class AESencrypt {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec keySpec(String key) {
        // Arrays.copyOf always yields exactly 32 bytes. A 10-byte key gets 22 zero bytes appended,
        // and a 40-byte key loses its last 8 bytes.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES");
    }

    public static String encrypt2PHP(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the ciphertext on one line with no trailing newline.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decrypt2PHP(String key, String data) {
        // Checked before any decoding, so empty input fails with its own message.
        if (data == null || data.length() == 0) {
            throw new IllegalArgumentException("empty data");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            // Base64.DEFAULT also accepts line breaks in the input. Malformed Base64 makes
            // Base64.decode throw IllegalArgumentException directly, outside the catch.
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
