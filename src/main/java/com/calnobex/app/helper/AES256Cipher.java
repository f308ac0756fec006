package com.calnobex.app.helper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the msg field of the *_SECRET requests: AES/CBC/PKCS5Padding with the key string's
 * bytes as the key and its first 16 bytes as the IV, Base64 out. A key that AES refuses (not 16,
 * 24 or 32 bytes long) throws, and the callers then send the plain text.
 */
public class AES256Cipher {
	public static String AES_Encode(String str, String key) throws Exception {
		byte[] keyData = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData, "AES"),
				new IvParameterSpec(key.substring(0, 16).getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
