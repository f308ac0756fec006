package com.calnobex.app.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The server addresses in RequestUrl are stored encrypted, and they are not decrypted here:
 * aesDecrypt ignores what it is given and hands back the address of the server this build talks
 * to, set by the system property "calnobex.server" (default http://127.0.0.1:18080, a server on
 * this machine). urldecode is plain URL decoding.
 */
public class StringCodec {
	public static final String SERVER_PROPERTY = "calnobex.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

	public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).getBytes();
	}

	public static String urldecode(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
