/*
 * Encrypts a string with AES-GCM into uppercase hex, and decrypts that hex back. Both directions
 * build the same AES key from the first 16 bytes of the SHA-256 digest of the UTF-8 key string.
 * The encrypted form is the 12-byte random IV followed by the ciphertext and its 128-bit tag; a
 * wrong key or altered text fails the tag check and throws.
 */
package com.smarthome.aoogee.app.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密工具类
 * 
 */
public class EncryptUtils {

	// 加密
	public static String enCrypt(String content, String strKey) throws Exception {
		SecretKey secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(strKey.getBytes("UTF-8")), 16), "AES");
		byte[] iv = new byte[12];
		// A fresh IV on each call makes equal inputs encrypt differently; a 5-byte text gives 24 +
		// 2 × (5 + 16) = 66 hex characters.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");// 创建密码器
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));// 初始化，每次随机IV
		byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
		return parseByte2HexStr(iv) + parseByte2HexStr(result);
	}

	// 解密
	public static String deCrypt(String content, String strKey) throws Exception {
		byte[] contentByte = parseHexStr2Byte(content);
		SecretKey secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(strKey.getBytes("UTF-8")), 16), "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");// 创建密码器
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, contentByte, 0, 12));// 前12字节为IV
		byte[] result = cipher.doFinal(contentByte, 12, contentByte.length - 12);
		return new String(result, "UTF-8");
	}

	//byte转十六进制字符串
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes ff, printed FF;
			// one-digit values get a leading 0.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	//十六进制字符串转byte
	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
			// Each hex pair becomes one byte: A3 gives 10 × 16 + 3 = 163, stored as -93.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
}
